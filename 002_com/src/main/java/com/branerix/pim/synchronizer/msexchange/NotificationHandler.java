/*
 * Receives Exchange push-notification batches and collects the IDs of changed items. For each ID
 * it fetches the item and keeps it only if it carries the configured category. It then converts
 * the item to the domain type and passes it to the injected handler. sendNotification drives the
 * flow: it collects all IDs first, then calls processNotificationEvent once per distinct ID. The
 * flag set by unregister() is read only when a batch finishes, where it turns the reply into an
 * unsubscribe request.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.model.AbstractObject;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;
import com.branerix.pim.synchronizer.utils.LoggingUtils;
import com.microsoft.schemas.exchange.services._2006.messages.ArrayOfResponseMessagesType;
import com.microsoft.schemas.exchange.services._2006.messages.ResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.SendNotificationResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.types.ArrayOfStringsType;
import com.microsoft.schemas.exchange.services._2006.types.BaseNotificationEventType;
import com.microsoft.schemas.exchange.services._2006.types.BaseObjectChangedEventType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.ModifiedEventType;
import com.microsoft.schemas.exchange.services._2006.types.MovedCopiedEventType;
import com.microsoft.schemas.exchange.services._2006.types.NotificationType;
import com.microsoft.schemas.exchange.services._2006.types.SubscriptionStatusType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class NotificationHandler<I extends ItemType, T extends AbstractObject> implements INotificationService {

	private static final Logger LOGGER = ESAPI.getLogger(NotificationHandler.class);

	private final IMsExchangeService msExchangeService;
	private final AbstractConverter<I, T> converter;
	/**
	 * Once unregister() sets it to true it is never reset, so every later batch is answered with
	 * UNSUBSCRIBE. The batch in progress when it is set is still processed in full.
	 */
	private boolean unregister = false;
	/**
	 * Compared by exact, case-sensitive String equality against each entry in an item's category
	 * list.
	 */
	private final String synchronizationCategory;
	private final INotificationObjectHandler<T> notificationObjectHandler;

	/**
	 * Constructor.
	 */
	public NotificationHandler(IMsExchangeService msExchangeService, AbstractConverter<I, T> converter, String synchronizationCategory,
			INotificationObjectHandler<T> notificationObjectHandler) {
		super();
		this.msExchangeService = msExchangeService;
		this.converter = converter;
		this.synchronizationCategory = synchronizationCategory;
		this.notificationObjectHandler = notificationObjectHandler;
	}

	@Override
	public SubscriptionStatusType sendNotification(ArrayOfResponseMessagesType responseMessages) {

		List<JAXBElement<? extends ResponseMessageType>> responseMessage = responseMessages
				.getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
		// A set, so an item named by several events in one batch, e.g. a create and a modify, is
		// fetched and handled only once.
		Set<String> exchangeIds = new HashSet<String>();
		for (JAXBElement<? extends ResponseMessageType> element : responseMessage) {
			ResponseMessageType responseMessageType = element.getValue();
			// Every element is cast to the send-notification message type; any other response
			// message type raises ClassCastException out of this method.
			SendNotificationResponseMessageType snrmt = (SendNotificationResponseMessageType) responseMessageType;
			NotificationType notification = snrmt.getNotification();
			List<JAXBElement<? extends BaseNotificationEventType>> CopiedEventOrCreatedEventOrDeletedEvent = notification
					.getCopiedEventOrCreatedEventOrDeletedEvent();

			for (JAXBElement<? extends BaseNotificationEventType> notificationEvent : CopiedEventOrCreatedEventOrDeletedEvent) {
				BaseObjectChangedEventType eventObject;

				// Matching uses exact equality on the JAXB declared type, so only these three
				// event classes yield an item ID. Any other declared type leaves eventObject null.
				if (MovedCopiedEventType.class.equals(notificationEvent.getDeclaredType())) {
					eventObject = (MovedCopiedEventType) notificationEvent.getValue();
				} else if (ModifiedEventType.class.equals(notificationEvent.getDeclaredType())) {
					eventObject = (ModifiedEventType) notificationEvent.getValue();
				} else if (BaseObjectChangedEventType.class.equals(notificationEvent.getDeclaredType())) {
					eventObject = (BaseObjectChangedEventType) notificationEvent.getValue();
				} else {
					eventObject = null;
				}
				// An event whose type was not matched, or whose item ID is null, is only logged at
				// debug level and contributes no ID.
				if (eventObject != null && eventObject.getItemId() != null) {
					exchangeIds.add(eventObject.getItemId().getId());
				} else {
					LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Not supported, or item ID missing: " + notificationEvent.getDeclaredType());
				}
			}

		}
		// Processing starts only after the whole batch has been scanned. Each call catches its own
		// exceptions, so one failing ID does not stop the rest.
		for (String exchangeId : exchangeIds) {
			processNotificationEvent(exchangeId);
		}

		return unregister ? SubscriptionStatusType.UNSUBSCRIBE : SubscriptionStatusType.OK;
	}

	/**
	 * Process Notification Event: Exchange ID
	 * 
	 * @param exchangeId
	 *            Exchange ID
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void processNotificationEvent(String exchangeId) {
		try {
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Processing Notification Event with Exchange ID " + exchangeId);
			// A null result and an item lacking the category both go to the else branch, whose log
			// message mentions only the not-found case.
			ItemType exchangeObject = getMsExchangeService().getObjectByExchangeId(exchangeId, true);
			if (exchangeObject != null && hasSynchronizationCategory(exchangeObject)) {
				// The converter is used as a raw type so an ItemType, rather than I, can be passed
				// in. The cast to T is unchecked and performs no check at run time.
				T convertedObject = (T) ((AbstractConverter) getConverter()).convert(exchangeObject);
				LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Converted Exchange object into " + AbstractObjectPrinter.toString(convertedObject));

				if (convertedObject != null) {
					LOGGER.info(Logger.EVENT_UNSPECIFIED, "Notification received from Exchange: " + convertedObject.toString());
					// The handler receives only non-null converted objects.
					notificationObjectHandler.handleObject(convertedObject);
				}
			} else {
				LOGGER.debug(Logger.EVENT_UNSPECIFIED, "No exchange object with Id [" + exchangeId + "] has been found.");
			}
		} catch (Exception e) {
			LoggingUtils.logException(e, LOGGER, "Failed to process Notification Event with Exchange Id [" + exchangeId + "]");
		}
	}

	/**
	 * Test whether or not object has the synchronization category set.
	 * 
	 * @param exchangeObject
	 *            Exchange Object
	 * @return Returns true if and only if the synchronization category is set.
	 */
	private boolean hasSynchronizationCategory(ItemType exchangeObject) {
		// Null categories or an empty list give false, so an item with no categories is never
		// handed on.
		ArrayOfStringsType categories = exchangeObject.getCategories();
		if (categories != null) {
			for (String category : categories.getString()) {
				if (category.equals(synchronizationCategory)) {
					return true;
				}
			}
		}
		return false;
	}

	protected IMsExchangeService getMsExchangeService() {
		return msExchangeService;
	}

	/**
	 * Protected accessors let subclasses reach the service and converter. processNotificationEvent
	 * goes through them rather than through the fields.
	 */
	protected AbstractConverter<I, T> getConverter() {
		return converter;
	}

	@Override
	public void unregister() {
		// Takes effect at the end of the next sendNotification call, in its return value.
		unregister = true;
	}

}
