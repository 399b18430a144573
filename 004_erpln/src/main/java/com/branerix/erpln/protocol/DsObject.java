package com.branerix.erpln.protocol;

import java.util.Hashtable;

/**
 * An object the 3GL application created in a DS process (class 61 connector, class 62 BDE manager).
 */
public abstract class DsObject {

	/** Object classes known to the connector */
	static final int CLASS_CONNECTOR = 61;
	static final int CLASS_BDE_MANAGER = 62;

	protected DsMessageServer m_msgServer;
	protected int m_type;
	private final int m_oid;
	private final String m_name;

	public DsObject(DsMessageServer a_msgServer, int a_oid, String a_name) {
		m_msgServer = a_msgServer;
		m_oid = a_oid;
		m_name = a_name;
	}

	/**
	 * Builds the attribute table of a class: attribute id -> second column of the list.
	 */
	protected static Hashtable createAttributeHashTable(int[][] a_list) {
		Hashtable<Integer, Integer> table = new Hashtable<>();
		for (int[] entry : a_list) {
			table.put(Integer.valueOf(entry[0]), Integer.valueOf(entry[1]));
		}
		return table;
	}

	/**
	 * @return the attributes this class accepts in change messages
	 */
	protected abstract Hashtable getAttributeTable();

	/**
	 * The 3GL application created the object.
	 */
	protected abstract void initObject(DsMessage a_request) throws ThreeGLException;

	/**
	 * Handles the attributes subclasses left in a change message: each must belong to the class.
	 */
	protected void changeObject(DsMessage a_request) throws ThreeGLException {
		Hashtable<Integer, DsAttribute> attributes = a_request.getAttributes();
		if (attributes == null) {
			return;
		}
		for (Integer id : attributes.keySet()) {
			if (!getAttributeTable().containsKey(id)) {
				throw new ThreeGLException("Attribute " + id + " not supported by object " + m_name + " (class " + m_type + ")");
			}
		}
	}

	protected abstract int getProcessGroup();

	/**
	 * The object is destroyed: remove it from all processes.
	 */
	public void dispose() {
		m_msgServer.removeObject(this);
	}

	public int getOid() {
		return m_oid;
	}

	/**
	 * Sends an event of this object to the 3GL application.
	 */
	public void sendEvent(DsMessage a_event, boolean a_flush) {
		a_event.setPidOid(getProcessGroup(), m_oid);
		a_event.setFlush(a_flush);
		m_msgServer.sendEvent(a_event);
	}

	/**
	 * Answers GET_OBJECT_CLASS_LIST (type 34): the known classes as attribute 42.
	 */
	public static DsMessage getObjectClassList(DsMessage a_request) {
		DsMessage reply = new DsMessage();
		reply.setReply(a_request);
		DsAttribute classes = new DsAttribute(42);
		classes.setValue(new short[] { CLASS_CONNECTOR, CLASS_BDE_MANAGER });
		reply.addAttribute(classes);
		return reply;
	}

	/**
	 * Answers GET_OBJECT_CLASS (type 35) for the class in attribute 67: its attribute
	 * list as pairs (id, column) in attribute 42.
	 */
	public static DsMessage getObjectClass(DsMessage a_request) throws ThreeGLException {
		DsAttribute classAttr = a_request.getAttribute(67);
		int objectClass = (classAttr == null) ? -1 : classAttr.getValueInt();
		int[][] list;
		switch (objectClass) {
		case CLASS_CONNECTOR:
			list = DsConnector.getAttributeList();
			break;
		case CLASS_BDE_MANAGER:
			list = DsBdeManager.getAttributeList();
			break;
		default:
			throw new ThreeGLException("Unknown object class " + objectClass);
		}
		short[] pairs = new short[list.length * 2];
		for (int i = 0; i < list.length; i++) {
			pairs[2 * i] = (short) list[i][0];
			pairs[2 * i + 1] = (short) list[i][1];
		}
		DsMessage reply = new DsMessage();
		reply.setReply(a_request);
		reply.addAttribute(classAttr);
		DsAttribute attributes = new DsAttribute(42);
		attributes.setValue(pairs);
		reply.addAttribute(attributes);
		return reply;
	}

	/**
	 * Answers GET_SUB_OBJECT_CLASS (type 36): the known classes have no sub classes,
	 * the reply has an empty list.
	 */
	public static DsMessage getSubObjectClass(DsMessage a_request) {
		DsMessage reply = new DsMessage();
		reply.setReply(a_request);
		DsAttribute classes = new DsAttribute(42);
		classes.setValue(new short[0]);
		reply.addAttribute(classes);
		return reply;
	}
}
