/*
 * Stands in for Microsoft Exchange Server's push notifications: the push subscriptions made by Subscribe and the
 * SendNotification calls (NotificationServicePortType, a JAX-WS client) to each subscriber's URL when an item of a
 * subscribed folder is created or modified, for the MS Exchange stand-in.
 */
package com.branerix.msexchange.stub;

import com.microsoft.schemas.exchange.services._2006.messages.ArrayOfResponseMessagesType;
import com.microsoft.schemas.exchange.services._2006.messages.ExchangeNotificationService;
import com.microsoft.schemas.exchange.services._2006.messages.NotificationServicePortType;
import com.microsoft.schemas.exchange.services._2006.messages.ObjectFactory;
import com.microsoft.schemas.exchange.services._2006.messages.SendNotificationResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.types.BaseObjectChangedEventType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdNameType;
import com.microsoft.schemas.exchange.services._2006.types.ItemIdType;
import com.microsoft.schemas.exchange.services._2006.types.ModifiedEventType;
import com.microsoft.schemas.exchange.services._2006.types.NotificationEventTypeType;
import com.microsoft.schemas.exchange.services._2006.types.NotificationType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseClassType;
import com.microsoft.schemas.exchange.services._2006.types.SubscriptionStatusType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

/**
 * Push subscriptions by id. Notifications are sent one at a time, in order, after the change's request has been
 * answered (the subscriber may call back).
 */
class PushNotifier {

	private static final ObjectFactory MESSAGES = new ObjectFactory();
	private static final com.microsoft.schemas.exchange.services._2006.types.ObjectFactory TYPES =
			new com.microsoft.schemas.exchange.services._2006.types.ObjectFactory();

	private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
	private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "msexchange-stand-in-push");
		thread.setDaemon(true);
		return thread;
	});
	private ExchangeNotificationService notificationService;

	/** @return the new subscription's id */
	String subscribe(String mailbox, Set<DistinguishedFolderIdNameType> folders, List<NotificationEventTypeType> events,
			String url) {
		String id = UUID.randomUUID().toString();
		subscriptions.put(id, new Subscription(id, mailbox, folders, events, url));
		return id;
	}

	/** Notifies the subscriptions to the event in the mailbox's folder. */
	void notify(String mailbox, DistinguishedFolderIdNameType folder, NotificationEventTypeType event, String itemId) {
		for (Subscription subscription : subscriptions.values()) {
			if (subscription.mailbox.equals(mailbox) && subscription.folders.contains(folder)
					&& subscription.events.contains(event)) {
				sender.execute(() -> send(subscription, event, itemId));
			}
		}
	}

	void close() {
		sender.shutdownNow();
	}

	private void send(Subscription subscription, NotificationEventTypeType event, String itemId) {
		NotificationType notification = new NotificationType();
		notification.setSubscriptionId(subscription.id);
		ItemIdType id = new ItemIdType();
		id.setId(itemId);
		// Any event other than Modified goes out as a CreatedEvent. Unlike Exchange, no Watermark,
		// TimeStamp or ParentFolderId is set, and no StatusEvent is ever sent.
		if (event == NotificationEventTypeType.MODIFIED_EVENT) {
			ModifiedEventType modified = new ModifiedEventType();
			modified.setItemId(id);
			notification.getCopiedEventOrCreatedEventOrDeletedEvent().add(TYPES.createNotificationTypeModifiedEvent(modified));
		} else {
			BaseObjectChangedEventType created = new BaseObjectChangedEventType();
			created.setItemId(id);
			notification.getCopiedEventOrCreatedEventOrDeletedEvent().add(TYPES.createNotificationTypeCreatedEvent(created));
		}
		SendNotificationResponseMessageType message = new SendNotificationResponseMessageType();
		message.setResponseClass(ResponseClassType.SUCCESS);
		message.setResponseCode(ExchangeService.NO_ERROR);
		message.setNotification(notification);
		ArrayOfResponseMessagesType messages = new ArrayOfResponseMessagesType();
		messages.getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage()
				.add(MESSAGES.createArrayOfResponseMessagesTypeSendNotificationResponseMessage(message));
		try {
			if (port(subscription).sendNotification(messages) == SubscriptionStatusType.UNSUBSCRIBE) {
				subscriptions.remove(subscription.id);
			}
		} catch (WebServiceException e) {
			System.err.println("MS Exchange stand-in: notification to " + subscription.url + " failed: " + e);
		}
	}

	private NotificationServicePortType port(Subscription subscription) {
		if (subscription.port == null) {
			if (notificationService == null) {
				notificationService = new ExchangeNotificationService(
						PushNotifier.class.getClassLoader().getResource("ExchangeNotificationService.wsdl"));
			}
			subscription.port = notificationService.getExchangeNotificationServicePort();
			((BindingProvider) subscription.port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
					subscription.url);
		}
		return subscription.port;
	}

	private static final class Subscription {
		private final String id;
		private final String mailbox;
		private final Set<DistinguishedFolderIdNameType> folders;
		private final List<NotificationEventTypeType> events;
		private final String url;
		private NotificationServicePortType port;

		Subscription(String id, String mailbox, Set<DistinguishedFolderIdNameType> folders,
				List<NotificationEventTypeType> events, String url) {
			this.id = id;
			this.mailbox = mailbox;
			this.folders = folders;
			this.events = events;
			this.url = url;
		}
	}
}
