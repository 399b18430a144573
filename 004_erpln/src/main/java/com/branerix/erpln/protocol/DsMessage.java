package com.branerix.erpln.protocol;

import java.util.Hashtable;

/**
 * A DS message. Families used:
 * <ul>
 * <li>1 request from the 3GL application (types below)</li>
 * <li>3 OLE event to the 3GL application (type 27), carries attributes</li>
 * <li>4 window event, 6 signal, 8 fatal error</li>
 * <li>5 reply to a request, 10 error reply to a request (same type as the request)</li>
 * <li>7 ping, echoed back</li>
 * </ul>
 * Request types of family 1: 0 SERVER_INIT, 1 CREATE_PROCESS, 8 DESTROY_PROCESS, 10 SERVER_CLOSE,
 * 20 MESSAGE, 23 CREATE_OBJECT, 24 CHANGE_OBJECT, 25 DESTROY_OBJECT, 34 GET_OBJECT_CLASS_LIST,
 * 35 GET_OBJECT_CLASS, 36 GET_SUB_OBJECT_CLASS, 37 GET_RESOURCE, 39 GET_EVENT_CLASS.
 */
public class DsMessage implements Cloneable {

	public static final int FAMILY_REQUEST = 1;
	public static final int FAMILY_OLE_EVENT = 3;
	public static final int FAMILY_REPLY = 5;
	public static final int FAMILY_SIGNAL = 6;
	public static final int FAMILY_PING = 7;
	public static final int FAMILY_ERROR_REPLY = 10;

	public static final int SERVER_INIT = 0;
	public static final int CREATE_PROCESS = 1;
	public static final int DESTROY_PROCESS = 8;
	public static final int SERVER_CLOSE = 10;
	public static final int MESSAGE = 20;
	public static final int CREATE_OBJECT = 23;
	public static final int CHANGE_OBJECT = 24;
	public static final int DESTROY_OBJECT = 25;
	public static final int OLE_EVENT = 27;
	public static final int GET_OBJECT_CLASS_LIST = 34;
	public static final int GET_OBJECT_CLASS = 35;
	public static final int GET_SUB_OBJECT_CLASS = 36;
	public static final int GET_RESOURCE = 37;
	public static final int GET_EVENT_CLASS = 39;

	private static final Hashtable<Integer, String> s_typeNames = new Hashtable<>();

	static {
		s_typeNames.put(SERVER_INIT, "SERVER_INIT");
		s_typeNames.put(CREATE_PROCESS, "CREATE_PROCESS");
		s_typeNames.put(DESTROY_PROCESS, "DESTROY_PROCESS");
		s_typeNames.put(SERVER_CLOSE, "SERVER_CLOSE");
		s_typeNames.put(MESSAGE, "MESSAGE");
		s_typeNames.put(CREATE_OBJECT, "CREATE_OBJECT");
		s_typeNames.put(CHANGE_OBJECT, "CHANGE_OBJECT");
		s_typeNames.put(DESTROY_OBJECT, "DESTROY_OBJECT");
		s_typeNames.put(GET_OBJECT_CLASS_LIST, "GET_OBJECT_CLASS_LIST");
		s_typeNames.put(GET_OBJECT_CLASS, "GET_OBJECT_CLASS");
		s_typeNames.put(GET_SUB_OBJECT_CLASS, "GET_SUB_OBJECT_CLASS");
		s_typeNames.put(GET_RESOURCE, "GET_RESOURCE");
		s_typeNames.put(GET_EVENT_CLASS, "GET_EVENT_CLASS");
	}

	private int m_family;
	private int m_type;
	private int m_pid;
	private int m_oid;
	private Hashtable<Integer, DsAttribute> m_attributes;
	private boolean m_flush = true;

	public DsMessage() {
		m_attributes = new Hashtable<>();
	}

	public DsMessage(int a_family, int a_type, int a_pid, int a_oid, Hashtable<Integer, DsAttribute> a_attributes) {
		m_family = a_family;
		m_type = a_type;
		m_pid = a_pid;
		m_oid = a_oid;
		m_attributes = a_attributes;
	}

	public int getFamily() {
		return m_family;
	}

