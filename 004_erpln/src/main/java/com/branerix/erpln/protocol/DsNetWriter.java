package com.branerix.erpln.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * A class to write DsMessages to the data server stream
 *
 */
public class DsNetWriter {

	/**
	 * writeMessage is synchronized, so concurrent callers (the run loop replying, sendEvent,
	 * killProcess) never interleave the bytes of two messages.
	 */
	private DataOutputStream m_os; //!< The outputstream to write to
    private static final Logger      LOG  = ESAPI.getLogger(DsNetWriter.class);

	/**
	 * Field sizes on the wire: SHORT_PARAM writes 16 bits and INT_PARAM writes 32 bits.
	 */
	private static final int SHORT_PARAM = 0; 
	private static final int INT_PARAM   = 1;

	// static arrays containing attribute type and field size (SHORT_PARAM or INT_PARAM)
	// for all Event attributes, used in the writeEvent method

	private static int[][] s_mouseParams            = { {3, SHORT_PARAM}, {4, SHORT_PARAM}
                                                    , {271,INT_PARAM}, {270,INT_PARAM}
                                                    , {115, SHORT_PARAM}, {116, SHORT_PARAM} };
	private static int[][] s_motionParams           = { {3, SHORT_PARAM}, {4, SHORT_PARAM}
                                                    , {270,INT_PARAM}, {115, SHORT_PARAM}
                                                    , {116, SHORT_PARAM} };
	private static int[][] s_keyPressParams         = { {52, INT_PARAM}, {270, SHORT_PARAM} };
	private static int[][] s_resizeWindowParams     = { {20, SHORT_PARAM}, {19, SHORT_PARAM}
                                                    , {5, SHORT_PARAM}, {6, SHORT_PARAM} };
	private static int[][] s_selectParams           = { {52, SHORT_PARAM} };
	private static int[][] s_buttonParams           = { {271, SHORT_PARAM}, {270, SHORT_PARAM}
                                                    , {58,SHORT_PARAM} };
	private static int[][] s_scrollbarSelectParams  = { {88, SHORT_PARAM}, {52,INT_PARAM} };
	private static int[][] s_listboxSelectParams    = { {87,INT_PARAM}, { 137,INT_PARAM}
                                                    , {252,SHORT_PARAM} };
	private static int[][] s_changeFocusParams      = { {52,INT_PARAM} };
	private static int[][] s_gridEventParams        = { {17,INT_PARAM}, {18,INT_PARAM}
                                                    , {5,INT_PARAM}, {6,INT_PARAM}
                                                    , {183,INT_PARAM}, {185,INT_PARAM}
                                                    , {184,INT_PARAM}, {186,INT_PARAM}
                                                    , {50,SHORT_PARAM}, {252,SHORT_PARAM} };
	private static int[][] s_helpEventParams        = { {52,INT_PARAM}, {17,INT_PARAM}
                                                    , {18,INT_PARAM}, {252,INT_PARAM} };
	private static int[][] s_terminationParams      = { {252,INT_PARAM}, {245,INT_PARAM} };
	private static int[][] s_oleEventParams         = { {252,INT_PARAM}, {39,INT_PARAM}
                                                    , {244,INT_PARAM}, {25,INT_PARAM} };
	// events without parameters
	private static int[][] s_noEventParams          = new int[0][];

	// static hashtable containing static array references
	private static final Hashtable<Integer, int[][]> s_events = new Hashtable<>(25);

