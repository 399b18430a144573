/*
 * Holds the data of one calendar event as plain mutable properties on top of the shared fields of
 * AbstractObject, and reports itself as needing synchronization in every case. Most members are
 * direct getters and setters with no checks or copying. isOrganizer is the one method that derives
 * a value: it scans the attendee list for an attendee that is the user and has the
 * meeting-organizer type.
 */
package com.branerix.pim.synchronizer.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

public class CalendarEvent extends AbstractObject {
    private DateTime startDateTime;
    private DateTime endDateTime;
    private String summary;
    private String description;
    private boolean allDayEvent;
    private DateTime creationTime;
    private String location;
    /**
     * Starts as an empty list, so isOrganizer and callers can iterate it without a null check.
     * setAttendees stores the caller's own list object, so later changes to that list show through
     * here.
     */
    private List<Attendee> attendees = new ArrayList<Attendee>();
    /**
     * Independent of reminders: setting one never updates the other, so callers keep the flag and
     * the list consistent themselves.
     */
    private boolean isReminding;
    private List<Integer> reminders = new ArrayList<Integer>();
    private ShowEventAsType showEventAs;
    /**
     * Likewise independent of recurrence; a recurrence can be set while this flag is false.
     */
    private boolean isRecurring;
    private Recurrence recurrence;
    private String timeZone;

    public void setStartDateTime(DateTime startTime) {
	this.startDateTime = startTime;
    }

    public DateTime getStartDateTime() {
	return this.startDateTime;
    }

    public void setEndDateTime(DateTime endTime) {
	this.endDateTime = endTime;
    }

    public DateTime getEndDateTime() {
	return this.endDateTime;
    }

    public void setSummary(String summary) {
	this.summary = summary;
    }

    public String getSummary() {
	return this.summary;
    }

    public void setDescription(String descriptionString) {
	this.description = descriptionString;
    }

    public String getDescription() {
	return this.description;
    }

    public void setAllDayEvent(boolean value) {
	this.allDayEvent = value;
    }

    public boolean isAllDayEvent() {
	return allDayEvent;
    }

    public void setCreationTime(DateTime creationTime) {
	this.creationTime = creationTime;
    }

    public DateTime getCreationTime() {
	return creationTime;
    }

    public void setLocation(String locationName) {
	this.location = locationName;
    }

    public String getLocation() {
	return location;
    }

    public void setAttendees(List<Attendee> attendees) {
	this.attendees = attendees;
    }

    public List<Attendee> getAttendees() {
	return attendees;
    }

    public void setReminder(boolean reminder) {
	this.isReminding = reminder;
    }

    public boolean isReminder() {
	return isReminding;
    }

    public void setReminders(List<Integer> reminders) {
	this.reminders = reminders;

    }

    public List<Integer> getReminders() {
	return reminders;
    }

    public Recurrence getRecurrence() {
	return recurrence;
    }

    public void setRecurrence(Recurrence recurrence) {
	this.recurrence = recurrence;
    }

    public void setShowEventAs(ShowEventAsType showEventAs) {
	this.showEventAs = showEventAs;
    }

    public ShowEventAsType getShowEventAs() {
	return showEventAs;
    }

    public boolean isRecurring() {
	return isRecurring;
    }

    public void setRecurring(boolean isRecurring) {
	this.isRecurring = isRecurring;
    }

    @Override
    public boolean requireSynchronization() {
	return true;
    }

    public boolean isOrganizer() {
	// Requires getAttendees() to be non-null, because iterator() is called on it directly.
	Iterator<Attendee> it = this.getAttendees().iterator();
	Attendee attendee = null;
	while (it.hasNext()) {
	    attendee = it.next();
	    if (attendee.isUser()
		    && attendee.getAttendeeType().equals(
			    AttendeeType.MEETING_ORGANIZER)) {
		// Stops at the first match, so attendee keeps pointing at it. Without a match the loop
		// runs to the end and attendee holds the last entry.
		break;
	    }
	}

	// Re-tests the condition because leaving the loop does not tell whether a match was found.
	// With [guest, user-organizer] the second entry passes. With [user-organizer, guest] the break
	// keeps the first. With no match the last entry fails the test. An empty list leaves attendee
	// null and gives false.
	boolean isOrganizer = attendee == null ? false : attendee.isUser()
		&& attendee.getAttendeeType().equals(
			AttendeeType.MEETING_ORGANIZER);
	return isOrganizer;
    }

    public String getTimeZone() {
	return timeZone;
    }

    public void setTimeZone(String timeZone) {
	this.timeZone = timeZone;
    }

    @Override
    public String toString() {
	// Prints only summary, start and time zone, in the short class-name prefix style.
	return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("summary", summary).append("start", startDateTime)
		.append("tz", timeZone).toString();
    }
}
