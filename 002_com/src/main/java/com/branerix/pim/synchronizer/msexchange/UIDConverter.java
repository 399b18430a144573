/*
 * Turns a calendar UID string into a Base64 global object ID. convertUIDToGlobalObjectId first
 * classifies the UID with isExchangeUID. A UID that is valid hex, long enough and starts with the
 * fixed prefix is simply hex-decoded and Base64-encoded. Any other UID has its UTF-8 bytes placed
 * between a hex-built prefix, which contains a length field, and one trailing byte, and the result
 * is encoded.
 */
package com.branerix.pim.synchronizer.msexchange;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;

public class UIDConverter {

	private static final String FIRST_BYTE_ARRAY_ID = "040000008200e00074c5b7101a82e008";

	private static final String ADDITIONAL_ID_BYTES = "0000000000000000000000000000000000000000";

	private static final String SECOND_BYTE_ARRAY_ID = "0000007643616c2d55696401000000";

	private static final String LAST_ID_BYTES = "00";

	/**
	 * Added to the UID's character count to form the length field of the third-party prefix.
	 */
	private static final int ADDITIONAL_VALUE_UID_LENGTH = 13;

	/**
	 * Minimum character count, i.e. 41 bytes once hex-decoded, for a UID to be treated as already
	 * in hex form.
	 */
	private static final int MINIMAL_LENGTH_EXCHANGE_UID = 82;

	public String convertUIDToGlobalObjectId(String uid) {

		return isExchangeUID(uid) ? convertExchangeUIDToGlobalObjectId(uid) : convertThirdPartyUIDToGlobalObjectId(uid);
	}

	public String convertExchangeUIDToGlobalObjectId(String uid) {
		try {
			// Invalid hex, such as an odd length or a non-hex character, is rethrown as
			// IllegalArgumentException.
			return StringUtils.newStringUtf8(Base64.encodeBase64(Hex.decodeHex(uid.toCharArray())));
		} catch (DecoderException e) {
			throw new IllegalArgumentException("The UID " + uid + " is not a valid hexadecimal String to be a EncodedGlobalId", e);
		}
	}

	public String convertThirdPartyUIDToGlobalObjectId(String uid) {
		byte[] idBytes = StringUtils.getBytesUtf8(uid);

		StringBuilder prefixHexBuilder = new StringBuilder();
		prefixHexBuilder.append(FIRST_BYTE_ARRAY_ID);
		prefixHexBuilder.append(ADDITIONAL_ID_BYTES);
		// Length field: e.g. a 36-character UID gives 36 + 13 = 49, appended as hex "31" between
		// the zero run and the second constant.
		prefixHexBuilder.append(Integer.toHexString(uid.length() + ADDITIONAL_VALUE_UID_LENGTH));
		prefixHexBuilder.append(SECOND_BYTE_ARRAY_ID);

		String secondPartHex = prefixHexBuilder.toString();

		byte[] prefixBytes;

		byte[] suffixBytes;

		try {
			prefixBytes = Hex.decodeHex(secondPartHex.toCharArray());

			suffixBytes = Hex.decodeHex(LAST_ID_BYTES.toCharArray());
		} catch (DecoderException e) {
			// Failure here is reported as AssertionError, not as the IllegalArgumentException that
			// convertExchangeUIDToGlobalObjectId throws.
			throw new AssertionError("Failed to convert hexadecimal String (Constant)");
		}
		// Layout: prefix bytes, then the UID's UTF-8 bytes, then the trailing byte, copied in that
		// order.
		byte[] fullUid = new byte[prefixBytes.length + idBytes.length + suffixBytes.length];

		System.arraycopy(prefixBytes, 0, fullUid, 0, prefixBytes.length);

		System.arraycopy(idBytes, 0, fullUid, prefixBytes.length, idBytes.length);

		System.arraycopy(suffixBytes, 0, fullUid, prefixBytes.length + idBytes.length, suffixBytes.length);

		return StringUtils.newStringUtf8(Base64.encodeBase64(fullUid));

	}

	public boolean isExchangeUID(String uid) {
		boolean isExchangeUID = true;
		try {
			Hex.decodeHex(uid.toCharArray());
			// Reached only if decoding succeeded. The UID is lowercased so that upper-case hex
			// digits still match the lower-case constant.
			isExchangeUID = uid.length() >= MINIMAL_LENGTH_EXCHANGE_UID && uid.toLowerCase().startsWith(FIRST_BYTE_ARRAY_ID);
		} catch (DecoderException e) {
			// Any non-hex character or an odd length classifies the UID as third-party.
			isExchangeUID = false;
		}
		return isExchangeUID;
	}
}
