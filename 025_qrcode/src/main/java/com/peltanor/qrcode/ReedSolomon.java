package com.peltanor.qrcode;

/**
 * Reed-Solomon error correction of QR codes: GF(256) with the polynomial 0x11D
 * and the generator polynomial (x - a^0)(x - a^1)...(x - a^(ec-1)).
 */
class ReedSolomon {

	private static int[] exp = new int[256];
	private static int[] log = new int[256];

	static {
		int x = 1;
		for (int i = 0; i < 255; i++) {
			exp[i] = x;
			log[x] = i;
			x <<= 1;
			if (x > 255)
				x ^= 0x11D;
		}
		exp[255] = exp[0];
	}

	private static int multiply(int a, int b) {
		if (a == 0 || b == 0)
			return 0;
		return exp[(log[a] + log[b]) % 255];
	}

	/**
	 * Computes the ecLength error correction codewords of data[0 .. dataLength-1]
	 * and writes them to data[dataLength .. dataLength+ecLength-1].
	 */
	public void computeErrorCorrection(int[] data, int dataLength, int ecLength) {
		//generator coefficients, highest degree first (the leading 1 is left out)
		int[] generator = new int[ecLength];
		generator[ecLength - 1] = 1;
		for (int i = 0; i < ecLength; i++) {
			//multiply by (x - a^i)
			for (int j = 0; j < ecLength; j++) {
				generator[j] = multiply(generator[j], exp[i]);
				if (j + 1 < ecLength)
					generator[j] ^= generator[j + 1];
			}
		}

		//remainder of data(x) * x^ecLength divided by the generator
		int[] remainder = new int[ecLength];
		for (int i = 0; i < dataLength; i++) {
			int factor = data[i] ^ remainder[0];
			System.arraycopy(remainder, 1, remainder, 0, ecLength - 1);
			remainder[ecLength - 1] = 0;
			for (int j = 0; j < ecLength; j++)
				remainder[j] ^= multiply(generator[j], factor);
		}

		System.arraycopy(remainder, 0, data, dataLength, ecLength);
	}
}
