package com.branerix.erpln.protocol;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * An attribute of a DS message: an attribute id with a value of the data type
 * fixed for that id (1/2 int, 3 string, 4 byte buffer, 5 short array, 6/8 int array).
 */
public class DsAttribute {

	private static final int INT = 1;
	private static final int STRING = 3;
	private static final int VOID = 4;
	private static final int SHORT_ARRAY = 5;

	private static final int[] STRING_IDS = { 11, 14, 15, 22, 62, 200, 210, 246, 274 };
	private static final int[] VOID_IDS = { 33, 215 };
	private static final int[] SHORT_ARRAY_IDS = { 42 };
	private static final int[] INT_IDS = { 3, 4, 5, 6, 7, 8, 17, 18, 19, 20, 25, 36, 38, 39, 50, 52, 55, 58, 61, 67,
			87, 88, 115, 116, 137, 183, 184, 185, 186, 223, 244, 245, 252, 270, 271, 343, 349, 353 };

	// attribute id -> data type
	private static final Hashtable<Integer, Integer> s_dataTypes = new Hashtable<>();

	static {
		register(STRING_IDS, STRING);
		register(VOID_IDS, VOID);
		register(SHORT_ARRAY_IDS, SHORT_ARRAY);
		register(INT_IDS, INT);
	}

	private static void register(int[] a_ids, int a_dataType) {
		for (int id : a_ids) {
			s_dataTypes.put(Integer.valueOf(id), Integer.valueOf(a_dataType));
		}
	}

	private final int m_type;
	private final int m_dataType;
	private Object m_value;

	/**
	 * @param a_type the attribute id
	 * @throws IllegalArgumentException for an unknown attribute id
	 */
	public DsAttribute(int a_type) {
		Integer dataType = s_dataTypes.get(Integer.valueOf(a_type));
		if (dataType == null) {
			throw new IllegalArgumentException("Unknown DS attribute: " + a_type);
		}
		m_type = a_type;
		m_dataType = dataType.intValue();
	}

	/**
	 * @return the attribute id
	 */
	public int getType() {
		return m_type;
	}

	public int getDataType() {
		return m_dataType;
	}

	public void setValue(int a_value) {
		m_value = Integer.valueOf(a_value);
	}

	public void setValue(String a_value) {
		m_value = a_value;
	}

	public void setValue(byte[] a_value) {
		m_value = a_value;
	}

	public void setValue(short[] a_value) {
		m_value = a_value;
	}

	public void setValue(int[] a_value) {
		m_value = a_value;
	}

	/**
	 * @return the int value, 0 when no int value is set
	 */
	public int getValueInt() {
		return (m_value instanceof Integer) ? ((Integer) m_value).intValue() : 0;
	}

	/**
	 * @throws ThreeGLException when the attribute has no string value
	 */
	public String getValueString() throws ThreeGLException {
		if (!(m_value instanceof String)) {
			throw new ThreeGLException("Attribute " + m_type + " has no string value");
		}
		return (String) m_value;
	}

	/**
	 * @return the byte buffer, an empty buffer when none is set
	 */
	public byte[] getValueVoid() {
		return (m_value instanceof byte[]) ? (byte[]) m_value : new byte[0];
	}

	public short[] getValueShortArray() {
		return (m_value instanceof short[]) ? (short[]) m_value : new short[0];
	}

	public int[] getValueIntArray() {
		return (m_value instanceof int[]) ? (int[]) m_value : new int[0];
	}

	/**
	 * Answers a GET_RESOURCE request (type 37). The connector has no resources:
	 * the reply carries an empty value (attribute 11) for the resource asked for.
	 */
	public static DsMessage getResource(DsMessage a_request) {
		DsMessage reply = new DsMessage();
		reply.setReply(a_request);
		DsAttribute value = new DsAttribute(11);
		value.setValue("");
		reply.addAttribute(value);
		return reply;
	}

	@Override
	public String toString() {
		Object value = m_value;
		if (value instanceof byte[]) {
			value = "byte[" + ((byte[]) value).length + "]";
		} else if (value instanceof short[]) {
			value = Arrays.toString((short[]) value);
		} else if (value instanceof int[]) {
			value = Arrays.toString((int[]) value);
		}
		return m_type + "=" + value;
	}
}
