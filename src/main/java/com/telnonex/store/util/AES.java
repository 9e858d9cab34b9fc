/*
 * The public methods choose a key and delegate to the private encrypt, or decrypt with KEY. Each
 * call builds a new Cipher through cipher(), so no cipher state is shared between calls or
 * threads.
 */
package com.telnonex.store.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with fixed keys, written as upper-case hex. It is deterministic, so the
 * server recognises the same value every time: encryptIlahui makes the "key" of every api_forward
 * call, encrypt the box labels and the feedback keyword, and decrypt reads a box label back.
 */
public class AES {
	/**
	 * Each key's UTF-8 bytes are used as the raw AES key, so a key must stay 16, 24 or 32 bytes
	 * long; these strings are 16.
	 */
	private static final String KEY = "TelnonexStoreBox";
	private static final String ILAHUI_KEY = "TelnonexIlahuiFw";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String text) {
		return encrypt(text, KEY);
	}

	public static String encryptIlahui(String text) {
		return encrypt(text, ILAHUI_KEY);
	}

	/**
	 * Returns null for text that is not a cipher of encrypt, such as a plain box number.
	 */
	public static String decrypt(String hex) {
		try {
			// PKCS5 output is always whole 16-byte blocks of 32 hex digits each, so any other
			// length cannot be a cipher. A 10-character box number, for example, is refused here.
			if (hex == null || hex.length() == 0 || hex.length() % 32 != 0) {
				return null;
			}
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, KEY).doFinal(data), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String encrypt(String text, String key) {
		try {
			// Padding always adds 1 to 16 bytes. So 5 bytes of text become one 16-byte block (32
			// hex digits), and 16 bytes become two blocks (64 digits).
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				// b & 0xff is an int from 0 to 255, so each byte gives exactly two digits; for
				// example, byte -1 gives FF.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"));
		return cipher;
	}
}
