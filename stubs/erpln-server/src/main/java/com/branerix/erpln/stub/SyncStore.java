// Stand-in for the ERP LN server: the LN functions the Exchange synchronizer calls (sync configuration, contacts, calendar activities).
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A small contact and activity store of the stand-in and the three LN functions computed over it:
 * <ul>
 * <li>{@code ottdllcc::ttdllcc.get.exchange.sync.data}: the EXCHANGE_SYNC_DATA document of the sync data file,
 * read at each call</li>
 * <li>{@code otccomdll4041::tccom.dll4041.contact}: Get (MODIFIED_SINCE, empty for all), Delete (SYNCHRONIZATION_ID)</li>
 * <li>{@code otccomdll6008::tccom.dll6008.calendar}: Get (USER), Store (ACTIVITIES), Delete and GetBySyncID
 * (SYNCHRONIZATION_ID, USER)</li>
 * </ul>
 * Contacts and activities entered "in LN" are added with {@link #addContact} and {@link #addActivity} (those of the
 * stand-in's start: {@link #load}); an LN
 * deletion of a contact ({@link #markContactDeleted}) is kept until the Delete arrives.
 */
public class SyncStore {

	private static final DateTimeFormatter LN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	private final Path m_syncDataFile;
	private final Element m_contacts = Xml.newRoot("CONTACTS");
	private final Element m_activities = Xml.newRoot("ACTIVITIES");
	private int m_lastId;

	SyncStore(Path a_syncDataFile) {
		m_syncDataFile = a_syncDataFile;
	}

	void registerOn(ErpLnServer a_server) {
		a_server.register("ottdllcc", "ttdllcc.get.exchange.sync.data", call -> {
			try {
				call.setOut("callResultNode", Xml.parse(Files.readAllBytes(m_syncDataFile)));
			} catch (IOException e) {
				throw new FunctionException("Sync data not readable: " + e.getMessage());
			}
		});
		a_server.register("otccomdll4041", "tccom.dll4041.contact", call -> answer(call, "contacts.node", contacts(call)));
		a_server.register("otccomdll6008", "tccom.dll6008.calendar", call -> answer(call, "calendars.node", activities(call)));
	}

	/** Replies the object node (when there is one) and a result node; a refused command answers RESULT FALSE. */
	private static void answer(FunctionCall a_call, String a_objectNode, Object a_result) {
		Element result = Xml.newRoot("result.node");
		if (a_result instanceof String) {
			XmlUtil.createChildElementWithText(result, "RESULT", "FALSE");
			Element message = XmlUtil.createChildElementWithText(XmlUtil.createChildElement(result, "MESSAGES"), "MESSAGE", (String) a_result);
			message.setAttribute("SEVERITY", "ERROR");
		} else {
			XmlUtil.createChildElementWithText(result, "RESULT", "TRUE");
			if (a_result != null) {
				a_call.setOut(a_objectNode, (Element) a_result);
			}
		}
		a_call.setOut("result.node", result);
	}

	/** @return the CONTACTS answered, null for none, or the refusal message */
	private synchronized Object contacts(FunctionCall a_call) {
		String command = a_call.getString("command");
		if ("Get".equals(command)) {
			String since = argument(a_call, "MODIFIED_SINCE");
			Element answer = Xml.newRoot("CONTACTS");
			for (Element contact : Xml.children(m_contacts)) {
				if (since == null || since.isEmpty() || field(contact, "LAST_MODIFIED").compareTo(since) >= 0) {
					XmlUtil.appendChild(answer, contact);
				}
			}
			return answer;
		}
		if ("Delete".equals(command)) {
			return remove(m_contacts, argument(a_call, "SYNCHRONIZATION_ID"), "Contact");
		}
		return "Command " + command + " not supported for contacts";
	}

	/** @return the ACTIVITIES answered, null for none, or the refusal message */
	private synchronized Object activities(FunctionCall a_call) {
		String command = a_call.getString("command");
		String user = argument(a_call, "USER");
		String syncId = argument(a_call, "SYNCHRONIZATION_ID");
		Element answer = Xml.newRoot("ACTIVITIES");
		switch (command) {
		case "Get":
			for (Element activity : Xml.children(m_activities)) {
				if (hasAttendee(activity, user)) {
					XmlUtil.appendChild(answer, activity);
				}
			}
			return answer;
		case "GetBySyncID":
			Element found = find(m_activities, syncId);
			if (found != null) {
				XmlUtil.appendChild(answer, found);
			}
			return answer;
		case "Store":
			for (Element activity : Xml.children(a_call.getElement("ACTIVITIES"))) {
				Element old = find(m_activities, field(activity, "SYNCHRONIZATION_ID"));
				Element stored = (Element) XmlUtil.appendChild(m_activities, activity);
				if (old != null) {
					m_activities.removeChild(old);
				}
				stored.insertBefore(fieldElement(stored, "ID", old == null ? nextId() : field(old, "ID")), stored.getFirstChild());
				if (field(stored, "LAST_MODIFIED").isEmpty()) {
					setField(stored, "LAST_MODIFIED", now());
				}
			}
			return null;
		case "Delete":
			return remove(m_activities, syncId, "Activity");
		default:
			return "Command " + command + " not supported for activities";
		}
	}

	private static boolean hasAttendee(Element a_activity, String a_user) {
		Element attendees = XmlUtil.getFirstChildElementNamed(a_activity, "ATTENDEES", false);
		if (attendees != null) {
			for (Element attendee : Xml.children(attendees)) {
				if (a_user != null && a_user.equals(Xml.childText(attendee, "USERNAME"))) {
					return true;
				}
			}
		}
		return false;
	}

	private static Object remove(Element a_store, String a_syncId, String a_kind) {
		Element found = find(a_store, a_syncId);
		if (found == null) {
			return a_kind + " " + a_syncId + " not found";
		}
		a_store.removeChild(found);
		return null;
	}

	private static String argument(FunctionCall a_call, String a_name) {
		Element arguments = a_call.getElement("ARGUMENTS");
		if (arguments != null) {
			for (Element argument : Xml.children(arguments)) {
				if (a_name.equals(argument.getAttribute("NAME"))) {
					return XmlUtil.getTextForNode(argument);
				}
			}
		}
		return null;
	}

	private static Element find(Element a_store, String a_syncId) {
		for (Element object : Xml.children(a_store)) {
			if (field(object, "SYNCHRONIZATION_ID").equals(a_syncId)) {
				return object;
			}
		}
		return null;
	}

	/** @return the text of FIELD NAME=name, "" when absent */
	private static String field(Element a_object, String a_name) {
		for (Element child : Xml.children(a_object)) {
			if ("FIELD".equals(child.getNodeName()) && a_name.equals(child.getAttribute("NAME"))) {
				return XmlUtil.getTextForNode(child);
			}
		}
		return "";
	}

	private static void setField(Element a_object, String a_name, String a_value) {
		for (Element child : Xml.children(a_object)) {
			if ("FIELD".equals(child.getNodeName()) && a_name.equals(child.getAttribute("NAME"))) {
				a_object.removeChild(child);
			}
		}
		a_object.insertBefore(fieldElement(a_object, a_name, a_value), a_object.getFirstChild());
	}

	private static Element fieldElement(Element a_object, String a_name, String a_value) {
		Element field = a_object.getOwnerDocument().createElement("FIELD");
		field.setAttribute("NAME", a_name);
		field.setTextContent(a_value);
		return field;
	}

	private String nextId() {
		return Integer.toString(++m_lastId);
	}

	private static String now() {
		return LN_TIME.format(Instant.now());
	}

	private synchronized Element add(Element a_store, String a_xml) throws FunctionException {
		Element object = (Element) XmlUtil.appendChild(a_store, Xml.parse(a_xml.getBytes(StandardCharsets.UTF_8)));
		setField(object, "SYNCHRONIZATION_ID", field(object, "SYNCHRONIZATION_ID").isEmpty() ? "ln-" + nextId() : field(object, "SYNCHRONIZATION_ID"));
		setField(object, "ID", nextId());
		if (field(object, "LAST_MODIFIED").isEmpty()) {
			setField(object, "LAST_MODIFIED", now());
		}
		return (Element) object.cloneNode(true);
	}

	/**
	 * Enters the CONTACT and ACTIVITY elements of a data file in LN, as {@link #addContact} and {@link #addActivity} do.
	 */
	void load(Path a_file) throws IOException {
		try {
			for (Element object : Xml.children(Xml.read(a_file))) {
				add("CONTACT".equals(object.getNodeName()) ? m_contacts : m_activities,
						new String(Xml.bytes(object), StandardCharsets.UTF_8));
			}
		} catch (FunctionException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Enters a contact in LN: a {@code <CONTACT>} without white space between elements. It gets an ID, a
	 * SYNCHRONIZATION_ID and, when it has none, LAST_MODIFIED now.
	 *
	 * @return a copy of the stored contact
	 */
	public Element addContact(String a_contactXml) throws FunctionException {
		return add(m_contacts, a_contactXml);
	}

	/**
	 * Enters an activity in LN, as {@link #addContact} a contact.
	 *
	 * @return a copy of the stored activity
	 */
	public Element addActivity(String a_activityXml) throws FunctionException {
		return add(m_activities, a_activityXml);
	}

	/**
	 * Deletes a contact in LN: it gets IS_DELETED true and LAST_MODIFIED now, and stays until the Delete arrives.
	 */
	public synchronized void markContactDeleted(String a_syncId) {
		Element contact = find(m_contacts, a_syncId);
		Element deleted = XmlUtil.getFirstChildElementNamed(contact, "IS_DELETED", false);
		if (deleted != null) {
			contact.removeChild(deleted);
		}
		XmlUtil.createChildElementWithText(contact, "IS_DELETED", "true");
		setField(contact, "LAST_MODIFIED", now());
	}

	/** @return a copy of the contact, null when LN has none with that SYNCHRONIZATION_ID */
	public synchronized Element getContact(String a_syncId) {
		Element contact = find(m_contacts, a_syncId);
		return contact == null ? null : (Element) contact.cloneNode(true);
	}

	/** @return copies of the stored activities */
	public synchronized List<Element> getActivities() {
		List<Element> copies = new ArrayList<>();
		for (Element activity : Xml.children(m_activities)) {
			copies.add((Element) activity.cloneNode(true));
		}
		return copies;
	}
}
