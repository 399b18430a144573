package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;

import org.joda.time.DateTime;
import org.w3c.dom.Element;

/**
 * The calls the synchronizer makes to ERP LN: contacts and calendar activities
 * are exchanged as XML elements over one LN connection.
 */
public interface IErpLnService {

    /**
     * Closes the LN connection of this service.
     */
    void close() throws DataIntegritySynchronizationException;

    /**
     * @param fetchDate only contacts modified since this date, all when null
     * @return the CONTACTS element
     */
    Element getContactElements(DateTime fetchDate) throws DataIntegritySynchronizationException;

    /**
     * Stores the contacts of the given CONTACTS element in LN.
     */
    void sendContacts(Element element) throws DataIntegritySynchronizationException;

    /**
     * Deletes the contact of the given CONTACT element (by its synchronization id).
     */
    void deleteContact(Element element) throws DataIntegritySynchronizationException;

    /**
     * @param username the LN user
     * @return the ACTIVITIES element holding the user's activities
     */
    Element getCalendarEventElements(String username) throws DataIntegritySynchronizationException;

    /**
     * Stores the activities of the given ACTIVITIES element in LN.
     */
    void sendActivities(Element element) throws DataIntegritySynchronizationException;

    /**
     * Deletes the activity of the given ACTIVITY element (by its synchronization id) for the user.
     */
    void deleteCalendarEvent(Element element, String userName) throws DataIntegritySynchronizationException;

    /**
     * @param uid the synchronization id of the activity
     * @param username the LN user
     * @return the ACTIVITIES element holding the activity, if found
     */
    Element getCalendarEventElement(String uid, String username) throws DataIntegritySynchronizationException;
}
