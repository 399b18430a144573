package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.model.Attendee;
import com.branerix.pim.synchronizer.model.AttendeeStatus;
import com.branerix.pim.synchronizer.model.CalendarEvent;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

public class ErpLnCalendarEventSession extends ErpLnSession<CalendarEvent> {
	private static final Logger LOGGER = ESAPI.getLogger(ErpLnCalendarEventSession.class);
	/**
	 * This is passed to ErpLnSession as the root node name for calendar sessions.
	 */
	private static final String ROOT_NODE = "ACTIVITIES";

	private final String userName;

	ErpLnCalendarEventSession(IErpLnService erpLnService, boolean readOnly, CalendarConverter calenderConverter, String userName) {
		super(erpLnService, calenderConverter, ROOT_NODE, readOnly);
		this.userName = userName;

	}

	@Override
	protected void deleteElement(Element element) throws DataIntegritySynchronizationException {
		getErpLnService().deleteCalendarEvent(element, userName);
	}

    /**
     * Delete.
     * <p>
     * If the event is already marked as deleted or the user is the organizer,
     * the event is deleted.<br>
     * Otherwise the user is only an attendee and the attendee status is set to
     * declined.<br>
     * </p>
     *
     * @param object
     * @throws DataIntegritySynchronizationException
     */
	@Override
	public void delete(CalendarEvent object) throws DataIntegritySynchronizationException {

		// A deleted event, or one the user organizes, is removed from ERPLN. Its source object
		// must be the Element it was read from, or the cast fails.
		if (object.isDeleted() || object.isOrganizer()) {
			deleteElement((Element) object.getSourceObject());
		} else // that means user is only an attendee
		{
			// For a plain attendee the event stays, and the user's attendee is marked declined and
			// written back. If there is no user attendee, nothing happens.
			Attendee updatedAttendee = getUserAttendee(object.getAttendees());
			if (updatedAttendee != null) {
				updatedAttendee.setAttendeeStatus(AttendeeStatus.DECLINED);
				try {
					// This calls the parent update directly, with the same object as updated and
					// original, so the declined status is not routed through
					// createOrUpdateAttendee.
					super.update(object, object);
				} catch (IOException ioe) {
					// The IOException is wrapped so that delete keeps its declared exception type.
					throw new DataIntegritySynchronizationException("Exception updating attendee status to declined", ioe);
				}
			}
		}
	}

    @Override
	protected void sendElements(Element elements) throws DataIntegritySynchronizationException {
		getErpLnService().sendActivities(elements);
	}

	/**
	 * Update.
	 * Updates the erp database with the updated event if user is the organizer
	 * of the event.
	 *
	 * If user is not the organizer, only the user attendee of the original
	 * event is created or updated, and the original event is sent.
	 *
	 * @param updated
	 *            the updated event
	 * @param original
	 *            the original event
	 */
	@Override
	public DateTime update(CalendarEvent updated, CalendarEvent original) throws IOException {

		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "update: userIsOrganizer=" + updated.isOrganizer());

		// An organizer's changes are sent whole. Otherwise only the user's attendee is carried
		// into the original event, and the user's other changes are not sent.
		return super.update(updated.isOrganizer() ? updated : createOrUpdateAttendee(updated, original), original);
	}

	/**
	 * Checks if the user is already present.
	 *
	 * <p>
	 * Creates the user in the attendees list if it doesn't exist, updates with
	 * the new AttendeeStatus if it does exist.
	 * </p>
	 *
	 * @param updated
	 *            the updated event
	 * @param original
	 *            the original event
	 * @return the calendar event
	 */
	private CalendarEvent createOrUpdateAttendee(CalendarEvent updated, CalendarEvent original) {
		Attendee updatedAttendee = getUserAttendee(updated.getAttendees());
		// With no user attendee in the update, the original is sent unchanged.
		if (updatedAttendee == null) {
			return original;
		}
		Attendee originalAttendee = getUserAttendee(original.getAttendees());
		if (originalAttendee != null) {
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Attendee not new, updating status from " + updatedAttendee);
			// Only the status is copied; the original attendee's other fields stay as they were.
			originalAttendee.setAttendeeStatus(updatedAttendee.getAttendeeStatus());
		} else {
			createAttendee(original, updatedAttendee);
		}
		return original;
	}

	/**
	 * This copies the user's attendee field by field into a new Attendee and appends it to the
	 * original's attendee list, which must therefore be modifiable.
	 */
	private void createAttendee(CalendarEvent originalEvent, Attendee updatedAttendee) {
		Attendee originalAttendee = new Attendee();
		originalAttendee.setAttendeeStatus(updatedAttendee.getAttendeeStatus());
		originalAttendee.setAttendeeType(updatedAttendee.getAttendeeType());
		originalAttendee.setEmailAddress(updatedAttendee.getEmailAddress());
		originalAttendee.setIsUser(updatedAttendee.isUser());
		originalAttendee.setName(updatedAttendee.getName());
		originalAttendee.setUser(updatedAttendee.getUser());
		originalAttendee.setUsername(updatedAttendee.getUsername());
		originalEvent.getAttendees().add(originalAttendee);
	}

	/**
	 * Gets the user attendee.
	 *
	 * @param attendees
	 *            the attendees
	 * @return the user attendee
	 */
	private Attendee getUserAttendee(Collection<Attendee> attendees) {
		Attendee attendee = null;
		// Returns the first attendee flagged as user, or null if there is none. The collection
		// itself must not be null.
		for (Attendee nextAttendee : attendees) {
			if (nextAttendee.isUser()) {
				attendee = nextAttendee;
				break;
			}
		}

		return attendee;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
			.append("user", this.userName)
			.toString();
	}
}
