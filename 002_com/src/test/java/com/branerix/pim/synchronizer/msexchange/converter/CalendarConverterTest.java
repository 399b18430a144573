/*
 * Checks CalendarConverter in both directions. The converter is built with category LN, the
 * converting user's details and a map from attendee address to User. The first test reads a full
 * Exchange calendar item into a CalendarEvent: key, time zone from extended property 0x825E,
 * all-day and reminder flags, free/busy status and attendee list. The second writes a
 * CalendarEvent as a new item and checks the category, UTC meeting zone, text body, attendees by
 * type, reminder and free/busy status.
 */
package com.branerix.pim.synchronizer.msexchange.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Attendee;
import com.branerix.pim.synchronizer.model.AttendeeStatus;
import com.branerix.pim.synchronizer.model.AttendeeType;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.model.ShowEventAsType;
import com.microsoft.schemas.exchange.services._2006.types.BodyType;
import com.microsoft.schemas.exchange.services._2006.types.BodyTypeType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedPropertySetType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.LegacyFreeBusyType;
import com.microsoft.schemas.exchange.services._2006.types.MapiPropertyTypeType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfAttendeesType;
import com.microsoft.schemas.exchange.services._2006.types.PathToExtendedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseTypeType;
import com.microsoft.schemas.exchange.services._2006.types.SingleRecipientType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class CalendarConverterTest {

    /** Property 0x825E as Exchange returns it: TZDEFINITION header (version 2.1, key name) and one rule. */
    private static final String W_EUROPE = "AgE0AAIAFwBXAC4AIABFAHUAcgBvAHAAZQAgAFMAdABhAG4AZABhAHIAZAAgAFQAaQBtAGUAAQACAT4AAgAAAAAAAAAAAAAAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAxP///wAAAADE////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";

    /**
     * Mapped to the first required attendee's address, so the test can check by identity that the
     * converter attaches the mapped User to that attendee.
     */
    private final User bobUser = new User();
    private final CalendarConverter converter = new CalendarConverter("LN", new UserDetails("anna@acme.test"),
            Collections.singletonMap("bob@acme.test", bobUser));

    @Test
    public void exchangeEventConvertsWithTimeZoneFlagsAndAttendees() throws Exception {
        // DatatypeFactory.newInstance declares a checked configuration exception, which is why the
        // test method throws Exception.
        DatatypeFactory dates = DatatypeFactory.newInstance();
        CalendarItemType item = new CalendarItemType();
        item.setUID("uid-1");
        item.setSubject("Review");
        // The Z suffix makes these times UTC, which the start-time assertion relies on.
        item.setStart(dates.newXMLGregorianCalendar("2026-05-04T09:00:00Z"));
        item.setEnd(dates.newXMLGregorianCalendar("2026-05-04T10:00:00Z"));
        item.setIsAllDayEvent(true);
        item.setReminderIsSet(true);
        // The item holds the reminder offset as a string, and the event is expected to turn it
        // into the list [15].
        item.setReminderMinutesBeforeStart("15");
        // OOF is expected to map to OUT_OF_OFFICE on the event.
        item.setLegacyFreeBusyStatus(LegacyFreeBusyType.OOF);
        // The path names the Appointment property set, id 0x825E and type binary. This is how the
        // converter finds the time zone property, whose value it must read as the zone name
        // asserted below.
        PathToExtendedFieldType timeZone = new PathToExtendedFieldType();
        timeZone.setDistinguishedPropertySetId(DistinguishedPropertySetType.APPOINTMENT);
        timeZone.setPropertyId(0x825E);
        timeZone.setPropertyType(MapiPropertyTypeType.BINARY);
        ExtendedPropertyType timeZoneProperty = new ExtendedPropertyType();
        timeZoneProperty.setExtendedFieldURI(timeZone);
        timeZoneProperty.setValue(W_EUROPE);
        item.getExtendedProperty().add(timeZoneProperty);
        SingleRecipientType organizer = new SingleRecipientType();
        organizer.setMailbox(mailbox("Anna", "anna@acme.test"));
        item.setOrganizer(organizer);
        // the organizer listed as required attendee too is not taken twice
        item.setRequiredAttendees(attendees(attendee("Bob", "bob@acme.test", ResponseTypeType.ACCEPT),
                attendee("Anna", "ANNA@acme.test", ResponseTypeType.UNKNOWN)));
        // A room listed as a resource, which should become a RESOURCE attendee.
        item.setResources(attendees(attendee("Room", "room@acme.test", ResponseTypeType.UNKNOWN)));

        CalendarEvent event = converter.convert(item);

        // assertSame requires the event to keep the very item object as its source, not a copy.
        assertSame(item, event.getSourceObject());
        assertEquals("uid-1", event.getKey());
        assertEquals("W. Europe Standard Time", event.getTimeZone());
        // The start time is compared in milliseconds because the event's DateTime may carry a
        // different zone than UTC.
        assertEquals(new DateTime(2026, 5, 4, 9, 0, DateTimeZone.UTC).getMillis(), event.getStartDateTime().getMillis());
        assertTrue(event.isAllDayEvent());
        assertTrue(event.isReminder());
        assertEquals(Arrays.asList(15), event.getReminders());
        assertEquals(ShowEventAsType.OUT_OF_OFFICE, event.getShowEventAs());
        List<Attendee> attendees = event.getAttendees();
        // Three attendees, not four: the organizer's address also listed, in capitals, as a
        // required attendee is expected to be taken only once. The expected order is required
        // attendee, resource, then organizer.
        assertEquals(3, attendees.size());
        assertEquals(AttendeeType.REQUIRED, attendees.get(0).getAttendeeType());
        assertEquals(AttendeeStatus.ACCEPTED, attendees.get(0).getAttendeeStatus());
        assertSame(bobUser, attendees.get(0).getUser());
        // The attendee has a mapped User, yet isUser is expected to be false for that attendee.
        assertFalse(attendees.get(0).isUser());
        assertEquals(AttendeeType.RESOURCE, attendees.get(1).getAttendeeType());
        assertEquals(AttendeeType.MEETING_ORGANIZER, attendees.get(2).getAttendeeType());
        // The organizer's address equals the converter's user address, and the event is expected
        // to report itself as organized by that user.
        assertTrue(event.isOrganizer());
    }

    @Test
    public void calendarEventConvertsToANewItemWithCategoryAndAttendeesByType() {
        CalendarEvent event = new CalendarEvent();
        event.setKey("uid-2");
        event.setSummary("Planning");
        event.setDescription("Agenda");
        // No time zone is set on the event, and the new item is expected to get UTC as its meeting
        // time zone.
        event.setStartDateTime(new DateTime(2026, 6, 1, 13, 0, DateTimeZone.UTC));
        event.setReminder(true);
        event.setReminders(Arrays.asList(30));
        event.setShowEventAs(ShowEventAsType.FREE);
        // Three attendees of different types check how each type is sorted into the item's
        // attendee lists.
        event.setAttendees(Arrays.asList(attendee("Bob", AttendeeType.REQUIRED, AttendeeStatus.TENTATIVE),
                attendee("Carl", AttendeeType.OPTIONAL, AttendeeStatus.NONE),
                attendee("Anna", AttendeeType.MEETING_ORGANIZER, AttendeeStatus.ACCEPTED)));

        // AbstractConverter runs createForNew, the key, convertNew and then sets the categories to
        // LN alone, hence the expected [LN].
        CalendarItemType item = converter.convertGenericToExchangeForNew(event);

        assertEquals("[LN]", item.getCategories().getString().toString());
        assertEquals("uid-2", item.getUID());
        assertEquals("UTC", item.getMeetingTimeZone().getTimeZoneName());
        BodyType body = item.getBody();
        assertEquals(BodyTypeType.TEXT, body.getBodyType());
        assertEquals("Agenda", body.getValue());
        // The event never set an all-day value, yet the item is expected to carry an explicit
        // FALSE rather than null.
        assertEquals(Boolean.FALSE, item.isIsAllDayEvent());
        assertEquals(new DateTime(2026, 6, 1, 13, 0, DateTimeZone.UTC).getMillis(),
                item.getStart().toGregorianCalendar().getTimeInMillis());
        assertEquals("Bob", item.getRequiredAttendees().getAttendee().get(0).getMailbox().getName());
        assertEquals(ResponseTypeType.TENTATIVE, item.getRequiredAttendees().getAttendee().get(0).getResponseType());
        // Only one required attendee is expected, so the organizer entry is not copied into the
        // required list.
        assertEquals(1, item.getRequiredAttendees().getAttendee().size());
        // The optional attendee's status NONE is expected to map to UNKNOWN.
        assertEquals(ResponseTypeType.UNKNOWN, item.getOptionalAttendees().getAttendee().get(0).getResponseType());
        // With no resource attendees, resources stay null rather than becoming an empty list.
        assertNull(item.getResources());
        assertEquals(Boolean.TRUE, item.isReminderIsSet());
        // The reminder list [30] is expected to become the string 30.
        assertEquals("30", item.getReminderMinutesBeforeStart());
        assertEquals(LegacyFreeBusyType.FREE, item.getLegacyFreeBusyStatus());
    }

    private static EmailAddressType mailbox(String name, String address) {
        EmailAddressType mailbox = new EmailAddressType();
        mailbox.setName(name);
        mailbox.setEmailAddress(address);
        return mailbox;
    }

    private static com.microsoft.schemas.exchange.services._2006.types.AttendeeType attendee(String name, String address,
            ResponseTypeType response) {
        com.microsoft.schemas.exchange.services._2006.types.AttendeeType attendee =
                new com.microsoft.schemas.exchange.services._2006.types.AttendeeType();
        attendee.setMailbox(mailbox(name, address));
        attendee.setResponseType(response);
        return attendee;
    }

    /**
     * Copies the given attendees into Exchange's attendee array type, keeping their order.
     */
    private static NonEmptyArrayOfAttendeesType attendees(com.microsoft.schemas.exchange.services._2006.types.AttendeeType... list) {
        NonEmptyArrayOfAttendeesType attendees = new NonEmptyArrayOfAttendeesType();
        attendees.getAttendee().addAll(Arrays.asList(list));
        return attendees;
    }

    /**
     * The address is the lower-cased name at the test domain, so each attendee's address follows
     * from its name.
     */
    private static Attendee attendee(String name, AttendeeType type, AttendeeStatus status) {
        Attendee attendee = new Attendee();
        attendee.setName(name);
        attendee.setEmailAddress(name.toLowerCase() + "@acme.test");
        attendee.setAttendeeType(type);
        attendee.setAttendeeStatus(status);
        return attendee;
    }
}
