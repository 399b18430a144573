package com.branerix.erpln.util.encryption;

import java.nio.charset.StandardCharsets;

/**
 * Reversible obscuring of passwords as stored in connectionpoints.xml and
 * webuiProperties.xml and as sent in the BaanLogin protocol (cypher 3).
 * The UTF-8 bytes are mixed with a rolling key and written as upper case
 * hexadecimal, so the encrypted form is plain ASCII.
 * The scheme is this project's own: the product's cypher is not known here.
 */
public class PasswordEncryption {

	private static final byte[] KEY = "BaaNLoginCypher3".getBytes(StandardCharsets.US_ASCII);
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private PasswordEncryption() {
	}

	/**
	 * @param a_password plain text password
	 * @return the encrypted password (ASCII hex), "" for null
	 */
	public static String getEncryptionPassword(String a_password) {
		if (a_password == null) {
			return "";
		}
		byte[] plain = a_password.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder(plain.length * 2);
		int previous = 0;
		for (int i = 0; i < plain.length; i++) {
			int value = (plain[i] ^ KEY[i % KEY.length] ^ previous) & 0xFF;
			previous = value;
			sb.append(HEX[value >> 4]).append(HEX[value & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * @param a_encrypted a password as given by getEncryptionPassword
	 * @return the plain text password
	 * @throws IllegalArgumentException when the text is not an encrypted password
	 */
	public static String getDecryptedPasswords(String a_encrypted) {
		if (a_encrypted == null) {
			return "";
		}
		if (a_encrypted.length() % 2 != 0) {
			throw new IllegalArgumentException("Not an encrypted password");
		}
		byte[] plain = new byte[a_encrypted.length() / 2];
		int previous = 0;
		for (int i = 0; i < plain.length; i++) {
			int value = Integer.parseInt(a_encrypted.substring(2 * i, 2 * i + 2), 16);
			plain[i] = (byte) (value ^ KEY[i % KEY.length] ^ previous);
			previous = value;
		}
		return new String(plain, StandardCharsets.UTF_8);
	}
}