	static //static initializer for s_events Hashtable
	{
		// Several event types share one parameter array, so changing an array changes every type
		// mapped to it.
		s_events.put(new Integer(1),  s_mouseParams);
		s_events.put(new Integer(14), s_mouseParams);
		s_events.put(new Integer(2),  s_mouseParams);
		s_events.put(new Integer(3),  s_motionParams);
		s_events.put(new Integer(4),  s_keyPressParams);
		s_events.put(new Integer(6),  s_resizeWindowParams);
		s_events.put(new Integer(7),  s_selectParams);
		s_events.put(new Integer(17), s_buttonParams);
		s_events.put(new Integer(31), s_selectParams);
		s_events.put(new Integer(8),  s_noEventParams);
		s_events.put(new Integer(9),  s_scrollbarSelectParams);
		s_events.put(new Integer(21), s_scrollbarSelectParams);
		s_events.put(new Integer(23), s_listboxSelectParams);
		s_events.put(new Integer(33), s_listboxSelectParams);
		s_events.put(new Integer(20), s_changeFocusParams);
		s_events.put(new Integer(12), s_noEventParams);
		s_events.put(new Integer(29), s_gridEventParams);
		s_events.put(new Integer(32), s_helpEventParams);
		s_events.put(new Integer(28), s_terminationParams);
		s_events.put(new Integer(27), s_oleEventParams);
	}

	/**
	 * Constructor
	 *
	 * @param a_os The outputstream to write to
	 */
	public DsNetWriter(DataOutputStream a_os) {

		m_os = a_os;
	}

	/**
	 * public method that is used for writing a DsMessage to the m_os stream
	 *
	 * @param a_dsMes The DsMessage
	 * @throws IOException on error
	 */
	public synchronized void writeMessage(DsMessage a_dsMes) throws IOException {

		if (LOG.isDebugEnabled()) {
			LOG.debug(Logger.EVENT_UNSPECIFIED, a_dsMes.toString());
		}

		// Every message starts with 154, 234, the marker DsNetReader.readMessNumber scans for.
		writeMessNumber();

		int family = a_dsMes.getFamily();

		m_os.writeShort(family);

		switch (family) {

            // Family 7 is only the marker and the family, which matches the reader's empty family
            // 7 body.
            case 7:
                // no types here
                break;

            case 1:
            case 3:
            case 5:
            case 10:
                writeCommonMessage(a_dsMes);
                break;

            case 4:
                writeEvent(a_dsMes);
                break;

            case 6:
                writeSignal(a_dsMes);
                break;

            case 8:
                writeFatalError(a_dsMes);
                break;

            default:
                throw new IOException("Not supported message family: " + family);
		}

		// Without the flush flag, the bytes may stay buffered in the underlying stream.
		if (a_dsMes.getFlush()) {
			m_os.flush();
		}
	}

	/**
	 * Write the two message number bytes that start every message
	 *
	 * @throws IOException on error
	 */
	private void writeMessNumber() throws IOException {

		m_os.writeByte(154);
		m_os.writeByte(234);
	}

	/**
	 * private method that is used for writing a COMMON message to the stream
	 *
	 * @param a_dsMes The DsMessage
	 * @throws IOException on error
	 */
	private void writeCommonMessage(DsMessage a_dsMes)
			throws IOException {

		m_os.writeShort(a_dsMes.getType());

		// always send the pid and oid
		m_os.writeInt(a_dsMes.getPid());
		m_os.writeInt(a_dsMes.getOid());

		Hashtable attributes = a_dsMes.getAttributes();
		if (attributes != null) {

		   	// Attributes are written in Hashtable enumeration order, which is unspecified. The
		   	// reader keys them by type, so that order is not significant there.
		   	int numAttributes = attributes.size();

			m_os.writeInt(numAttributes);

			Enumeration<DsAttribute> e = attributes.elements();

		   	while (e.hasMoreElements()) {
		    	DsAttribute attr = e.nextElement();
			   	writeAttribute(attr);
		 	}

		} else {
			m_os.writeInt(0);  // no attributes
		}
	}

	/**
	 * private method that is used for writing a attribute to the stream
	 *
	 * @param a_attr The attribute that must be written
 	 * @throws IOException on error
	 */
	private void writeAttribute(DsAttribute a_attr)
			throws IOException {

		int attrType = a_attr.getType();

		m_os.writeShort(attrType);

		int dataType = a_attr.getDataType();

		switch (dataType) {

			case 1:
			case 2:
				m_os.writeInt(a_attr.getValueInt());
				break;

			case 3:
				try {
					writeString(a_attr.getValueString());
				} catch (ThreeGLException e) {
					// no string value available, nothing is written
				}
				break;

			case 4:
				writeVoid(a_attr.getValueVoid());
				break;

			case 5:
				writeShortArray(a_attr.getValueShortArray());
				break;

			case 6:
			case 8:
				writeIntArray(a_attr.getValueIntArray());
				break;

            default:
                throw new IOException("Illegal attribute datatype: " + dataType + "for attribute: " + attrType);
		}
	}

