/*
 * Checks that NotificationService turns an ACTIVITIES string into a CalendarEvent and pushes it to
 * the notifier registered in NotificationRegistry for an attendee's LN username. Registrations are
 * static, so they are emptied after each test. The second test expects
 * DataIntegritySynchronizationException for an activity without attendees and for one with a field
 * the schema does not allow.
 */
package com.branerix.pim.synchronizer.erpln.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IPushNotifier;
import com.branerix.pim.synchronizer.model.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class NotificationServiceTest {

    /**
     * There are three attendees. Bob is the organizer with an empty USERNAME, and Anna and Carl
     * have usernames. Only anna gets a notifier in the first test.
     */
    private static final String ACTIVITY = "<ACTIVITIES><ACTIVITY><FIELD NAME=\"SYNCHRONIZATION_ID\">ev-9</FIELD>"
            + "<FIELD NAME=\"SUBJECT\">Call</FIELD><ATTENDEES>"
            + "<ATTENDEE><NAME>Bob</NAME><ATTENDANCE_TYPE>ORGANIZER</ATTENDANCE_TYPE><USERNAME/></ATTENDEE>"
            + "<ATTENDEE><NAME>Anna</NAME><ATTENDANCE_TYPE>REQUIRED</ATTENDANCE_TYPE><USERNAME>anna</USERNAME></ATTENDEE>"
            + "<ATTENDEE><NAME>Carl</NAME><ATTENDANCE_TYPE>REQUIRED</ATTENDANCE_TYPE><USERNAME>carl</USERNAME></ATTENDEE>"
            + "</ATTENDEES></ACTIVITY></ACTIVITIES>";

    @After
    public void emptyRegistry() {
        // The registry is static. Without this cleanup, a notifier from one test would still
        // receive events in the next.
        NotificationRegistry.emptyRegistry();
    }

    @Test
    public void notificationSynchronizesTheActivityForEachRegisteredLnUser() throws Exception {
        final List<CalendarEvent> synchronizedEvents = new ArrayList<CalendarEvent>();
        // Registers a supplier of a notifier that collects each synchronized event into the list.
        NotificationRegistry.addToRegistry("anna", () -> new IPushNotifier<CalendarEvent>() {
            @Override
            public void synchronize(CalendarEvent object) {
                synchronizedEvents.add(object);
            }

            @Override
            public void close() {
            }
        });

        new NotificationService().sendCalendarEventNotification(ACTIVITY);

        // Exactly one event arrives even though two attendees have usernames, because carl has no
        // registered notifier.
        assertEquals(1, synchronizedEvents.size());
        assertEquals("ev-9", synchronizedEvents.get(0).getKey());
        // Index 1 is Anna, whose username is registered, and she is marked as a user.
        assertEquals(true, synchronizedEvents.get(0).getAttendees().get(1).isUser());
    }

    @Test
    public void activityWithoutAttendeesOrNotMatchingTheSchemaIsRejected() throws Exception {
        // The first activity has no ATTENDEES and the second has an unknown COLOUR field. Both
        // must be rejected with DataIntegritySynchronizationException.
        for (String xml : new String[] {
                "<ACTIVITIES><ACTIVITY><FIELD NAME=\"SUBJECT\">Call</FIELD></ACTIVITY></ACTIVITIES>",
                "<ACTIVITIES><ACTIVITY><FIELD NAME=\"COLOUR\">red</FIELD></ACTIVITY></ACTIVITIES>" }) {
            try {
                new NotificationService().sendCalendarEventNotification(xml);
                fail("accepted " + xml);
            } catch (DataIntegritySynchronizationException expected) {
                // rejected
            }
        }
    }
}
