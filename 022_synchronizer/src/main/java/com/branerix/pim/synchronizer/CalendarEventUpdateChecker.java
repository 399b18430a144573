/*
 * Decides whether a changed calendar event differs from the stored one in any field that should
 * trigger an update. shouldUpdate folds all field checks into one EqualsBuilder result and returns
 * its negation, so true means "something changed". Some fields get their own helpers: start and
 * end times, description, attendees and reminders. When debug logging is on, logEqualsChecker
 * first logs a per-field equality report, calling the same helpers with logging turned on.
 * Instances keep no state besides the static logger, so one checker can be reused for any number
 * of comparisons.
 */
package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.model.Attendee;
import com.branerix.pim.synchronizer.model.CalendarEvent;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * The Class CalendarEventUpdateChecker.
 */
public class CalendarEventUpdateChecker implements IUpdateChecker<CalendarEvent> {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = ESAPI.getLogger(CalendarEventUpdateChecker.class);

    /*
     * (non-Javadoc)
     * @see com.branerix.pim.synchronizer.IUpdateChecker#shouldUpdate(com.branerix.pim.synchronizer.ISynchronizable,
     * com.branerix.pim.synchronizer.ISynchronizable)
     */
    @Override
    public boolean shouldUpdate(final CalendarEvent updated, final CalendarEvent original) {
        // The report calls every helper a second time, so this extra work only happens when debug
        // logging is enabled.
        if (LOGGER.isDebugEnabled() && updated != null && original != null) {
            logEqualsChecker(updated, original);
        }
        // Both events must be non-null, because every getter below is called on both. Helper
        // results are compared against fixed expected values, so a changed description, attendee
        // list or reminder list breaks equality. EqualsBuilder stops comparing once it finds a
        // difference, but each helper is still evaluated as an argument. On the plain fields, two
        // nulls count as equal.
        final boolean isEqual = new EqualsBuilder()
                .append(isEqualDateTime(updated.getStartDateTime(), original.getStartDateTime()), true)
                .append(isEqualDateTime(updated.getEndDateTime(), original.getEndDateTime()), true)
                .append(updated.getKey(), original.getKey())
                .append(updated.getSummary(), original.getSummary())
                .append(isDescriptionChanged(updated, original, false), false)
                .append(updated.isAllDayEvent(), original.isAllDayEvent())
                .append(updated.getLocation(), original.getLocation())
                .append(updated.getShowEventAs(), original.getShowEventAs())
                .append(isAttendeesChanged(updated, original, false), false)
                .append(isRemindersChanged(updated, original), false)
                .append(updated.getTimeZone(), original.getTimeZone())
                .isEquals();
        // The result is inverted, so equal events give false and need no update.
        return !isEqual;
    }

