package com.microsoft.schemas.exchange.services._2006.messages;

import com.branerix.pim.synchronizer.msexchange.INotificationService;
import com.branerix.pim.synchronizer.msexchange.NotificationRegistry;
import com.microsoft.schemas.exchange.services._2006.types.NotificationType;
import com.microsoft.schemas.exchange.services._2006.types.SubscriptionStatusType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.bind.JAXBElement;
import javax.xml.ws.ProtocolException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

// Receives notifications for multiple subscriptions in one incoming message,
// groups them by subscription ID and dispatches each group to the registered service.
@WebService(endpointInterface = "com.microsoft.schemas.exchange.services._2006.messages.NotificationServicePortType", targetNamespace = "http://schemas.microsoft.com/exchange/services/2006/messages", serviceName = "ExchangeNotificationService", portName = "ExchangeNotificationServicePort", wsdlLocation = "WEB-INF/wsdl/ExchangeNotificationService.wsdl")
public class NotificationPortImpl implements INotificationService {
	private static final Logger LOGGER = ESAPI.getLogger(NotificationPortImpl.class);

    
    
	/**
	 * Implements the same interface it dispatches to, so it acts as a router in front of the
	 * per-subscription services.
	 */
	@Override
	public SubscriptionStatusType sendNotification(ArrayOfResponseMessagesType responseMessages)
	{
		
		// Fan out to the appropriate "subscription channels" 
		// and gather up the subscription statuses
		
		Map<String, ArrayOfResponseMessagesType> messagesMap = new HashMap<String, ArrayOfResponseMessagesType>();
	
		// Fan out notifications to the sub services as necessary		
		List<JAXBElement<? extends ResponseMessageType>> responseMessage = responseMessages.getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
		for (JAXBElement<? extends ResponseMessageType> element : responseMessage)
		{
			// Grab the subscription id from the message we got from Exchange
			ResponseMessageType responseMessageType = element.getValue();
			// Every element must be a send-notification response; any other response type fails
			// here with ClassCastException.
			SendNotificationResponseMessageType snrmt = (SendNotificationResponseMessageType)responseMessageType;
			NotificationType notification = snrmt.getNotification();
			String subscriptionId = notification.getSubscriptionId();
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Exchange notification received for subscription ID "+subscriptionId);

			// Within one subscription, elements keep their arrival order; because this is a
			// HashMap, the order in which groups are dispatched is unspecified.
			ArrayOfResponseMessagesType arrayOfResponseMessagesType = messagesMap.get(subscriptionId);
			if (arrayOfResponseMessagesType==null)
			{
				arrayOfResponseMessagesType = new ArrayOfResponseMessagesType();
				messagesMap.put(subscriptionId, arrayOfResponseMessagesType);
			}
			
			List<JAXBElement<? extends ResponseMessageType>> responseMessage2 = arrayOfResponseMessagesType.getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
			// The original element is added to exactly one group and is not copied.
			responseMessage2.add(element);
		}
		
		// This will be either ok or unsubscribe, depending on what the 
		// subservices tell us
		SubscriptionStatusType collectiveStatusType = SubscriptionStatusType.OK;
	
		// Fan-out to the individual subservices and gather up return values
		for (Map.Entry<String, ArrayOfResponseMessagesType> messagesEntry : messagesMap.entrySet())
		{
			String subscriptionId = messagesEntry.getKey();
			INotificationService service = NotificationRegistry.getService(subscriptionId);
			
			// A subscription with no registered service aborts the whole message, even if services
			// for groups dispatched earlier have already run.
			if(service == null) {
				String message = "No notification service found for subcription ID " + subscriptionId;
			    LOGGER.error(Logger.EVENT_FAILURE, "Throwing ProtocolException: " + message); 
			    throw new ProtocolException(message); 
			} else {
    			// Each service receives only the messages for its own subscription ID.
    			SubscriptionStatusType subscriptionStatusType = service.sendNotification(messagesEntry.getValue());
    			
    			// If any of the subscriptionStatusType objects have a SubscriptionStatus.Unsubscribe 
    			// token, we will return that
    			if (subscriptionStatusType==SubscriptionStatusType.UNSUBSCRIBE)
    				collectiveStatusType=SubscriptionStatusType.UNSUBSCRIBE;
			}
		}
	
		LOGGER.debug(Logger.EVENT_SUCCESS, "Exchange notification handled, returning "+collectiveStatusType);
		// UNSUBSCRIBE is returned if any service returned it, otherwise OK; an incoming message
		// with no elements also returns OK.
		return collectiveStatusType;
	}

}