	public void setFamily(int a_family) {
		m_family = a_family;
	}

	public int getType() {
		return m_type;
	}

	public void setType(int a_type) {
		m_type = a_type;
	}

	public int getPid() {
		return m_pid;
	}

	public int getOid() {
		return m_oid;
	}

	void setPidOid(int a_pid, int a_oid) {
		m_pid = a_pid;
		m_oid = a_oid;
	}

	/**
	 * @return the live attribute table (id -> attribute), may be null for a ping
	 */
	public Hashtable<Integer, DsAttribute> getAttributes() {
		return m_attributes;
	}

	/**
	 * @return the attribute with the id, null when absent
	 */
	public DsAttribute getAttribute(int a_type) {
		return m_attributes == null ? null : m_attributes.get(Integer.valueOf(a_type));
	}

	public void addAttribute(DsAttribute a_attribute) {
		if (m_attributes == null) {
			m_attributes = new Hashtable<>();
		}
		m_attributes.put(Integer.valueOf(a_attribute.getType()), a_attribute);
	}

	/**
	 * @return whether the writer flushes its (buffered) output after this message
	 */
	public boolean getFlush() {
		return m_flush;
	}

	public void setFlush(boolean a_flush) {
		m_flush = a_flush;
	}

	/**
	 * Makes this message an OLE event (family 3, type 27).
	 */
	public void setOleEvent() {
		m_family = FAMILY_OLE_EVENT;
		m_type = OLE_EVENT;
	}

	/**
	 * Makes this message the reply to the request.
	 */
	public void setReply(DsMessage a_request) {
		m_family = FAMILY_REPLY;
		m_type = a_request.getType();
		m_pid = a_request.getPid();
		m_oid = a_request.getOid();
	}

	/**
	 * Makes this message the error reply to the request.
	 */
	public void setErrorReply(DsMessage a_request) {
		m_family = FAMILY_ERROR_REPLY;
		m_type = a_request.getType();
		m_pid = a_request.getPid();
		m_oid = a_request.getOid();
	}

	/**
	 * @return true for the requests the 3GL application waits a reply for
	 */
	public boolean expectReply() {
		if (m_family != FAMILY_REQUEST) {
			return false;
		}
		switch (m_type) {
		case SERVER_INIT:
		case GET_OBJECT_CLASS_LIST:
		case GET_OBJECT_CLASS:
		case GET_SUB_OBJECT_CLASS:
		case GET_RESOURCE:
		case GET_EVENT_CLASS:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @return the name of the message type, for error texts
	 */
	public String getName() {
		if (m_family == FAMILY_PING) {
			return "PING";
		}
		if (m_family == FAMILY_OLE_EVENT && m_type == OLE_EVENT) {
			return "OLE_EVENT";
		}
		String name = s_typeNames.get(Integer.valueOf(m_type));
		return name != null ? name : "type " + m_type;
	}

	/**
	 * Makes this message a signal (family 6) to a process/object.
	 */
	public void setSignal(int a_type, int a_pid, int a_oid) {
		m_family = FAMILY_SIGNAL;
		m_type = a_type;
		m_pid = a_pid;
		m_oid = a_oid;
	}

	/**
	 * Copies the message; the copy has its own attribute table.
	 */
	@Override
	public DsMessage clone() {
		try {
			DsMessage copy = (DsMessage) super.clone();
			if (m_attributes != null) {
				copy.m_attributes = new Hashtable<>(m_attributes);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "DsMessage[family=" + m_family + ", " + getName() + ", pid=" + m_pid + ", oid=" + m_oid
				+ ", attributes=" + (m_attributes == null ? "{}" : m_attributes.values().toString()) + "]";
	}

	/**
	 * Answers a GET_EVENT_CLASS request (type 39): the connector only sends OLE events,
	 * so the reply lists event type 27 (attribute 42).
	 */
	public static DsMessage getEventClass(DsMessage a_request) {
		DsMessage reply = new DsMessage();
		reply.setReply(a_request);
		DsAttribute events = new DsAttribute(42);
		events.setValue(new short[] { OLE_EVENT });
		reply.addAttribute(events);
		return reply;
	}
}
