package me.albenia.util;

import android.telephony.SmsManager;

import java.security.SecureRandom;

/**
 * 短信验证码
 */
public class VerificationCodeUtil {
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * A random 6-digit code, 100000 to 999999.
	 */
	public static int genRandom() {
		return 100000 + RANDOM.nextInt(900000);
	}
	
	/**
	 * Sends the text from this phone; true once it is handed to the SmsManager, whatever the
	 * delivery. Blocking, so called off the main thread.
	 */
	public static boolean sendSms(String phone, String content) {
		SmsManager.getDefault().sendTextMessage(phone, null, content, null, null);
		return true;
	}
}
