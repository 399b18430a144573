/*
 * Translates calendar items both ways between the Exchange web service types and the PIM
 * CalendarEvent model. convert reads an Exchange item into an event: the time zone from an
 * extended property, the body as plain text, the dates, one reminder, the free/busy status and the
 * attendees, with the organizer added last as a MEETING_ORGANIZER entry. convertNew, and
 * convertUpdate through it, write an event back onto an Exchange item. They sort attendees into
 * required, optional and resource lists and leave the organizer out. Static enum maps translate
 * free/busy and response statuses in both directions, and a case-insensitive user map links
 * attendee addresses to configured users.
 */
package com.branerix.pim.synchronizer.msexchange.converter;

import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Attendee;
import com.branerix.pim.synchronizer.model.AttendeeStatus;
import com.branerix.pim.synchronizer.model.AttendeeType;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.model.ShowEventAsType;
import com.branerix.pim.synchronizer.msexchange.ExchangeTimeZoneDefinition;
import com.branerix.pim.synchronizer.utils.HtmlToText;
import com.branerix.pim.synchronizer.utils.MapUtils;
import com.microsoft.schemas.exchange.services._2006.types.BodyType;
import com.microsoft.schemas.exchange.services._2006.types.BodyTypeType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.LegacyFreeBusyType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfAttendeesType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseTypeType;
import com.microsoft.schemas.exchange.services._2006.types.SingleRecipientType;
import com.microsoft.schemas.exchange.services._2006.types.TimeZoneType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Converter for CalendarEvents
 *
 */
public class CalendarConverter extends AbstractConverter<CalendarItemType, CalendarEvent> {

	/**
	 * Logger
	 */
	private static final Logger LOGGER = ESAPI.getLogger(CalendarConverter.class);

	/**
	 * Fall back TimeZone in case there is no TZ extended field set.
	 */
	private static final String DEFAULT_TIME_ZONE = "UTC";

	/**
	 * Extended field ID for TimeZone
	 */
	private static final int TIMEZONE_EXTENDED_FIELD = 0x825e;

	/**
	 * Mapping for ShowEventAs to Legacy Free busy status.
	 */
	private static final Map<ShowEventAsType, LegacyFreeBusyType> SHOWEVENTAS_KEY_MAPPING = new EnumMap<>(
			ShowEventAsType.class);

	static {
		// Four show-as values are mapped here; in convertNew a show-as value without an entry
		// gives a null free/busy status.
		SHOWEVENTAS_KEY_MAPPING.put(ShowEventAsType.BUSY, LegacyFreeBusyType.BUSY);
		SHOWEVENTAS_KEY_MAPPING.put(ShowEventAsType.FREE, LegacyFreeBusyType.FREE);
		SHOWEVENTAS_KEY_MAPPING.put(ShowEventAsType.OUT_OF_OFFICE, LegacyFreeBusyType.OOF);
		SHOWEVENTAS_KEY_MAPPING.put(ShowEventAsType.TENTATIVE, LegacyFreeBusyType.TENTATIVE);
	}

	/**
	 * Static initializers run in textual order, so the forward map above is already filled when
	 * this one is built. In convert, a free/busy status with no entry here gives a null show-as.
	 */
	private static final Map<LegacyFreeBusyType, ShowEventAsType> REVERSE_SHOWEVENTAS_KEY_MAPPING = MapUtils
			.reverseEnumMap(SHOWEVENTAS_KEY_MAPPING, LegacyFreeBusyType.class);

	/**
	 * Mapping for AttendeeStatus from PIM to response type.
	 */
	private static final Map<AttendeeStatus, ResponseTypeType> RESPONSETYPE_KEY_MAPPING = new EnumMap<>(
			AttendeeStatus.class);

	static {
		// NONE maps to UNKNOWN, so a PIM attendee who has not answered is written to Exchange with
		// an unknown response.
		RESPONSETYPE_KEY_MAPPING.put(AttendeeStatus.ACCEPTED, ResponseTypeType.ACCEPT);
		RESPONSETYPE_KEY_MAPPING.put(AttendeeStatus.DECLINED, ResponseTypeType.DECLINE);
		RESPONSETYPE_KEY_MAPPING.put(AttendeeStatus.TENTATIVE, ResponseTypeType.TENTATIVE);
		RESPONSETYPE_KEY_MAPPING.put(AttendeeStatus.NONE, ResponseTypeType.UNKNOWN);
	}

