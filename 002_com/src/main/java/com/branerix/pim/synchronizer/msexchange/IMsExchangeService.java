package com.branerix.pim.synchronizer.msexchange;

import com.microsoft.schemas.exchange.services._2006.messages.ExchangeServicePortType;
import com.microsoft.schemas.exchange.services._2006.messages.ExchangeServices;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfBaseFolderIdsType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfNotificationEventTypesType;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The calls the MS Exchange modules make on the Exchange server, for one (impersonated) user.
 * The create and update calls return the last modification time Exchange gives the item.
 */
public interface IMsExchangeService {

	ExchangeServices getExchangeService();

	ExchangeServicePortType getPort();

	DateTime createContact(ContactItemType contact) throws IOException;

	DateTime updateContact(ContactItemType contact) throws IOException;

	void deleteContact(ContactItemType contact) throws IOException;

	/**
	 * @return the contacts having the synchronization category
	 */
	List<ItemType> getContactItems(String category) throws IOException;

	/**
	 * @return the contacts having the synchronization category, modified after the given time
	 */
	List<ItemType> getContactItems(String category, DateTime minimumLastModifiedDate) throws IOException;

	/**
	 * @return the contact with the given synchronization key, null when there is none
	 */
	ContactItemType getContactItem(String key) throws IOException;

	DateTime createCalendarEvent(CalendarItemType event) throws IOException;

	/**
	 * Deletes the event when the user organizes it, otherwise declines it.
	 */
	void deleteCalendarEvent(CalendarItemType event, boolean isOrganizer) throws IOException;

	/**
	 * @return the single (non-recurring) events having the synchronization category
	 */
	List<ItemType> getCalendarEventItems(String category) throws IOException;

	/**
	 * @return the event with the given UID, null when there is none
	 */
	CalendarItemType getCalendarEventItem(String uid) throws IOException;

	/**
	 * Updates the event; with sendUpdateAttendees only the user's attendee response is sent.
	 */
	DateTime updateCalendarEvent(CalendarItemType event, boolean sendUpdateAttendees) throws IOException;

	/**
	 * @return the subscription id Exchange gives the push subscription
	 */
	String subscribeForPushNotifications(NonEmptyArrayOfBaseFolderIdsType folderIdTypes,
			NonEmptyArrayOfNotificationEventTypesType eventTypes, String pushSubscriptionUrl) throws IOException;

	ItemType getObjectByExchangeId(String exchangeId) throws IOException;

	ItemType getObjectByExchangeId(String exchangeId, boolean surpressErrors) throws IOException;
}
