/*
 * Translates calendar events to and from the ERP LN activity XML. Writing builds an ACTIVITY
 * element under a root from createRootNode, with named field elements, simple flag elements and an
 * ATTENDEES block. Reading walks an element's children, dispatching by tag name to direct setters,
 * to handleCalendarField for named fields and to handleAttendees for the attendee list. The two
 * user maps given at construction are the shared state: the reverse map turns a User into a
 * username when writing, and the forward map turns a username back into a User when reading.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.model.Attendee;
import com.branerix.pim.synchronizer.model.AttendeeStatus;
import com.branerix.pim.synchronizer.model.AttendeeType;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.model.ShowEventAsType;
import com.branerix.pim.synchronizer.utils.LoggingUtils;
import com.branerix.pim.synchronizer.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CalendarConverter extends ObjectConverter<CalendarEvent> {

	private static final Logger LOGGER = ESAPI.getLogger(CalendarConverter.class);

	/**
	 * Reverse of usernameToUserMap, computed once in the constructor and used only when writing
	 * the USERNAME text of an attendee.
	 */
	private final Map<User, String> userToUsernamesMapping;
	/**
	 * Username-to-User lookup used when reading attendees back from XML.
	 */
	private final Map<String, User> usernameToUserMap;

	public CalendarConverter(Map<String, User> usernameToUserMap) {
		this.usernameToUserMap = usernameToUserMap;
		this.userToUsernamesMapping = MapUtils.reverseMap(usernameToUserMap);
	}

	/**
	 * The original event is ignored: the updated event is written in full, exactly as a new one
	 * would be, so the result carries every field rather than only the changed ones.
	 */
	@Override
	public Element convertGenericToElementForUpdate(Node rootNode,
			CalendarEvent updated, CalendarEvent original) {
		//Although this is the update method, the updated event is converted in full as a new one
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "ERP LN CalendarConverter: convertGenericToElementForUpdate CALLED");
		Element eventElement = convertGenericToElementForNew(rootNode, updated);
		return eventElement;

	}

	@Override
	protected Element convertToElement(Node rootNode, CalendarEvent event,Element sourceEvent) {
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "ERP LN CalendarConverter: convertToElement CALLED");
		Element eventElement = XmlUtil.createChildElement(rootNode, "ACTIVITY");

		addFieldElement(eventElement, ActivityField.SYNCHRONIZATION_ID.name(), event.getKey());
		addFieldElement(eventElement, ActivityField.DATE_CREATION.name(), event.getCreationTime());
		addFieldElement(eventElement, ActivityField.START_TIME.name(), event.getStartDateTime());
		addFieldElement(eventElement, ActivityField.END_TIME.name(), event.getEndDateTime());
		addFieldElement(eventElement, ActivityField.LOCATION.name(), event.getLocation());
		addFieldElement(eventElement, ActivityField.SUBJECT.name(), event.getSummary());
		addFieldElement(eventElement, ActivityField.DESCRIPTION.name(), event.getDescription());
		addFieldElement(eventElement, ActivityField.LAST_MODIFIED.name(), event.getLastModified());
		addSimpleElement(eventElement, ParentField.ALL_DAY.name(), Boolean.toString(event.isAllDayEvent()));
		addSimpleElement(eventElement, ParentField.REMINDER.name(), Boolean.toString(event.isReminder()));
		addSimpleElement(eventElement, ParentField.IS_DELETED.name(), Boolean.toString(event.isDeleted()));
		// IS_SYNCHRONIZED is always written as true, whatever the event's own flag holds.
		addSimpleElement(eventElement, ParentField.IS_SYNCHRONIZED.name(), Boolean.TRUE.toString());
		addSimpleElement(eventElement, ParentField.TIMEZONE.name(), event.getTimeZone());
		// Only the first reminder is written; for reminders [15, 30] the text is "15", and an
		// empty list or a null first entry gives null text.
		addSimpleElement(eventElement, ParentField.REMINDER_TIME_PRIOR.name(), 
					event.getReminders().size() > 0 && event.getReminders().get(0) != null ? event.getReminders().get(0).toString() : null);
		addSimpleElement(eventElement, ParentField.SHOW_TIME_AS.name(), event.getShowEventAs() != null ? event.getShowEventAs().name() : null);

		addAttendeeElements(event, eventElement);
		return eventElement;
	}

	private void addAttendeeElements(CalendarEvent event, Element eventElement) {
		// an element representing an attendee is represented by the following
		// example
		// <ATTENDEE>
		// <NAME>name</NAME>
		// <EMAIL>email</EMAIL>
		// <ATTENDEE_STATUS>ACCEPTED</ATTENDEE_STATUS>
		// <ATTENDANCE_TYPE>REQUIRED</ATTENDANCE_TYPE>
		// </ATTENDEE>
		List<Attendee> attendees = event.getAttendees();
		// No ATTENDEES element is written when the list is null or empty, so readers see no
		// attendee block at all rather than an empty one.
		if (attendees != null && !attendees.isEmpty()) {
			Element attendeesElement = XmlUtil.createChildElement(eventElement,ParentField.ATTENDEES.name());
			for (Attendee attendee : attendees) {
				addAttendeeElement(attendeesElement, attendee);
			}
		}
	}

	private void addAttendeeElement(Element attendeesElement, Attendee attendee) {
		Element attendeeElement;
		attendeeElement = XmlUtil.createChildElement(attendeesElement, "ATTENDEE");

		XmlUtil.createChildElementWithText(attendeeElement, AttendeeField.NAME.name(), attendee.getName());
		XmlUtil.createChildElementWithText(attendeeElement, AttendeeField.EMAIL.name(), attendee.getEmailAddress());

		AttendeeStatus attendeeStatus = attendee.getAttendeeStatus();
		// The status is written by its enum name so that AttendeeStatus.valueOf can read it back
		// in handleAttendees; the type below is written with toString and read back with
		// AttendeeType.fromString instead.
		String attendeeStatusName = attendeeStatus.name();
		XmlUtil.createChildElementWithText(attendeeElement,
				AttendeeField.ATTENDEE_STATUS.name(), attendeeStatusName);

		AttendeeType attendeeType = attendee.getAttendeeType();
		XmlUtil.createChildElementWithText(attendeeElement,
				AttendeeField.ATTENDANCE_TYPE.name(), attendeeType.toString());
		XmlUtil.createChildElementWithText(attendeeElement,
				AttendeeField.ATTENDEE_ISUSER.name(), String.valueOf(attendee.isUser()));

		User user = attendee.getUser();
		String username = null;
		// A null user yields null USERNAME text; otherwise the username comes from the reverse
		// map.
		if (user != null) {
			username = userToUsernamesMapping.get(user);
		}
		XmlUtil.createChildElementWithText(attendeeElement,
				AttendeeField.USERNAME.name(), username);
	}

	/**
	 * Converts the passed activity XML into a {@link CalendarEvent} object. If the
	 * event is deleted and the user is not the organizer, all the Attendees with
	 * attendeeIsUser set to true get the {@link AttendeeStatus}.DECLINED status.
	 * 
	 * @param element The XML representation of the CalendarEvent
	 * @return a converted CalendarEvent from the passed XML element.
	 */
	@Override
	public CalendarEvent convert(Element element) {
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "ERP LN CalendarConverter: convert CALLED");
		Element childElement = XmlUtil.getFirstChildElement(element);
		CalendarEvent event = new CalendarEvent();
		event.setSourceObject(element);

		while (childElement != null) {
			// Every child tag must match a ParentField constant exactly; any other tag makes
			// valueOf throw IllegalArgumentException and ends the conversion.
			ParentField field = ParentField.valueOf(childElement.getNodeName());
			String value = childElement.getTextContent();
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "converting element '" + field + "' with value '" + value + "'");
			switch (field) {
			case FIELD:
				handleCalendarField(childElement, event);
				break;
			case ATTENDEES:
				handleAttendees(childElement, event);
				break;
			case ALL_DAY:
				// BooleanUtils.toBoolean treats true, on or yes in any case as true and everything
				// else, including null, as false, so malformed flags read as false.
				event.setAllDayEvent(BooleanUtils.toBoolean(value));
				break;
			case REMINDER:
				event.setReminder(BooleanUtils.toBoolean(value));
				break;
			case IS_DELETED:
				event.setDeleted(BooleanUtils.toBoolean(value));
				break;
			case IS_SYNCHRONIZED:
				event.setSynchronized(BooleanUtils.toBoolean(value));
				break;
			case REMINDER_TIME_PRIOR:
				// The list is created on demand before parsing; a value of "15" adds the reminder
				// 15, while non-numeric text such as "abc" is skipped silently, though the list
				// may already have been created empty.
				try {
					if (event.getReminders() == null) {
						event.setReminders(new ArrayList<Integer>());
					}
					event.getReminders().add(Integer.valueOf(value));
				} catch (NumberFormatException e) {
					break;
				}
				break;
			case SHOW_TIME_AS:
				// valueOf needs the exact enum name, as written by convertToElement; any other
				// text throws IllegalArgumentException.
				event.setShowEventAs(ShowEventAsType.valueOf(value));
				break;
			case TIMEZONE:
				LOGGER.debug(Logger.EVENT_UNSPECIFIED, " > TIMEZONE is being converted");
				// The ERP LN time zone text is mapped through the shared TimeZoneConverter
				// instance before being stored on the event.
				String convertedTimeZone = TimeZoneConverter.getInstance().convert(value);
				event.setTimeZone(convertedTimeZone);
				break;
			default:
				break;
			}
			childElement = XmlUtil.getNextSiblingElement(childElement);
		}

		// Checked after the loop so that IS_DELETED and the attendee list are both known, whatever
		// order the child elements arrive in.
		if (!event.isOrganizer() && event.isDeleted()) {
			// a deleted event the current user does not organize is
			// synchronized with the current user's status set to DECLINED
			setStatusOnThisUser(event, AttendeeStatus.DECLINED);
		}
		return event;
	}

	/**
	 * Only attendees flagged isUser are changed; a null attendee list leaves the event untouched.
	 */
	private void setStatusOnThisUser(CalendarEvent event, AttendeeStatus newStatus) {
		if (event.getAttendees() == null) {
			return;
		}
		for (Attendee attendee : event.getAttendees()) {
			if (attendee.isUser()) {
				attendee.setAttendeeStatus(newStatus);
			}
		}
	}

	private void handleCalendarField(Element fieldElement, CalendarEvent event) {

		// The field is chosen by the NAME attribute, not by the tag; an unknown name throws from
		// valueOf, ID is accepted on read although convertToElement never writes it, and
		// ACTIVITY_CODE falls through to the default and is ignored.
		String fieldName = fieldElement.getAttribute(AttendeeField.NAME.name());
		ActivityField field = ActivityField.valueOf(fieldName);
		String value = fieldElement.getTextContent();

		switch (field) {
		case ID:
			event.setId(value);
			break;
		case SYNCHRONIZATION_ID:
			event.setKey(value);
			break;
		case DATE_CREATION:
			DateTime timeStamp = getDateTime(value);
			event.setCreationTime(timeStamp);
			break;
		case START_TIME:
			timeStamp = getDateTime(value);
			event.setStartDateTime(timeStamp);
			break;
		case END_TIME:
			timeStamp = getDateTime(value);
			event.setEndDateTime(timeStamp);
			break;
		case LOCATION:
			event.setLocation(value);
			break;
		case SUBJECT:
			event.setSummary(value);
			break;
		case DESCRIPTION:
			event.setDescription(value);
			break;
		case LAST_MODIFIED:
			DateTime lastModified = getDateTime(value);
			event.setLastModified(lastModified);
			break;
		default:
			break;
		}

	}

	private void handleAttendees(Element contactsElement, CalendarEvent event) {

		// Each child of ATTENDEES is read as one attendee regardless of its tag; its values are
		// looked up by child name, so their order inside an attendee does not matter.
		Element attributeNode = XmlUtil.getFirstChildElement(contactsElement);
		while (attributeNode != null) {
			Element elementAttributeName = XmlUtil.getFirstChildElementNamed(attributeNode, AttendeeField.NAME.name(), false);
			String name = getTextForNode(elementAttributeName);

			Element emailElement = XmlUtil.getFirstChildElementNamed(attributeNode, AttendeeField.EMAIL.name(), false);
			String email = getTextForNode(emailElement);

			Element usernameElement = XmlUtil.getFirstChildElementNamed(attributeNode, AttendeeField.USERNAME.name(), false);			
			String username = getTextForNode(usernameElement);

			Element attendeeStatusNode = XmlUtil.getFirstChildElementNamed(attributeNode, AttendeeField.ATTENDEE_STATUS.name(), false);
			String attendeeStatusStr = LoggingUtils.logSanitize(getTextForNode(attendeeStatusNode));
			
			Element attendeeTypeNode = XmlUtil.getFirstChildElementNamed(attributeNode, AttendeeField.ATTENDANCE_TYPE.name(), false);
			String attendeeTypeStr = getTextForNode(attendeeTypeNode);

			Attendee attendee = new Attendee();
			attendee.setEmailAddress(email);
			attendee.setName(name);
			attendee.setUsername(username);
			
			Element isUserNode = XmlUtil.getFirstChildElementNamed(attributeNode, AttendeeField.ATTENDEE_ISUSER.name(), false);
			String isUserString = getTextForNode(isUserNode);
			// Only the text "true" in any case gives true; a null text or anything else gives
			// false.
			attendee.setIsUser(isUserString != null && Boolean.parseBoolean(isUserString));

			// The User is looked up only when a username was present in the XML.
			if (username != null) {
				attendee.setUser(this.usernameToUserMap.get(username));
			}

			// An unreadable status or type is logged and left unset, but the attendee is still
			// added to the event.
			try {
				if(attendeeStatusStr != null){
					AttendeeStatus attendeeStatus = AttendeeStatus.valueOf(attendeeStatusStr);
					attendee.setAttendeeStatus(attendeeStatus);
				}
			} catch (IllegalArgumentException iae) {
				LOGGER.error(Logger.EVENT_FAILURE, "Exception creating an AttendeeStatus from '" + 
							LoggingUtils.logSanitize(attendeeStatusStr) + "'", iae);
			}

			try {
				if(attendeeTypeStr != null){
					AttendeeType attendeeType = AttendeeType.fromString(attendeeTypeStr);
					attendee.setAttendeeType(attendeeType);
				}
			} catch (IllegalArgumentException iae) {
				LOGGER.error(Logger.EVENT_FAILURE, "Exception creating an AttendeeType from '" + LoggingUtils.logSanitize(attendeeTypeStr) + "'", iae);
			}

			// The attendee list is created here if the event has none yet, before the first
			// attendee is appended.
			if (event.getAttendees() == null) {
				event.setAttendees(new ArrayList<Attendee>());
			}

			event.getAttendees().add(attendee);

			attributeNode = XmlUtil.getNextSiblingElement(attributeNode);
		}
	}
	
	/**
	 * Tag names of the direct children of an ACTIVITY element that convert understands.
	 */
	private static enum ParentField {
		FIELD, ATTENDEES, ALL_DAY, REMINDER, IS_DELETED, IS_SYNCHRONIZED, TIMEZONE, REMINDER_TIME_PRIOR, SHOW_TIME_AS
	}
	
	/**
	 * Values of the NAME attribute on FIELD children, dispatched by handleCalendarField.
	 */
	private static enum ActivityField {
		ACTIVITY_CODE, ID, SYNCHRONIZATION_ID, DATE_CREATION, START_TIME, END_TIME, LOCATION, SUBJECT, DESCRIPTION, LAST_MODIFIED;
		
	}

	private enum AttendeeField {
		NAME, EMAIL, USERNAME, ATTENDEE_ISUSER, ATTENDANCE_TYPE, ATTENDEE_STATUS;
	}

	/**
	 * Empty ACTIVITIES root under which convertToElement appends one ACTIVITY element per event.
	 */
	@Override
	public Node createRootNode() {
		return XmlUtil.convertStringToNode("<ACTIVITIES/>");
	}

	@Override
	protected void setValuesCreatingNewObject(CalendarEvent object) {
		object.setSynchronized(true);
	}
}
