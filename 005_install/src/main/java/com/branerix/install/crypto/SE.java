package com.branerix.install.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes the secrets written for Webtop: Webtop reads them as Base64 of their UTF-8 bytes.
 */
public class SE {

	private static final SE INSTANCE = new SE();

	public static SE getInstance() {
		return INSTANCE;
	}

	/**
	 * @param secret - the plain text
	 * @return the encoded secret
	 */
	public String es(String secret) {
		return Base64.getEncoder().encodeToString(secret.getBytes(StandardCharsets.UTF_8));
	}
}
