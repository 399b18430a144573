package com.peltanor.qrcode;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

public class QRCodeTest {

	static {
		// Set in the static initializer, before any AWT class is used, so painting into a
		// BufferedImage needs no display.
		System.setProperty("java.awt.headless", "true");
	}

	private int dimension;

	// paints the symbol headless and decodes it with zxing; the symbol must read without mirroring
	private DecoderResult decode(QRCode qr) throws Exception {
		qr.setSize(800, 800);
		BufferedImage img = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
		qr.paint(img.getGraphics());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)));
		DetectorResult detected = new Detector(bitmap.getBlackMatrix()).detect();
		// The number of modules per side is 17 + 4 × version, so version 1 gives 21.
		dimension = detected.getBits().getWidth();
		DecoderResult result = new Decoder().decode(detected.getBits());
		assertNull("mirrored symbol", result.getOther());
		return result;
	}

	private static int[] ints(byte[] bytes) {
		int[] code = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			code[i] = bytes[i] & 255;
		return code;
	}

	@Test
	public void codewordsOfAnnexIExample() {
		// ISO 18004 Annex I: "01234567" at version 1-M
		QRCode qr = new QRCode();
		BitBuffer bits = new BitBuffer();
		qr.encodeNumeric(ints("01234567".getBytes()), 0, 8, 1, bits);
		int[] expected = {0x10, 0x20, 0x0C, 0x56, 0x61, 0x80, 0xEC, 0x11, 0xEC, 0x11, 0xEC, 0x11, 0xEC, 0x11, 0xEC, 0x11,
				0xA5, 0x24, 0xD4, 0xC1, 0xED, 0x36, 0xC7, 0x87, 0x2C, 0x55};
		// 26 codewords for version 1-M. The first 16 are data: mode, count, digits and terminator,
		// then the pad bytes 0xEC and 0x11 in turn. The last 10 are error correction.
		assertArrayEquals(expected, qr.createCodewords(bits, 1, QRCode.CORRECTION_LEVEL_M));

		// a negative byte (FNC1 application indicator 'a'+100) keeps its lowest 8 bits
		bits = new BitBuffer();
		bits.append((byte) 197, 8);
		assertEquals(197, bits.nextBits(8));
	}

	@Test
	public void eachModeFillsVersion1L() throws Exception {
		Charset sjis = Charset.forName("Shift_JIS");
		String kanji = "点茗荷点茗荷点茗荷点";
		byte[] k = kanji.getBytes(sjis);
		int[] kanjiCode = new int[k.length / 2];
		for (int i = 0; i < kanjiCode.length; i++)
			kanjiCode[i] = (k[2 * i] & 255) << 8 | (k[2 * i + 1] & 255);
		// at capacity of version 1-L: 41 digits, 25 alphanumeric characters, 17 bytes, 10 Kanji
		Object[][] cases = {
				{QRCode.ENC_NUMERIC, "01234567890123456789012345678901234567890"},
				{QRCode.ENC_ALPHA, "HELLO WORLD $%*+-./:01234"},
				{QRCode.ENC_BYTE, "hello, world! 123"},
				{QRCode.ENC_KANJI, kanjiCode},
				{QRCode.ENC_AUTO, kanjiCode}};
		for (Object[] c : cases) {
			QRCode qr = new QRCode();
			qr.setEncoding((Integer) c[0]);
			if (c[1] instanceof String)
				qr.setCode((String) c[1]);
			else
				qr.setCode((int[]) c[1]);
			// The Kanji cases must decode back to the original string, and the others to their own
			// text.
			assertEquals(c[1] instanceof String ? c[1] : kanji, decode(qr).getText());
			// Each case sits at the capacity limit and must still fit version 1.
			assertEquals(21, dimension);
		}

		// automatic encoding switches modes inside one code
		QRCode qr = new QRCode();
		// "ID " suits alphanumeric mode and the 14 digits suit numeric mode. The lowercase x is
		// outside the alphanumeric set and needs byte mode, and the last value is one Kanji
		// character.
		int[] mixed = {'I', 'D', ' ', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '1', '2', '3', 'x', kanjiCode[0]};
		qr.setCode(mixed);
		assertEquals("ID 01234567890123x点", decode(qr).getText());

		// no mode encodes a value above 255 outside the Kanji ranges
		assertThrows(EncodingException.class, () -> qr.encodeAuto(new int[] {0x1234}, 1, new BitBuffer()));
	}

	@Test
	public void levelsAndLargeVersions() throws Exception {
		String[] names = {"L", "M", "Q", "H"};
		// Levels 0 to 3 are expected to read back as L, M, Q and H, in that order.
		for (int level = 0; level < 4; level++) {
			QRCode qr = new QRCode();
			qr.setErrorCorrectionLevel(level);
			qr.setCode("HELLO WORLD");
			assertEquals(names[level], decode(qr).getECLevel());
		}

		// 300 bytes at M need version 13, past the change of the character count length at version 10
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 300; i++)
			text.append((char) ('a' + i % 26));
		QRCode qr = new QRCode();
		qr.setErrorCorrectionLevel(QRCode.CORRECTION_LEVEL_M);
		qr.setCode(text.toString());
		assertEquals(text.toString(), decode(qr).getText());
		// Version 13 gives 17 + 4 × 13 = 69 modules per side.
		assertEquals(17 + 4 * 13, dimension);
	}

	@Test
	public void eciFnc1AndStructuredAppend() throws Exception {
		// ECI 26 (UTF-8)
		QRCode qr = new QRCode();
		qr.setECI(26);
		qr.setCode(ints("Grüße €".getBytes(StandardCharsets.UTF_8)));
		DecoderResult r = decode(qr);
		assertEquals("Grüße €", r.getText());
		// zxing reports modifier 2 for ECI without FNC1, and 3 for FNC1 in first position without
		// ECI.
		assertEquals(2, r.getSymbologyModifier());

		// FNC1 in first position: '%' in alphanumeric mode reads as the GS separator
		qr = new QRCode();
		qr.setFnc1Mode(QRCode.FNC1_MODE_FIRST);
		qr.setEncoding(QRCode.ENC_ALPHA);
		qr.setCode("10ABC%11991231");
		r = decode(qr);
		assertEquals("10ABC\u001D11991231", r.getText());
		assertEquals(3, r.getSymbologyModifier());

		// FNC1 in second position: mode 1001 and the application indicator lead the data;
		// zxing skips no indicator, so 89 (0101 1001) is used, which it reads as two further FNC1 modes
		qr = new QRCode();
		qr.setFnc1Mode(QRCode.FNC1_MODE_SECOND);
		qr.setApplicationIndicator((byte) 89);
		qr.setCode("AB12");
		r = decode(qr);
		assertEquals("AB12", r.getText());
		byte[] raw = r.getRawBytes();
		// The high nibble of the first byte holds the mode.
		assertEquals(0x9, (raw[0] >> 4) & 15);
		// The indicator straddles two bytes. 89 = 0x59: the 5 is the low nibble of raw[0] and the
		// 9 is the high nibble of raw[1].
		assertEquals(89, (raw[0] & 15) << 4 | (raw[1] >> 4) & 15);

		// structured append, symbol 2 of 3; the parity takes both bytes of a Kanji character
		qr = new QRCode();
		qr.setStructuredAppend(true);
		qr.setStructuredAppendIndex(2);
		qr.setStructuredAppendCounter(3);
		qr.setCode(new int[] {0x935F, 'A', 'B'});
		r = decode(qr);
		assertEquals("点AB", r.getText());
		// Symbol 2 of 3 is stored 0-based: position 1 in the high nibble and 3 − 1 = 2 in the low
		// nibble, giving 0x12.
		assertEquals(0x12, r.getStructuredAppendSequenceNumber());
		assertEquals(0x93 ^ 0x5F ^ 'A' ^ 'B', r.getStructuredAppendParity());
	}
}
