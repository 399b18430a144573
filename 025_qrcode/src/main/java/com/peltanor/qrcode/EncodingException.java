package com.peltanor.qrcode;

/**
 * Thrown when the code holds a value that none of the QR code modes can encode.
 */
class EncodingException extends RuntimeException {

	public EncodingException(String message) {
		super(message);
	}
}
