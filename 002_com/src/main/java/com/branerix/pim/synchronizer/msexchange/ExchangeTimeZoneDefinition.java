package com.branerix.pim.synchronizer.msexchange;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Reads the time zone of an appointment from its time zone definition, the binary MAPI property 0x825E
 * (appointment set) as Exchange returns it: base64 of a TZDEFINITION, whose header holds the time zone's key name
 * (e.g. "W. Europe Standard Time") as UTF-16LE after its character count.
 */
public final class ExchangeTimeZoneDefinition {

	/** Major version, minor version, header size and reserved field come before the key name's length. */
	private static final int KEY_NAME_LENGTH_OFFSET = 6;

	private ExchangeTimeZoneDefinition() {
	}

	/**
	 * @param base64
	 *            the property value
	 * @return the time zone's key name
	 */
	public static String getTimeZone(String base64) throws UnsupportedEncodingException {
		byte[] definition = Base64.decodeBase64(base64);
		int characters = (definition[KEY_NAME_LENGTH_OFFSET] & 0xFF) | (definition[KEY_NAME_LENGTH_OFFSET + 1] & 0xFF) << 8;
		return new String(definition, KEY_NAME_LENGTH_OFFSET + 2, characters * 2, "UTF-16LE");
	}
}
