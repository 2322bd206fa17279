/*
 * Treats null, the empty string and any casing of "NULL" as empty.
 */
package me.albenia.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return null == s || "".endsWith(s) || "NULL".equalsIgnoreCase(s);
	}
}