	/**
	 * Built after the block above for the same ordering reason; in convertAttendee, a response
	 * type with no entry here gives the attendee a null status.
	 */
	private static final Map<ResponseTypeType, AttendeeStatus> REVERSE_RESPONSETYPE_KEY_MAPPING = MapUtils
			.reverseEnumMap(RESPONSETYPE_KEY_MAPPING, ResponseTypeType.class);

	/**
	 * Shared by convertNew for start and end times; only its GregorianCalendar overload is called,
	 * which is the one DatatypeFactoryImpl supports.
	 */
	private static final DatatypeFactory DATATYPE_FACTORY = new DatatypeFactoryImpl();

	/**
	 * Maps e-mail addresses (case-insensitive) to users.
	 */
	private final Map<String, User> usernameToUsersMapping;

	/**
	 * Its username is compared with attendee and organizer e-mail addresses to set the isUser
	 * flag.
	 */
	private final UserDetails userDetails;

	/**
	 * Constructor.
	 *
	 * @param synchronizationCategory
	 *            the synchronization category.
	 * @param userDetails
	 *            the details of the synchronized user.
	 * @param usernameToUsersMapping
	 *            Used to look up the user of an attendee. Map key is the e-mail address.
	 */
	public CalendarConverter(final String synchronizationCategory, final UserDetails userDetails, final Map<String, User> usernameToUsersMapping) {
		super(synchronizationCategory);
		this.userDetails = userDetails;
		// The copy uses a case-insensitive comparator, so an address stored in lower case is found
		// by the same address in mixed case. Keys that differ only in case collapse into one
		// entry, and the value put last wins.
		this.usernameToUsersMapping = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		this.usernameToUsersMapping.putAll(usernameToUsersMapping);
	}

	/**
	 * Fills a CalendarEvent from an Exchange item. Time zone, all-day flag, show-as and attendees
	 * are always set, while a null body, start, end, creation time, reminder flag or reminder
	 * minutes leaves the event's current value.
	 */
	@Override
	public void convert(final CalendarItemType item, final CalendarEvent object) {
		// Debug logging
		if (LOGGER.isDebugEnabled()) {
			// Dumps each extended property's id, tag, type and value; the strings are built only
			// when debug logging is on.
			int sizeExtendedProperty = item.getExtendedProperty().size();
			if (sizeExtendedProperty > 0) {
				for (int i = 0; i < sizeExtendedProperty; i++) {
					LOGGER.debug(Logger.EVENT_UNSPECIFIED,
							"ExtendedProperty [id=" + item.getExtendedProperty().get(i).getExtendedFieldURI().getPropertyId() + "][tag="
							+ item.getExtendedProperty().get(i).getExtendedFieldURI().getPropertyTag() + "][type="
							+ item.getExtendedProperty().get(i).getExtendedFieldURI().getPropertyType().value() + "]: "
							+ item.getExtendedProperty().get(i).getValue());
				}
			}
		}

		// UTC is set first so the event still has a zone when no property carries the time zone id
		// or decoding fails. When several properties match, the last one decoded without error
		// wins.
		object.setTimeZone(DEFAULT_TIME_ZONE);

		if (item.getExtendedProperty() != null) {
			List<ExtendedPropertyType> extendedProperties = item.getExtendedProperty();
			for (ExtendedPropertyType extendedProperty : extendedProperties) {
				// Search for the presence of the extended field with ID TIMEZONE_EXTENDED_FIELD
				if (extendedProperty.getExtendedFieldURI().getPropertyId() != null
						&& TIMEZONE_EXTENDED_FIELD == extendedProperty.getExtendedFieldURI().getPropertyId().intValue()) {
					// Properties with a null id are skipped by the check above; a decoding failure
					// is logged and the loop goes on, keeping the zone set so far.
					try {
						String timeZone = extendedProperty.getValue();
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(Logger.EVENT_UNSPECIFIED, "TIMEZONE = " + timeZone);
						}
						object.setTimeZone(ExchangeTimeZoneDefinition.getTimeZone(timeZone));
					} catch (UnsupportedEncodingException e) {
						LOGGER.error(Logger.EVENT_FAILURE, "Exception decoding TimeZone from Extended Property", e);
					}
				}
			}
		}

		object.setSummary(item.getSubject());

