package com.branerix.pim.synchronizer.erpln.notification;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;

import java.io.IOException;

/**
 * Receives the calendar notifications ERP LN pushes.
 */
public interface INotificationService {

    /**
     * Synchronizes the activity of the notification at once for its attendees that are LN users.
     *
     * @param calendarEventXML the ACTIVITIES document holding the activity
     * @throws DataIntegritySynchronizationException when the activity is invalid or cannot be synchronized
     * @throws IOException when the synchronization fails
     */
    void sendCalendarEventNotification(String calendarEventXML) throws DataIntegritySynchronizationException, IOException;
}