    /**
     * Checks if is description changed.
     * @param updated - the updated CalendarEvent
     * @param original - the original CalendarEvent
     * @param doLog - indicates whether logging is allowed
     * @return boolean True if the descriptions differ line by line<br>False if they are equal or either is null.
     */
    private boolean isDescriptionChanged(final CalendarEvent updated, final CalendarEvent original, final boolean doLog) {
        // Stays true when either description is null, so null versus any text counts as unchanged.
        boolean isEqual = true;
        if (updated.getDescription() != null && original.getDescription() != null) {
            // Comparing by readLine output means a "\r\n" versus "\n" line ending never counts as
            // a change, and one trailing line break is ignored: "a\n" and "a" both give the list
            // ["a"].
            final BufferedReader updatedBuffered = new BufferedReader(new StringReader(updated.getDescription()));
            final BufferedReader originalBuffered = new BufferedReader(new StringReader(original.getDescription()));
            try {
                List<String> updatesLines = new ArrayList<String>();
                String updatedLine = null;
                while ((updatedLine = updatedBuffered.readLine()) != null) {
                    updatesLines.add(updatedLine);
                }
                List<String> originalLines = new ArrayList<String>();
                String originalLine = null;
                while ((originalLine = originalBuffered.readLine()) != null) {
                    originalLines.add(originalLine);
                }
                if (updatesLines.size() == originalLines.size()) {
                    for (int i = 0; i < updatesLines.size(); i++) {
                        if (!updatesLines.get(i).equals(originalLines.get(i))) {
                            if (doLog && LOGGER.isDebugEnabled()) {
                                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Line [" + i + "] is different...");
                            }
                            isEqual = false;
                            break;
                        }
                    }
                } else {
                    isEqual = false;
                }
            } catch (final IOException e) {
                // If reading fails, isEqual keeps the value it had at that point and is not forced
                // either way.
                LOGGER.error(Logger.EVENT_FAILURE, "Exception reading lines", e);
            } finally {
                // Both readers are closed whatever happens while reading.
                closeQuietly(updatedBuffered);
                closeQuietly(originalBuffered);
            }
            // The trimmed descriptions and their lengths are logged whether or not they matched,
            // but only when a caller asked for logging.
            if (doLog && LOGGER.isDebugEnabled()) {
                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Description updated: (" + updated.getDescription().trim().length() + ") "
                        + updated.getDescription().trim());
                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Description original: (" + original.getDescription().trim().length() + ") "
                        + original.getDescription().trim());
            }
        }
        return !isEqual;
    }

    /**
     * Close quietly.
     * @param resource the resource
     */
    private static void closeQuietly(final Closeable resource) {
        // Errors on close are swallowed, so cleanup inside a finally block cannot replace the
        // comparison's outcome with an exception.
        try {
            resource.close();
        } catch (final IOException ignore) {
        }
    }

    /**
     * Checks if is equal date time.
     * @param dateTime1 the date time1
     * @param dateTime2 the date time2
     * @return true, if is equal date time
     */
    private boolean isEqualDateTime(final DateTime dateTime1, final DateTime dateTime2) {
        // Two times are equal only if they mark the same instant and use the same zone. For
        // example, 10:00 UTC and 11:00 at +01:00 are the same instant but count as a change. Two
        // nulls are equal through the reference check; exactly one null is not equal.
        return (dateTime1 == dateTime2)
                || ((dateTime1 != null)
                        && (dateTime2 != null)
                        && (dateTime1.getZone().equals(dateTime2.getZone())) && dateTime1.isEqual(dateTime2));
    }

    /**
     * Checks if is reminders changed.
     * @param updated - the updated CalendarEvent
     * @param original - the original CalendarEvent
     * @return boolean True if the reminders differ<br>False if they are equal.
     */
    private boolean isRemindersChanged(final CalendarEvent updated, final CalendarEvent original) {
        boolean isEqual = true;
        // The reminder flags must match first. If both are false, the reminder lists are never
        // looked at.
        if (updated.isReminder() == original.isReminder()) {
            if (updated.isReminder() && original.isReminder()) {
                // A null list is treated as size 0, so null and an empty list are equal.
                int sizeUpdated = 0;
                int sizeOriginal = 0;
                final List<Integer> remindersUpdated = updated.getReminders();
                final List<Integer> remindersOriginal = original.getReminders();
                if (remindersUpdated != null) {
                    sizeUpdated = remindersUpdated.size();
                }
                if (remindersOriginal != null) {
                    sizeOriginal = remindersOriginal.size();
                }
                if (sizeUpdated == sizeOriginal) {
                    // Reminders are compared by position, so [10, 5] against [5, 10] counts as
                    // changed. When the sizes are equal and above zero, both lists are non-null.
                    for (int i = 0; i < sizeUpdated && i < sizeOriginal;
                            i++) {
                        if (!remindersUpdated.get(i).equals(remindersOriginal.get(i))) {
                            isEqual = false;
                            break;
                        }
                    }
                } else {
                    isEqual = false;
                }
            }
        } else {
            isEqual = false;
        }
        return !isEqual;
    }

    /**
     * Checks if is attendees changed.
     * @param updated - the updated CalendarEvent
     * @param original - the original CalendarEvent
     * @param doLog - indicates whether logging is allowed
     * @return boolean True if the attendees differ<br>False if they are equal.
     */
    private boolean isAttendeesChanged(
            final CalendarEvent updated, final CalendarEvent original, final boolean doLog) {
        boolean isEqual = true;
        // Null attendee lists count as size 0, so null and an empty list are equal.
        int sizeUpdated = 0;
        int sizeOriginal = 0;
        if (updated.getAttendees() != null) {
            sizeUpdated = updated.getAttendees().size();
        }
        if (original.getAttendees() != null) {
            sizeOriginal = original.getAttendees().size();
        }
        if (sizeUpdated == sizeOriginal) {
            // Each original attendee is looked up in the updated list by email address, so
            // reordering attendees is not a change.
            for (int i = 0; i < sizeOriginal; i++) {
                Attendee correspondingAttendee = null;
                final String emailAddress = original.getAttendees().get(i).getEmailAddress();
                for (int j = 0; j < sizeUpdated; j++) {
                    // The first updated attendee with the same email address is used.
                    if (emailAddress.equals(updated.getAttendees().get(j).getEmailAddress())) {
                        correspondingAttendee = updated.getAttendees().get(j);
                        break;
                    }
                }
                // A missing counterpart makes the lists unequal. Once isEqual is false it stays
                // false.
                isEqual = correspondingAttendee == null ? false : isEqual
                        && isEqualAttendee(correspondingAttendee, original.getAttendees().get(i));
                if (doLog && LOGGER.isDebugEnabled() && correspondingAttendee != null) {
                    LOGGER.debug(Logger.EVENT_UNSPECIFIED, "isEqualAttendee for " + correspondingAttendee.getEmailAddress() + ": " + isEqual);
                }
                // Stops at the first attendee that differs. Only attendees already checked appear
                // in the debug output.
                if (!isEqual) {
                    break;
                }
            }
        } else {
            isEqual = false;
        }
        return !isEqual;
    }

    /**
     * Checks if is equal attendee.
     * @param updatedAttendee the updated attendee
     * @param originalAttendee the original attendee
     * @return true, if is equal attendee
     */
    private boolean isEqualAttendee(final Attendee updatedAttendee, final Attendee originalAttendee) {
        // Two nulls are equal. Otherwise status, type, email, name and the user flag must all
        // match.
        return ((updatedAttendee == null) && (originalAttendee == null))
                || ((updatedAttendee != null) && (originalAttendee != null)
                && new EqualsBuilder()
                .append(updatedAttendee.getAttendeeStatus(), originalAttendee.getAttendeeStatus())
                .append(updatedAttendee.getAttendeeType(), originalAttendee.getAttendeeType())
                .append(updatedAttendee.getEmailAddress(), originalAttendee.getEmailAddress())
                .append(updatedAttendee.getName(), originalAttendee.getName())
                .append(updatedAttendee.isUser(), originalAttendee.isUser())
                .isEquals());
    }

    /**
     * Log equals checker.
     * @param updated the updated
     * @param original the original
     */
    private void logEqualsChecker(final CalendarEvent updated, final CalendarEvent original) {
        // In this debug report, showEventAs, key, summary, location and time zone are logged as
        // equal only when both values are non-null. Two nulls therefore log false here, even
        // though shouldUpdate treats them as equal.
        boolean showEventAs = false;
        boolean allDayEvent = false;
        if (updated.getShowEventAs() != null && original.getShowEventAs() != null) {
            if (updated.getShowEventAs().equals(original.getShowEventAs())) {
                showEventAs = true;
            }
        }
        if (updated.isAllDayEvent() == original.isAllDayEvent()) {
            allDayEvent = true;
        }
        final boolean key = updated.getKey() != null && original.getKey() != null && updated.getKey().equals(original.getKey());
        final boolean summary = updated.getSummary() != null && original.getSummary() != null
                && updated.getSummary().equals(original.getSummary());
        final boolean location = updated.getLocation() != null && original.getLocation() != null
                && updated.getLocation().equals(original.getLocation());
        final boolean timeZone = updated.getTimeZone() != null && original.getTimeZone() != null
                && updated.getTimeZone().equals(original.getTimeZone());
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals StartDateTime: "
                + isEqualDateTime(updated.getStartDateTime(), original.getStartDateTime()));
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals EndDateTime: "
                + isEqualDateTime(updated.getEndDateTime(), original.getEndDateTime()));
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Key: " + key);
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Summary: " + summary);
        // Passing true for doLog also logs the index of the first differing line and both trimmed
        // descriptions.
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Description: " + !isDescriptionChanged(updated, original, true));
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals AllDayEvent: " + allDayEvent);
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Location: " + location);
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals ShowEventAs: " + showEventAs);
        // With doLog true, each matched attendee's running result is logged as well.
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Attendees: " + !isAttendeesChanged(updated, original, true));
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Reminders: " + !isRemindersChanged(updated, original));
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals TimeZone: " + timeZone);
    }
}
