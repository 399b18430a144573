package com.peltanor.qrcode;

/**
 * The bit stream of a QR code symbol: bits are appended most significant first
 * and read back as numbers from a cursor that starts at the first bit.
 */
class BitBuffer {

	//the bits appended so far, one '0' or '1' character each
	StringBuffer buffer = new StringBuffer();

	//position of the next bit read by nextBits
	private int readPosition = 0;

	/**
	 * Appends the lowest <code>bits</code> bits of value, most significant first.
	 */
	public void append(int value, int bits) {
		for (int i = bits - 1; i >= 0; i--)
			buffer.append(((value >> i) & 1) == 1 ? '1' : '0');
	}

	public int length() {
		return buffer.length();
	}

	/**
	 * Reads the next n bits as a number.
	 */
	public int nextBits(int n) {
		int value = 0;
		for (int i = 0; i < n; i++)
			value = (value << 1) | (buffer.charAt(readPosition++) == '1' ? 1 : 0);
		return value;
	}
}
