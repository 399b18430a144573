/*
 * Web service endpoint that hands each incoming calendar event XML to its NotificationService and
 * reports the outcome as a boolean instead of a fault.
 */
package com.branerix.pim.synchronizer.erpln.notification;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;

import java.io.IOException;

import javax.jws.WebService;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Delegates call to notification service
 * 
 */
@WebService(targetNamespace = "http://notification.erpln.synchronizer.pim.branerix.com/", //
serviceName = "ErpNotificationService", //
portName = "ErpNotificationServicePort", //
wsdlLocation = "WEB-INF/wsdl/ErpNotificationService.wsdl" //
)
public class NotificationServiceDelegate {
    private static final Logger LOGGER = ESAPI.getLogger(NotificationServiceDelegate.class);
    NotificationService notificationService;
    {
        // Created in an instance initializer, so each delegate instance holds its own service.
        notificationService=new NotificationService();
    }

    /**
     * Forward call to notification service
     * 
     * @param calendarEventXML
     *            xml content.
     * @return return true when calendar is sent correctly.
     */
    public boolean sendCalendarEventNotification(String calendarEventXML) {
        boolean success = false;
        try {
            notificationService.sendCalendarEventNotification(calendarEventXML);
            success=true;
        } catch (DataIntegritySynchronizationException | IOException e) {
            LOGGER.error(Logger.EVENT_FAILURE, "Failed to handle notification", e);
            success = false;
        }
        return success;
    }

}