		// Convert HTML bodies to plain text
		BodyType body = item.getBody();
		if (body != null) {
			String description = body.getValue();
			// Only values that begin exactly with "<html>" (case-sensitive, no leading whitespace)
			// go through the HTML-to-text conversion; others are stored as they are, and a null
			// value stays null.
			description = description == null ? null : description.startsWith("<html>")
					? HtmlToText.htmlToPlainText(description) : description;
			object.setDescription(description);
		}

		Boolean allDay = item.isIsAllDayEvent();
		// A missing all-day flag counts as false.
		object.setAllDayEvent(allDay == null ? false : allDay);
		object.setLocation(item.getLocation());

		XMLGregorianCalendar start = item.getStart();
		if (start != null) {
			// Start, end and creation times are copied only when present, so a missing one keeps
			// the event's existing value.
			object.setStartDateTime(new DateTime(start.toGregorianCalendar()));
		}

		XMLGregorianCalendar end = item.getEnd();
		if (end != null) {
			object.setEndDateTime(new DateTime(end.toGregorianCalendar()));
		}

		XMLGregorianCalendar created = item.getDateTimeCreated();
		if (created != null) {
			object.setCreationTime(new DateTime(created.toGregorianCalendar()));
		}

		// The reminder flag is copied only when Exchange sends one.
		if (item.isReminderIsSet() != null) {
			object.setReminder(item.isReminderIsSet());
		}

		// Only a single reminder is kept
		if (item.getReminderMinutesBeforeStart() != null) {
			// A fresh list is built on each call, so the event always gets exactly one reminder.
			// The minutes arrive as a string and are parsed, e.g. "15" gives [15]; a non-numeric
			// value throws NumberFormatException.
			List<Integer> reminders = new ArrayList<>();
			Integer reminder = Integer.valueOf(item.getReminderMinutesBeforeStart());
			if (reminders.size() >= 1)
				reminders.set(0, reminder);
			else
				reminders.add(reminder);
			object.setReminders(reminders);
		}

		// A missing free/busy status defaults to BUSY.
		if (item.getLegacyFreeBusyStatus() != null)
			object.setShowEventAs(REVERSE_SHOWEVENTAS_KEY_MAPPING.get(item.getLegacyFreeBusyStatus()));
		else
			object.setShowEventAs(ShowEventAsType.BUSY);

		// Attendees are gathered in the order required, optional, resources. Entries whose address
		// matches the organizer's are dropped, so the organizer appears only once, as the entry
		// appended below.
		List<Attendee> attendeeList = new ArrayList<>();
		convertAttendees(object, attendeeList, item.getRequiredAttendees(), item.getOrganizer(), AttendeeType.REQUIRED);
		convertAttendees(object, attendeeList, item.getOptionalAttendees(), item.getOrganizer(), AttendeeType.OPTIONAL);
		convertAttendees(object, attendeeList, item.getResources(), item.getOrganizer(), AttendeeType.RESOURCE);

