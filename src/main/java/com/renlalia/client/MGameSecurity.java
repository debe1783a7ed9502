package com.renlalia.client;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The login security of the game protocol.
 * <p>
 * Check code: the MD5 of the server key (answer to "getkey") followed by the user name, as hex.
 * <p>
 * Mask key: pushed by the server on connect (message 2400). Secrets the server sends (the
 * password in the "pfinfo" answer) are the UTF-8 bytes XOR-ed with the mask key's bytes in turn,
 * written as hex; decryptFromJNI undoes that.
 */
public class MGameSecurity {
	private static String maskKey = "";

	public static synchronized void SetMaskKey(String key) {
		maskKey = key == null ? "" : key;
	}

	public static String getCheckCodeFromJNI(String serverKey, String userName) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((String.valueOf(serverKey) + String.valueOf(userName))
					.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Undoes the mask: hex text to the plain text. Text that is not hex comes back as it is. */
	public static String decryptFromJNI(String text) {
		if (text == null || text.length() % 2 != 0 || !text.matches("[0-9a-fA-F]*")) {
			return text;
		}
		byte[] key;
		synchronized (MGameSecurity.class) {
			key = maskKey.getBytes();
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int b = Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
			bytes[i] = (byte) (key.length == 0 ? b : b ^ key[i % key.length]);
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
