package com.branerix.pim.synchronizer.erpln.notification;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.INotificationListener;
import com.branerix.pim.synchronizer.IPushNotifier;
import com.branerix.pim.synchronizer.erpln.CalendarConverter;
import com.branerix.pim.synchronizer.erpln.XmlElementValidator;
import com.branerix.pim.synchronizer.erpln.XmlValidators;
import com.branerix.pim.synchronizer.model.Attendee;
import com.branerix.pim.synchronizer.model.CalendarEvent;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Endpoint for receiving notification from ERP LN.
 * 
 */
public class NotificationService implements
        INotificationService {
    private static final Logger LOGGER = ESAPI.getLogger(NotificationService.class);
    /** the calendar converter. */
    private final CalendarConverter calendarConverter = new CalendarConverter(Collections.emptyMap());

    /** {@inheritDoc} */
    @Override
    public void sendCalendarEventNotification(String calendarEventXML) throws DataIntegritySynchronizationException, IOException {
        // The guard avoids building the concatenated message, which holds the full XML, when debug
        // logging is off.
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, "ERP LN calendar notification received: " + calendarEventXML);
        CalendarEvent event = readEvent(calendarEventXML);

        List<Attendee> attendees = event.getAttendees();
        // An event with no attendees fails the whole notification rather than being ignored.
        if (attendees.isEmpty())
            throw new DataIntegritySynchronizationException("Received calendar event does not have any attendees");

        // Send to the first attendee when it has a user name.
        Attendee attendee = attendees.get(0);
        if (attendee.getUsername() != null)
            sendNotification(event, attendee);

        // When there are more attendees send them a copy as well if they are ERPLN users
        for (int i = 1; i < attendees.size(); i++) {
            // Each attendee with a user name is notified separately, so an attendee listed twice
            // is notified twice.
            if (attendees.get(i).getUsername() != null)
                sendNotification(event, event.getAttendees().get(i));
        }
    }

    /**
     * Read the given xml content into a calendar event.
     * 
     * @param calendarEventXML
     *            xml content
     * @return calendar event
     * @throws DataIntegritySynchronizationException
     *             when synchronization fails.
     */
    private CalendarEvent readEvent(String calendarEventXML) throws DataIntegritySynchronizationException {
        Element activitiesAsElement = (Element) XmlUtil.convertStringToNode(calendarEventXML);
        try {
            // A SAXException from building or running the validator is rethrown as
            // DataIntegritySynchronizationException, so content is validated before any
            // conversion.
            XmlElementValidator calendarValidator = XmlValidators.createCalendarEventsValidator();
            calendarValidator.validate(activitiesAsElement);
        } catch (SAXException e) {
            throw new DataIntegritySynchronizationException("Unable to create calendar validator.", e);
        }
        CalendarEvent event = null;
        // Only the first child element is converted; any further children are ignored.
        Element child = XmlUtil.getFirstChildElement(activitiesAsElement);
        if (child != null)
            event = calendarConverter.convert(child);

        LOGGER.info(Logger.EVENT_UNSPECIFIED, "Notification received from LN: " + event.toString());
        return event;
    }

    /**
     * Send notification of the calendar event to the attendee.
     * 
     * @param event
     *            calendar event
     * @param attendee
     *            attendee.
     * @throws DataIntegritySynchronizationException when synchronization errors occur.
     * @throws IOException when data errors occur.
     */
    private void sendNotification(CalendarEvent event, Attendee attendee) throws DataIntegritySynchronizationException, IOException {
        String user = attendee.getUsername();
        INotificationListener<CalendarEvent> notificationListener = NotificationRegistry.getService(user);
        // User names with no registered listener are skipped silently; the attendee is marked as a
        // user only when a listener exists, before the event is pushed.
        if (notificationListener != null) {
            attendee.setIsUser(true);
            IPushNotifier<CalendarEvent> notifier = notificationListener.createNotifier();
            notifier.synchronize(event);
            notifier.close();
        }
    }
}
