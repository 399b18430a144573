/*
 * Unchecked wrapper for key store failures, carrying either a message or a cause.
 */
package com.branerix.gwtui.server.ln;

public class KeystoreException extends RuntimeException {

	public KeystoreException(String message) {
		super(message);
	}

	public KeystoreException(Exception e) {
		super(e);
	}

}
