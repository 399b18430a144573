/*
 * Stands in for Microsoft Exchange Server's meeting identity: the UID it gives a new calendar item and the binary
 * global object id (MAPI property 0x23 of the Meeting property set) it derives from a UID, as 002_com's UIDConverter
 * expects them.
 */
package com.branerix.msexchange.stub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

/**
 * A global object id is the class id, 20 bytes of instance date, creation time and reserved (zero here), a
 * little-endian size and the data: for an Exchange-made UID 16 random bytes (the UID is the id in hexadecimal), for
 * any other UID "vCal-Uid", 1, the UID and a terminating zero.
 */
final class GlobalObjectId {

	private static final String CLASS_ID = "040000008200E00074C5B7101A82E008";
	private static final int HEADER = 16 + 20;
	private static final SecureRandom RANDOM = new SecureRandom();

	private GlobalObjectId() {
	}

	/** @return a new Exchange-made UID */
	static String newUid() {
		byte[] data = new byte[16];
		RANDOM.nextBytes(data);
		return HexFormat.of().withUpperCase().formatHex(build(data));
	}

	/** @return the base64 global object id of the UID */
	static String of(String uid) {
		if (uid.toUpperCase().startsWith(CLASS_ID) && uid.matches("(\\p{XDigit}{2})+")) {
			return Base64.getEncoder().encodeToString(HexFormat.of().parseHex(uid));
		}
		byte[] id = uid.getBytes(StandardCharsets.UTF_8);
		ByteBuffer data = ByteBuffer.allocate(13 + id.length).order(ByteOrder.LITTLE_ENDIAN);
		data.put("vCal-Uid".getBytes(StandardCharsets.US_ASCII)).putInt(1).put(id).put((byte) 0);
		return Base64.getEncoder().encodeToString(build(data.array()));
	}

	private static byte[] build(byte[] data) {
		ByteBuffer id = ByteBuffer.allocate(HEADER + 4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		id.put(HexFormat.of().parseHex(CLASS_ID)).position(HEADER);
		id.putInt(data.length).put(data);
		return id.array();
	}
}
