/*
 * Writes DsMessage objects with DsNetWriter into a byte array and reads them back with
 * DsNetReader, checking that the message header and each kind of attribute value come out
 * unchanged. It also checks that a ping carries no attribute table, that an unknown attribute id
 * is refused, and that asking an int attribute for a string fails.
 */
package com.branerix.erpln.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

public class DsNetRoundTripTest {

	/**
	 * The reader reads the same bytes the writer produced, so each test sees what a peer would
	 * decode.
	 */
	private static DsMessage roundTrip(DsMessage message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(new byte[] { 1, 2 }); // noise before the message number is skipped
		new DsNetWriter(new DataOutputStream(bytes)).writeMessage(message);
		return new DsNetReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))).readMessage();
	}

	@Test
	public void everyDataTypeSurvivesWriterAndReader() throws Exception {
		DsMessage message = new DsMessage(1, DsMessage.CHANGE_OBJECT, 7, 42, new Hashtable<Integer, DsAttribute>());
		// The four attributes each hold a different value type: a negative int, a string with
		// non-ASCII characters, a byte array including 0 and 0xFF, and a short array with a
		// negative value and the largest short.
		DsAttribute intAttr = new DsAttribute(353);
		intAttr.setValue(-15);
		DsAttribute stringAttr = new DsAttribute(274);
		stringAttr.setValue("gr\u00fc\u00dfe");
		DsAttribute voidAttr = new DsAttribute(215);
		voidAttr.setValue(new byte[] { 0, (byte) 0xFF, 65 });
		DsAttribute shortsAttr = new DsAttribute(42);
		shortsAttr.setValue(new short[] { 1, -2, 0x7FFF });
		message.addAttribute(intAttr);
		message.addAttribute(stringAttr);
		message.addAttribute(voidAttr);
		message.addAttribute(shortsAttr);

		DsMessage read = roundTrip(message);

		assertEquals(1, read.getFamily());
		assertEquals(DsMessage.CHANGE_OBJECT, read.getType());
		assertEquals(7, read.getPid());
		assertEquals(42, read.getOid());
		assertEquals(4, read.getAttributes().size());
		assertEquals(-15, read.getAttribute(353).getValueInt());
		assertEquals("gr\u00fc\u00dfe", read.getAttribute(274).getValueString());
		assertArrayEquals(new byte[] { 0, (byte) 0xFF, 65 }, read.getAttribute(215).getValueVoid());
		assertArrayEquals(new short[] { 1, -2, 0x7FFF }, read.getAttribute(42).getValueShortArray());
	}

	@Test
	public void pingIsReadWithoutAttributes() throws Exception {
		// A ping is built with a null attribute table and is expected to be read back with null
		// attributes, not an empty table.
		DsMessage ping = new DsMessage(DsMessage.FAMILY_PING, 0, 0, 0, null);
		DsMessage read = roundTrip(ping);
		assertEquals(DsMessage.FAMILY_PING, read.getFamily());
		assertNull(read.getAttributes());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownAttributeIdIsRefused() {
		// The DsAttribute constructor rejects an id it does not know.
		new DsAttribute(9999);
	}

	@Test(expected = ThreeGLException.class)
	public void stringOfIntAttributeFails() throws Exception {
		// The attribute is set with an int value, so reading it as a string is expected to throw
		// ThreeGLException.
		DsAttribute attr = new DsAttribute(52);
		attr.setValue(1);
		attr.getValueString();
	}
}
