package me.albenia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密：AES，密钥由 seed 生成，结果为 Base64 文本
 */
public class SimpleCrypto {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	
	/**
	 * A fresh random IV is prepended to each result, so the same text encrypts differently each
	 * time.
	 */
	public static String encrypt(String seed, String cleartext) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
	
	/**
	 * GCM checks its tag, so a wrong seed or a damaged value throws rather than giving garbage;
	 * text that is not Base64 throws IllegalArgumentException.
	 */
	public static String decrypt(String seed, String encrypted) throws GeneralSecurityException {
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		if (data.length < IV_LENGTH + TAG_BITS / 8) {
			throw new GeneralSecurityException("encrypted value too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed),
				new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(data, 0, IV_LENGTH)));
		byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}
	
	/**
	 * The first 16 bytes of the seed's SHA-256: an AES-128 key.
	 */
	private static SecretKeySpec getKey(String seed) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
