package com.branerix.erpln.protocol;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A process of the 3GL application and the objects it created.
 */
public class DsProcess {

	private final DsMessageServer m_msgServer;
	private final int m_pid;
	private final String m_name;
	private final Hashtable<Integer, DsObject> m_objects = new Hashtable<>();
	private boolean m_charmode;

	public DsProcess(DsMessageServer a_msgServer, int a_pid, String a_name) {
		m_msgServer = a_msgServer;
		m_pid = a_pid;
		m_name = a_name;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * @return the object with the oid, null when the process has none
	 */
	public DsObject getObject(int a_oid) {
		return m_objects.get(Integer.valueOf(a_oid));
	}

	public void removeObject(DsObject a_object) {
		m_objects.remove(Integer.valueOf(a_object.getOid()), a_object);
	}

	/**
	 * Disposes all objects of the process.
	 */
	public void dispose() {
		List<DsObject> objects = new ArrayList<>(m_objects.values());
		for (DsObject object : objects) {
			object.dispose();
		}
		m_objects.clear();
	}

	public boolean isCharmode() {
		return m_charmode;
	}

	public void setCharmode(boolean a_charmode) {
		m_charmode = a_charmode;
	}

	/**
	 * Handles a request for this process: create (attribute 67 is the class) or destroy
	 * an object; any other request changes the object it is addressed to.
	 *
	 * @return reply message, null when none
	 * @throws ThreeGLException for unknown classes, objects or requests
	 */
	public DsMessage handleIncomingMessage(DsMessage a_request) throws ThreeGLException {
		int oid = a_request.getOid();
		switch (a_request.getType()) {
		case DsMessage.CREATE_OBJECT:
			createObject(a_request);
			break;

		case DsMessage.DESTROY_OBJECT:
			getExistingObject(oid).dispose();
			break;

		default:
			// CHANGE_OBJECT (24) and the other requests on an object change it
			if (getObject(oid) == null) {
				throw new ThreeGLException("Request " + a_request.getName() + " for unknown object " + oid + " in process " + m_name);
			}
			getObject(oid).changeObject(a_request);
		}
		return null;
	}

	private void createObject(DsMessage a_request) throws ThreeGLException {
		DsAttribute classAttr = a_request.getAttribute(67);
		if (classAttr == null) {
			throw new ThreeGLException("Object " + a_request.getOid() + " has no class");
		}
		DsAttribute nameAttr = a_request.getAttribute(15);
		String name = (nameAttr == null) ? "" : nameAttr.getValueString();

		DsObject object;
		switch (classAttr.getValueInt()) {
		case DsObject.CLASS_CONNECTOR:
			DsConnector connector = new DsConnector(m_msgServer, a_request.getOid(), name);
			connector.setPid(m_pid);
			object = connector;
			break;

		case DsObject.CLASS_BDE_MANAGER:
			DsBdeManager bdeManager = new DsBdeManager(m_msgServer, a_request.getOid(), name);
			bdeManager.setPid(m_pid);
			object = bdeManager;
			break;

		default:
			throw new ThreeGLException("Unsupported object class " + classAttr.getValueInt());
		}
		m_objects.put(Integer.valueOf(a_request.getOid()), object);
		object.initObject(a_request);
	}

	private DsObject getExistingObject(int a_oid) throws ThreeGLException {
		DsObject object = getObject(a_oid);
		if (object == null) {
			throw new ThreeGLException("Invalid object identifier " + a_oid + " in process " + m_name);
		}
		return object;
	}
}