		object.setAttendees(attendeeList);
		// Null only when the item has no organizer or the organizer has no mailbox.
		final Attendee createOrganizerAttendee = createOrganizerAttendee(item);
		if (null != createOrganizerAttendee) {
			object.getAttendees().add(createOrganizerAttendee);
		}
	}

	/**
	 * True when the synchronized user's username equals the address, ignoring case. False when the
	 * address or userDetails is null.
	 */
	private boolean nameEqualsEmail(final String username) {
		return (username != null && userDetails != null) ? userDetails.getUsername().equalsIgnoreCase(username) : false;
	}

	/**
	 * Builds the organizer entry from the organizer's mailbox name and address. Returns null if
	 * the organizer or its mailbox is absent.
	 */
	private Attendee createOrganizerAttendee(final CalendarItemType item) {
		final SingleRecipientType exchangeOrganizer = item.getOrganizer();
		Attendee attendeeOrganizer = null;
		if (null != exchangeOrganizer && null != exchangeOrganizer.getMailbox()) {
			final String name = exchangeOrganizer.getMailbox().getName();
			final String emailAddress = exchangeOrganizer.getMailbox().getEmailAddress();
			attendeeOrganizer = createOrganizerAttendee(name, emailAddress);
		}
		return attendeeOrganizer;
	}

	/**
	 * A null attendee collection, or one with a null list, adds nothing. Each remaining attendee
	 * is converted with the given type unless it is also the organizer.
	 */
	private void convertAttendees(final CalendarEvent object, final List<Attendee> attendeeList, final NonEmptyArrayOfAttendeesType attendees,
			final SingleRecipientType organizer, final AttendeeType attendeeType) {
		if (attendees != null && attendees.getAttendee() != null) {
			for (com.microsoft.schemas.exchange.services._2006.types.AttendeeType attendee : attendees.getAttendee()) {
				if (!attendeeIsAlsoOrganizer(organizer, attendee)) {
					convertAttendee(object, attendeeList, attendee, attendeeType);
				}
			}
		}
	}

	/**
	 * Matches on e-mail address ignoring case. False if either party, either mailbox or the
	 * organizer's address is null; a null attendee address never matches.
	 */
	private boolean attendeeIsAlsoOrganizer(final SingleRecipientType organizer,
			com.microsoft.schemas.exchange.services._2006.types.AttendeeType attendee) {
		if (attendee != null && organizer != null && attendee.getMailbox() != null && organizer.getMailbox() != null
				&& organizer.getMailbox().getEmailAddress() != null
				&& organizer.getMailbox().getEmailAddress().equalsIgnoreCase(attendee.getMailbox().getEmailAddress())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param object
	 *            the target CalendarEvent
	 * @param attendeeList
	 *            the list of attendees from the target CalendarEvent
	 * @param attendee
	 *            the source attendee
	 * @param attendeeType
	 *            the type of the attendee
	 */
	private void convertAttendee(final CalendarEvent object, final List<Attendee> attendeeList,
			com.microsoft.schemas.exchange.services._2006.types.AttendeeType attendee, final AttendeeType attendeeType) {
		Attendee newAttendee = new Attendee();
		// The attendee's mailbox must be non-null here, since its name and address are read
		// without a check.
		newAttendee.setName(attendee.getMailbox().getName());
		final String emailAddress = attendee.getMailbox().getEmailAddress();
		newAttendee.setEmailAddress(emailAddress);
		newAttendee.setAttendeeStatus(REVERSE_RESPONSETYPE_KEY_MAPPING.get(attendee.getResponseType()));
		newAttendee.setAttendeeType(attendeeType);
		newAttendee.setIsUser(nameEqualsEmail(emailAddress));
		// Null addresses skip the lookup because the case-insensitive comparator of the TreeMap
		// cannot take a null key; an address with no entry leaves the user unset.
		if (emailAddress != null) {
			// Look up the user by e-mail address.
			User user = usernameToUsersMapping.get(emailAddress);
			if (user != null) {
				newAttendee.setUser(user);
			}
		}
		attendeeList.add(newAttendee);
	}

	/**
	 * Writes an event onto an Exchange item, for new items and, through convertUpdate, for
	 * existing ones. Time zone, all-day flag, attendee lists and reminder flag are always written;
	 * a null summary, description, location, start, end or show-as leaves the target's current
	 * value.
	 */
	@Override
	public void convertNew(CalendarEvent object, CalendarItemType target) {
		TimeZoneType meetingTimeZone = new TimeZoneType();
		// A null or empty event zone falls back to UTC.
		String timeZoneStr = StringUtils.isNotEmpty(object.getTimeZone()) ? object.getTimeZone() : DEFAULT_TIME_ZONE;
		meetingTimeZone.setTimeZoneName(timeZoneStr);
		target.setMeetingTimeZone(meetingTimeZone);
		if (object.getSummary() != null) {
			target.setSubject(object.getSummary());
		}
		if (object.getDescription() != null) {
			BodyType bodyType = new BodyType();
			bodyType.setValue(object.getDescription());
			// The description is always sent as plain text, matching convert, which turns HTML
			// bodies into text.
			bodyType.setBodyType(BodyTypeType.TEXT);
			target.setBody(bodyType);
		}
		target.setIsAllDayEvent(object.isAllDayEvent());
		if (object.getLocation() != null) {
			target.setLocation(object.getLocation());
		}

		if (object.getStartDateTime() != null) {
			XMLGregorianCalendar startTime = DATATYPE_FACTORY.newXMLGregorianCalendar(object.getStartDateTime().toGregorianCalendar());
			target.setStart(startTime);
		}

		if (object.getEndDateTime() != null) {
			XMLGregorianCalendar endTime = DATATYPE_FACTORY.newXMLGregorianCalendar(object.getEndDateTime().toGregorianCalendar());
			target.setEnd(endTime);
		}

		// Each list is created only when its first attendee arrives, so a category without
		// attendees stays null. All three are set afterwards even when null, so an update clears a
		// category that no longer has members.
		NonEmptyArrayOfAttendeesType requiredAttendees = null;
		NonEmptyArrayOfAttendeesType optionalAttendees = null;
		NonEmptyArrayOfAttendeesType resources = null;

		if (object.getAttendees() != null) {
			for (Attendee attendeeEntry : object.getAttendees()) {
				com.microsoft.schemas.exchange.services._2006.types.AttendeeType attendee = new com.microsoft.schemas.exchange.services._2006.types.AttendeeType();

				EmailAddressType mailbox = new EmailAddressType();
				mailbox.setName(attendeeEntry.getName());
				mailbox.setEmailAddress(attendeeEntry.getEmailAddress());
				attendee.setMailbox(mailbox);

				// A null status, or one with no entry, gives a null response type.
				attendee.setResponseType(RESPONSETYPE_KEY_MAPPING.get(attendeeEntry.getAttendeeStatus()));

				AttendeeType attendeeType = attendeeEntry.getAttendeeType();
				// A null attendee type makes this switch throw NullPointerException.
				switch (attendeeType) {
				case REQUIRED:
					if (requiredAttendees == null)
						requiredAttendees = new NonEmptyArrayOfAttendeesType();
					requiredAttendees.getAttendee().add(attendee);
					break;
				case OPTIONAL:
					if (optionalAttendees == null)
						optionalAttendees = new NonEmptyArrayOfAttendeesType();
					optionalAttendees.getAttendee().add(attendee);
					break;
				case RESOURCE:
					if (resources == null)
						resources = new NonEmptyArrayOfAttendeesType();
					resources.getAttendee().add(attendee);
					break;
				case MEETING_ORGANIZER:
					// The organizer is not written back.
					break;
				default:
					throw new AssertionError("Switch case statement missing for " + attendeeType);
				}

			}
		}

		target.setRequiredAttendees(requiredAttendees);
		target.setOptionalAttendees(optionalAttendees);
		target.setResources(resources);

		// The flag is always written; the minutes below are written only when it is true and at
		// least one reminder exists.
		target.setReminderIsSet(object.isReminder());

		if (object.isReminder() && object.getReminders() != null && !object.getReminders().isEmpty()) {
			// Only the first reminder is sent, as a string, e.g. [10, 30] becomes "10".
			target.setReminderMinutesBeforeStart(object.getReminders().get(0).toString());
		}

		// A null show-as leaves the target's free/busy status unchanged.
		if (object.getShowEventAs() != null) {
			target.setLegacyFreeBusyStatus(SHOWEVENTAS_KEY_MAPPING.get(object.getShowEventAs()));
		}
	}

	/**
	 * The organizer is always marked ACCEPTED. The user lookup is skipped for a null address, for
	 * the same comparator reason as in convertAttendee.
	 */
	private Attendee createOrganizerAttendee(final String name, final String emailAddress) {
		final Attendee organizer = new Attendee();
		organizer.setName(name);
		organizer.setEmailAddress(emailAddress);
		organizer.setAttendeeType(AttendeeType.MEETING_ORGANIZER);
		organizer.setAttendeeStatus(AttendeeStatus.ACCEPTED);
		organizer.setIsUser(nameEqualsEmail(emailAddress));
		organizer.setUser(emailAddress == null ? null : this.usernameToUsersMapping.get(emailAddress));
		return organizer;
	}

	@Override
	protected CalendarEvent create() {
		return new CalendarEvent();
	}

	@Override
	protected CalendarItemType createForNew() {
		return new CalendarItemType();
	}

	@Override
	public void setSourceObject(final CalendarItemType objectFull, final CalendarEvent converted) {
		// Keeps the full Exchange item on the event so that getSourceObject can return it later.
		converted.setSourceObject(objectFull);
	}

	@Override
	protected CalendarItemType getSourceObject(final CalendarEvent converted) {
		// Throws ClassCastException if the event holds a source object of another type.
		return (CalendarItemType) converted.getSourceObject();
	}

	@Override
	protected void convertKeyForNew(final CalendarEvent object, final CalendarItemType target) {
		// The event key becomes the Exchange UID, and convertKey reads it back the other way.
		target.setUID(object.getKey());
	}

	@Override
	protected void convertKey(final CalendarEvent object, final CalendarItemType target) {
		object.setKey(target.getUID());
	}

	@Override
	protected void convertUpdate(final CalendarEvent object, final CalendarItemType target) {
		// Updates reuse the full write of convertNew on the existing target.
		convertNew(object, target);
	}

	@Override
	public String toString() {
		// Only the user details appear in the text.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("user", userDetails).toString();
	}
}
