/*
 * Hashes UTF-8 text with MD5 and writes the 16-byte digest as 32 lower-case hex digits. Any
 * failure is wrapped in IllegalStateException.
 */
package com.telnonex.store.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5 {

	/**
	 * Lower-case hex MD5 of the UTF-8 text (the ckc check value of a stock query).
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
