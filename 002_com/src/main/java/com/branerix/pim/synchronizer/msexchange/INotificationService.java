package com.branerix.pim.synchronizer.msexchange;

import com.microsoft.schemas.exchange.services._2006.messages.ArrayOfResponseMessagesType;
import com.microsoft.schemas.exchange.services._2006.types.SubscriptionStatusType;

/**
 * Receives the push notifications Exchange sends for a subscription.
 */
public interface INotificationService {

	/**
	 * @param responseMessages
	 *            the SendNotification response messages of the subscription
	 * @return OK to keep the subscription, UNSUBSCRIBE to end it
	 */
	SubscriptionStatusType sendNotification(ArrayOfResponseMessagesType responseMessages);

	/**
	 * Asks for the subscription to end: the next notification answers UNSUBSCRIBE.
	 */
	default void unregister() {
		// nothing to end by default
	}
}
