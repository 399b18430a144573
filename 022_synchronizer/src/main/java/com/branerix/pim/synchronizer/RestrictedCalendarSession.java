/*
 * Guards a calendar session so that create, update and delete of events organized by someone other
 * than the user are skipped. A skipped create or update returns null instead of a date, and a
 * skipped delete does nothing; updateKey, rollback and close go straight through.
 */
package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.model.Attendee;
import com.branerix.pim.synchronizer.model.AttendeeType;
import com.branerix.pim.synchronizer.model.CalendarEvent;

import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * {@link ISession} which does not create, update or delete calendar events which are organized by
 * another user (ie. meetings).
 * 
 * 
 */
public class RestrictedCalendarSession extends SessionDecorator<CalendarEvent, ISession<CalendarEvent>> {
    private static final Logger LOGGER = ESAPI.getLogger(RestrictedCalendarSession.class);

    /**
     * Constructor - initialises the decorated {@link ISession}
     * 
     * @param session
     *            {@link ISession} to decorate
     */
    public RestrictedCalendarSession(ISession<CalendarEvent> session) {
        super(session);
    }

    @Override
    public DateTime create(CalendarEvent object) throws Exception {
        return shouldProceed(object) ? super.create(object) : null;
    }

    @Override
    public DateTime update(CalendarEvent updated, CalendarEvent original) throws Exception {
        // Only the updated event is checked; the original is passed on without inspection.
        boolean shouldProceed = shouldProceed(updated);
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "update; proceed=" + shouldProceed);
        return shouldProceed ? super.update(updated, original) : null;
    }

    @Override
    public void delete(CalendarEvent deleted) throws Exception {
        boolean shouldProceed = shouldProceed(deleted);
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "delete; proceed=" + shouldProceed);
        if (shouldProceed) {
            super.delete(deleted);
        }
    }

    /**
     * Returns false as soon as one attendee is a meeting organizer, is not the user, and has a
     * user set; an organizer with a null user does not block. Example: an organizer with isUser
     * false and a non-null getUser gives false, while an event with no attendees proceeds.
     */
    private boolean shouldProceed(CalendarEvent object) {
        for (Attendee attendee : object.getAttendees()) {
            if (attendee.getAttendeeType() == AttendeeType.MEETING_ORGANIZER && !attendee.isUser()) {
                if (attendee.getUser() != null) {
                    return false;
                }
            }
        }
        return true;
    }
}
