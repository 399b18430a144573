/*
 * Tests CalendarConverter on LN ACTIVITY XML. One test converts an activity to a CalendarEvent and
 * back, expecting output identical to the input and valid against the ACTIVITIES schema. The other
 * checks how a deleted activity changes the first attendee's status, depending on whether that
 * attendee is the organizer. Both build their input from the shared activity template.
 */
package com.branerix.pim.synchronizer.erpln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.model.AttendeeStatus;
import com.branerix.pim.synchronizer.model.AttendeeType;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.model.ShowEventAsType;

import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CalendarConverterTest {

    /**
     * Builds the same ACTIVITY each time, with dates in the UTC "Z" form. Only IS_DELETED and the
     * first attendee's ATTENDANCE_TYPE vary. The first attendee is LN user "anna"; the second is
     * no user and has an empty USERNAME.
     */
    static String activity(String deleted, String userType) {
        return "<ACTIVITY><FIELD NAME=\"SYNCHRONIZATION_ID\">ev-1</FIELD>"
                + "<FIELD NAME=\"DATE_CREATION\">2026-01-01T08:00:00Z</FIELD>"
                + "<FIELD NAME=\"START_TIME\">2026-01-05T09:00:00Z</FIELD><FIELD NAME=\"END_TIME\">2026-01-05T10:00:00Z</FIELD>"
                + "<FIELD NAME=\"LOCATION\">Room 1</FIELD><FIELD NAME=\"SUBJECT\">Review</FIELD>"
                + "<FIELD NAME=\"DESCRIPTION\">Quarterly review</FIELD><FIELD NAME=\"LAST_MODIFIED\">2026-01-02T07:00:00Z</FIELD>"
                + "<ALL_DAY>false</ALL_DAY><REMINDER>true</REMINDER><IS_DELETED>" + deleted + "</IS_DELETED>"
                + "<IS_SYNCHRONIZED>true</IS_SYNCHRONIZED><TIMEZONE>Europe/Amsterdam</TIMEZONE>"
                + "<REMINDER_TIME_PRIOR>15</REMINDER_TIME_PRIOR><SHOW_TIME_AS>BUSY</SHOW_TIME_AS><ATTENDEES>"
                + "<ATTENDEE><NAME>Anna</NAME><EMAIL>anna@acme.test</EMAIL><ATTENDEE_STATUS>ACCEPTED</ATTENDEE_STATUS>"
                + "<ATTENDANCE_TYPE>" + userType + "</ATTENDANCE_TYPE><ATTENDEE_ISUSER>true</ATTENDEE_ISUSER>"
                + "<USERNAME>anna</USERNAME></ATTENDEE>"
                + "<ATTENDEE><NAME>Bob</NAME><EMAIL>bob@acme.test</EMAIL><ATTENDEE_STATUS>TENTATIVE</ATTENDEE_STATUS>"
                + "<ATTENDANCE_TYPE>OPTIONAL</ATTENDANCE_TYPE><ATTENDEE_ISUSER>false</ATTENDEE_ISUSER><USERNAME/></ATTENDEE>"
                + "</ATTENDEES></ACTIVITY>";
    }

    @Test
    public void lnActivityConvertsToEventAndBackUnchanged() throws Exception {
        User anna = new User();
        // The map links LN user names to User objects; the first attendee's USERNAME "anna" must
        // resolve to this very instance, which assertSame checks below.
        CalendarConverter converter = new CalendarConverter(Collections.singletonMap("anna", anna));
        // The ACTIVITY is wrapped in ACTIVITIES so the whole input can be compared with the
        // document built under createRootNode.
        Element activities = (Element) XmlUtil.convertStringToNode("<ACTIVITIES>" + activity("false", "ORGANIZER") + "</ACTIVITIES>");

        CalendarEvent event = converter.convert((Element) activities.getFirstChild());
        assertEquals("ev-1", event.getKey());
        // Comparing millis checks the instant 2026-01-05T09:00:00Z, whatever zone the event's
        // DateTime carries.
        assertEquals(new DateTime(2026, 1, 5, 9, 0, DateTimeZone.UTC).getMillis(), event.getStartDateTime().getMillis());
        assertEquals(ShowEventAsType.BUSY, event.getShowEventAs());
        // The user attendee's ORGANIZER attendance type makes the event one the user organizes;
        // with REQUIRED in the next test it does not.
        assertTrue(event.isOrganizer());
        assertSame(anna, event.getAttendees().get(0).getUser());
        assertEquals(AttendeeType.OPTIONAL, event.getAttendees().get(1).getAttendeeType());

        Node root = converter.createRootNode();
        // convertGenericToElementForNew runs setValuesCreatingNewObject first. The exact match
        // below means no field is lost or altered for this input.
        converter.convertGenericToElementForNew(root, event);
        assertEquals(new DomSerializer(activities).toString(), new DomSerializer(root).toString());
        // Besides matching the input, the rebuilt document must satisfy activities.xsd.
        XmlValidators.createCalendarEventsValidator().validate((Element) root);
    }

    @Test
    public void deletedMeetingOfAnotherOrganizerIsDeclinedByTheUser() {
        // With an empty user map, the conversion is expected to succeed without finding any User.
        CalendarConverter converter = new CalendarConverter(Collections.<String, User>emptyMap());

        // convert takes a bare ACTIVITY element; no ACTIVITIES wrapper is needed.
        CalendarEvent event = converter.convert((Element) XmlUtil.convertStringToNode(activity("true", "REQUIRED")));
        assertFalse(event.isOrganizer());
        // Deleted, and the user is only REQUIRED: the XML's ACCEPTED becomes DECLINED. The
        // non-user Bob keeps TENTATIVE.
        assertEquals(AttendeeStatus.DECLINED, event.getAttendees().get(0).getAttendeeStatus());
        assertEquals(AttendeeStatus.TENTATIVE, event.getAttendees().get(1).getAttendeeStatus());

        // The same deleted activity, but the user is the organizer, so the status stays ACCEPTED.
        CalendarEvent organized = converter.convert((Element) XmlUtil.convertStringToNode(activity("true", "ORGANIZER")));
        assertEquals(AttendeeStatus.ACCEPTED, organized.getAttendees().get(0).getAttendeeStatus());
    }
}
