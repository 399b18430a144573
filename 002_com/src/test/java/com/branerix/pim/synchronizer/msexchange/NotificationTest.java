/*
 * Sends an Exchange push notification through NotificationPortImpl and follows it to the
 * synchronizer's notifier. The test registers a NotificationHandler under a subscription id in the
 * static NotificationRegistry, and notification builds the payload. The handler fetches each
 * notified item through a dynamic proxy of IMsExchangeService, converts it with ContactConverter
 * and passes only items with the LN category to a PushNotifierObjectHandler. That handler's
 * notifier records, in synchronizedNames, each synchronized first name and each close. After
 * unregister, the test checks the status returned for the same subscription and for an
 * unregistered one.
 */
package com.branerix.pim.synchronizer.msexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.branerix.pim.synchronizer.IPushNotifier;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.msexchange.converter.ContactConverter;
import com.microsoft.schemas.exchange.services._2006.messages.ArrayOfResponseMessagesType;
import com.microsoft.schemas.exchange.services._2006.messages.NotificationPortImpl;
import com.microsoft.schemas.exchange.services._2006.messages.ObjectFactory;
import com.microsoft.schemas.exchange.services._2006.messages.SendNotificationResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.types.ArrayOfStringsType;
import com.microsoft.schemas.exchange.services._2006.types.BaseObjectChangedEventType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.ItemIdType;
import com.microsoft.schemas.exchange.services._2006.types.ModifiedEventType;
import com.microsoft.schemas.exchange.services._2006.types.NotificationType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseClassType;
import com.microsoft.schemas.exchange.services._2006.types.SubscriptionStatusType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.ProtocolException;

import org.junit.Test;

/**
 * A push notification from Exchange through NotificationPortImpl to the synchronizer's notifier.
 */
public class NotificationTest {

    /**
     * The types package has its own ObjectFactory, which builds the created and modified event
     * elements. The full name keeps it apart from the imported messages ObjectFactory.
     */
    private static final com.microsoft.schemas.exchange.services._2006.types.ObjectFactory TYPES =
            new com.microsoft.schemas.exchange.services._2006.types.ObjectFactory();

    /**
     * Receives, in call order, the first name of each object synchronized and the word closed each
     * time a notifier is closed.
     */
    private final List<String> synchronizedNames = new ArrayList<>();

    /** Exchange holds c1 (synchronized, category "LN") and c2 (not synchronized). */
    private final IMsExchangeService exchange = (IMsExchangeService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { IMsExchangeService.class }, (proxy, method, args) -> {
                // Every proxied method gets this same answer, built from args[0] as the item id.
                // For example, id c1 yields an item with given name c1-name.
                ContactItemType item = new ContactItemType();
                item.setGivenName(args[0] + "-name");
                // Only c1 gets the LN category, so it is the only item marked as synchronized.
                if ("c1".equals(args[0])) {
                    item.setCategories(new ArrayOfStringsType());
                    item.getCategories().getString().add("LN");
                }
                return item;
            });

    /**
     * The lambda implements the listener's createNotifier, so every object handled gets a new
     * notifier that is closed after its synchronize call.
     */
    private final NotificationHandler<ContactItemType, Contact> handler = new NotificationHandler<>(exchange,
            new ContactConverter("LN"), "LN", new PushNotifierObjectHandler<Contact>(() -> new IPushNotifier<Contact>() {
                @Override
                public void synchronize(Contact object) {
                    synchronizedNames.add(object.getFirstname());
                }

                @Override
                public void close() {
                    synchronizedNames.add("closed");
                }
            }));

    @Test
    public void notifiedItemsWithTheCategoryAreSynchronizedAtOnce() {
        NotificationRegistry.addToRegistry("sub-1", handler);

        // c1 arrives as a created event and c2 as a modified event.
        SubscriptionStatusType status = new NotificationPortImpl().sendNotification(notification("sub-1", "c1", "c2"));

        assertEquals(SubscriptionStatusType.OK, status);
        // c2 lacks the category and is not synchronized. A single closed entry shows that only one
        // notifier was created, because PushNotifierObjectHandler opens one notifier per handled
        // object.
        assertEquals("[c1-name, closed]", synchronizedNames.toString());
        handler.unregister();
        // After unregister, the same subscription is answered with UNSUBSCRIBE, which asks
        // Exchange to end the subscription.
        assertEquals(SubscriptionStatusType.UNSUBSCRIBE, new NotificationPortImpl().sendNotification(notification("sub-1")));
        try {
            // An id that has no registered service must end in a ProtocolException rather than a
            // status.
            new NotificationPortImpl().sendNotification(notification("sub-unknown"));
            fail();
        } catch (ProtocolException expected) {
            // no service registered for the subscription
        }
    }

    /**
     * Builds a SendNotification payload. The first id becomes a created event and each later id a
     * modified event; with no ids, the notification carries only the subscription id.
     */
    private static ArrayOfResponseMessagesType notification(String subscriptionId, String... createdThenModified) {
        NotificationType notification = new NotificationType();
        notification.setSubscriptionId(subscriptionId);
        for (int i = 0; i < createdThenModified.length; i++) {
            BaseObjectChangedEventType event = i == 0 ? new BaseObjectChangedEventType() : new ModifiedEventType();
            ItemIdType id = new ItemIdType();
            id.setId(createdThenModified[i]);
            event.setItemId(id);
            // The cast is valid because for each index above 0 the event was created as a
            // ModifiedEventType.
            notification.getCopiedEventOrCreatedEventOrDeletedEvent().add(i == 0 ? TYPES.createNotificationTypeCreatedEvent(event)
                    : TYPES.createNotificationTypeModifiedEvent((ModifiedEventType) event));
        }
        SendNotificationResponseMessageType message = new SendNotificationResponseMessageType();
        message.setResponseClass(ResponseClassType.SUCCESS);
        message.setNotification(notification);
        ArrayOfResponseMessagesType messages = new ArrayOfResponseMessagesType();
        // The generated list accepts any kind of response message element, so the message is
        // wrapped as a SendNotificationResponseMessage element.
        messages.getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage()
                .add(new ObjectFactory().createArrayOfResponseMessagesTypeSendNotificationResponseMessage(message));
        return messages;
    }
}