	/**
	 * private method that is used for writing a string to the stream
	 *
	 * @param a_str The string to write
	 * @throws IOException on error
	 */
	private void writeString(String a_str)
			throws IOException {

		// writeUTF writes a 2-byte length and throws UTFDataFormatException for encodings over
		// 65535 bytes. By then the attribute type has already been written.
		m_os.writeUTF(a_str);
	}

    /**
	 * private method that is used for writing a void buffer
	 *
	 * @param a_buffer The buffer to write
	 * @throws IOException on error
	 */
	private void writeVoid(byte[] a_buffer)
			throws IOException {

		m_os.writeInt(a_buffer.length);
		m_os.write(a_buffer, 0, a_buffer.length);
	}


	/**
	 * private method that is used for writing a short array
	 *
	 * @param a_array The short array to write
	 * @throws IOException on error
	 */
	private void writeShortArray(short[] a_array)
			throws IOException {

		m_os.writeInt(a_array.length);

		for (int i = 0; i < a_array.length; i++) {
			m_os.writeShort(a_array[i]);
		}
	}

	/**
	 * private method that is used for writing a int array
	 *
	 * @param a_array The int array to write
	 * @throws IOException on error
	 */
	private void writeIntArray(int[] a_array)
			throws IOException {

		m_os.writeInt(a_array.length);

		for (int i = 0; i < a_array.length; i++) {
			m_os.writeInt(a_array[i]);
		}
	}

    /**
	 * private method that is used for writing an Event message to the stream
	 *
	 * @param a_dsMes The DsMessage
	 * @throws IOException on error
	*/
	private void writeEvent(DsMessage a_dsMes)
			throws IOException {

		m_os.writeShort(a_dsMes.getType());

		m_os.writeInt(a_dsMes.getPid());
		m_os.writeInt(a_dsMes.getOid());

		/*
		** Event parameters are taken from DsAttributes, but they are not
		** written as normal attributes. The attribute types and field sizes
		** (16 or 32 bit) for each parameter are stored in the static
		** s_events hashtable.
		*/
		int[][] eventParams = s_events.get(new Integer(a_dsMes.getType()));

		// Event types not in s_events get only the type, pid and oid, with no parameters and no
		// count.
		if (eventParams != null) {

			for (int i = 0; i < eventParams.length; i++) {

				DsAttribute attr  = a_dsMes.getAttribute(eventParams[i][0]);
				int         value = 0;
				// A missing attribute is sent as 0.
				if (attr != null) {
					value = attr.getValueInt();
				}

				if (eventParams[i][1] == INT_PARAM) {
					m_os.writeInt(value);

				} else { // SHORT_PARAM
					// writeShort keeps only the low 16 bits. Example: 70000 is sent as 4464.
					m_os.writeShort(value);
				}
			}
		}
	}

    /**
	 * private method that is used for writing a Signal message to the stream
	 *
	 * @param a_dsMes The DsMessage
	 * @throws IOException on error
	 */
	private void writeSignal(DsMessage a_dsMes)
			throws IOException {

		// Signals carry no attribute count and no attributes.
		m_os.writeShort(a_dsMes.getType());

		m_os.writeInt(a_dsMes.getPid());
		m_os.writeInt(a_dsMes.getOid());
	}

	/**
	 * Write a fatal error message
	 *
	 * @param a_dsMes The DsMessage
	 * @throws IOException on error
	 */
	private void writeFatalError(DsMessage a_dsMes)
			throws IOException {

		// Unlike the other families, a fatal error has no type field, only pid and oid.
		m_os.writeInt(a_dsMes.getPid());
		m_os.writeInt(a_dsMes.getOid());
	}
}
