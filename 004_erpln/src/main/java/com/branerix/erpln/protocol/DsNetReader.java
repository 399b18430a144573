package com.branerix.erpln.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Arrays;
import java.util.Hashtable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * A class to read DsMessages from the data server stream
 *
 */
public final class DsNetReader implements NetReader {

	public static final int DS_INTERNAL = 1;

	private static final Logger LOG = ESAPI.getLogger(DsNetReader.class);
	private static final int    INITIAL_BUFFER_SIZE = 8192;
	private              DataInputStream m_is;


	/**
	 * Constructor
	 *
	 * @param a_is The datastream to read from
	 */
	public DsNetReader(DataInputStream a_is) {

		m_is = a_is;
	}


	/**
	 * DsMessage readMessage
	 *
	 * @return The DsMessage read
	 * @throws IOException on error
	 */
	@Override
	public DsMessage readMessage()
			throws IOException {

		DsMessage dsMes = null;
		// Skips any bytes until 154 immediately followed by 234, so leading garbage is discarded.
		// previous starts at 0, so a lone 234 does not match. End of stream ends the scan with an
		// EOFException.
		readMessNumber(); // to check for a broken connection

		// Family 1 has type (u16), pid, oid and attribute count (ints), then the attributes.
		// Family 7 has no body.
		int family = m_is.readUnsignedShort();
		switch (family) {

            case 1:
                int type   = m_is.readUnsignedShort();
				int pid    = m_is.readInt();
				int oid    = m_is.readInt();

				int numAttrib = m_is.readInt();

				// now create an attribute hashtable; it grows as the attributes are read

				Hashtable<Integer, DsAttribute> attributes = new Hashtable<>();

				// A negative count reads no attributes. If an attribute type repeats, the later
				// value overwrites the earlier one.
				for (int i = 0; i < numAttrib; i++) {
					DsAttribute dsAttribute = readAttribute();
					attributes.put(new Integer(dsAttribute.getType()), dsAttribute);
				}

				// finally create the DsMessage
				dsMes = new DsMessage(family, type, pid, oid, attributes);
				break;

            case 7:
                dsMes = new DsMessage(family, 0, 0, 0, null);
                break;

            default:
                throw new IOException("Unexpected message family: " + family);
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug(Logger.EVENT_UNSPECIFIED, dsMes.toString());
		}

		return dsMes;
	}


	/**
	 * This method reads from the stream until the message number
	 * bytes are found.
	 *
	 * @throws IOException if a broken connection is detected
	 */
	private void readMessNumber() throws IOException {

		int current = 0;

		current = m_is.readUnsignedByte();

		for (int previous = 0; ((previous != 154) || (current != 234)); previous = current, current = m_is.readUnsignedByte()) {
		}
	}

	/**
	 * private method that is used for reading a Attribute from the stream
	 *
	 * @return The DsAttribute object just read
	 * @throws IOException on error
	 */
	private DsAttribute readAttribute()
			throws IOException {

		int         attributeType = m_is.readUnsignedShort();
		DsAttribute attr;

		try {
			// Unknown attribute ids are rejected by DsAttribute and turned into an IOException,
			// which ends the current message read.
			attr = new DsAttribute(attributeType);

		} catch (IllegalArgumentException e) {
			throw new IOException("Illegal attribute Id: " + attributeType);
		}

		int datatype = attr.getDataType();

		switch (datatype) {
			case 1:
			case 2:
				attr.setValue(m_is.readInt());
				break;

			case 3:
				attr.setValue(readString());
				break;

			case 4:
				attr.setValue(readVoid());
				break;

			case 5:
				attr.setValue(readShortArray());
				break;

			case 6:
			case 8:
				attr.setValue(readIntArray());
				break;

            default:
                throw new IOException("Illegal attribute type: " + datatype + "for attribute: " + attributeType);
		}

		return attr;
	}

	/**
	 * private method that is used for reading a string from the stream
	 *
	 * @return The string just read
	 * @throws IOException on error
	 */
	private String readString() throws IOException {

		try {
			// readUTF expects a 2-byte length prefix followed by modified UTF-8, so a string is at
			// most 65535 encoded bytes.
			String retStr = m_is.readUTF();

			return retStr;
		} catch (UTFDataFormatException e) {
			throw new IOException("UTF-8 String format error");
		}
	}

	/**
	 * private method that is used for reading a void buffer
	 *
	 * @return An array with bytes read
	 * @throws IOException on error
	 */
	private byte[] readVoid()
			throws IOException {

		int totalRead = 0;

		int length = m_is.readInt();
		// A negative length is read as an empty buffer here, while the array readers reject it.
		if (length < 0)
			length = 0;

		// The buffer starts at no more than 8192 bytes and doubles as data arrives, so a large
		// declared length costs memory only for bytes actually received. Example: 20000 grows
		// 8192, 16384, 20000.
		byte[] buffer = new byte[Math.min(length, INITIAL_BUFFER_SIZE)];

		while (totalRead < length) {
			if (totalRead == buffer.length) {
				// The long multiplication keeps the doubling from overflowing int before it is
				// capped at length.
				buffer = Arrays.copyOf(buffer, (int) Math.min(length, (long) buffer.length * 2));
			}
			int part = m_is.read(buffer, totalRead, buffer.length - totalRead);
			if (part < 0) {
				throw new IOException("unexpected EOF read");
			}
			totalRead += part;
		}

		return buffer;
	}


	/**
	 * private method that is used for reading a short array
	 *
	 * @return The array just read
	 * @throws IOException on error
	 */
	private short[] readShortArray()
			throws IOException {

		int length = m_is.readInt();

		if (length < 0) {
			throw new IOException("Illegal array length: " + length);
		}

		// Same growth as readVoid: at most 8192 elements at first, then doubling up to length.
		short[] buffer = new short[Math.min(length, INITIAL_BUFFER_SIZE)];

		for (int i = 0; i < length; i++) {
			if (i == buffer.length) {
				buffer = Arrays.copyOf(buffer, (int) Math.min(length, (long) buffer.length * 2));
			}
			buffer[i] = m_is.readShort();
		}

		return buffer;
	}

	/**
	 * private method that is used for reading a int array
	 *
	 * @return The array just read
	 * @throws IOException on error
	 */
	private int[] readIntArray()
			throws IOException {

		int length = m_is.readInt();

		if (length < 0) {
			throw new IOException("Illegal array length: " + length);
		}

		int[] buffer = new int[Math.min(length, INITIAL_BUFFER_SIZE)];

		for (int i = 0; i < length; i++) {
			if (i == buffer.length) {
				buffer = Arrays.copyOf(buffer, (int) Math.min(length, (long) buffer.length * 2));
			}
			buffer[i] = m_is.readInt();
		}

		return buffer;
	}

}
