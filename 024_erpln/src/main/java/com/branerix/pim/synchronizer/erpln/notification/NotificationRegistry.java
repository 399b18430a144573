package com.branerix.pim.synchronizer.erpln.notification;

import com.branerix.pim.synchronizer.INotificationListener;
import com.branerix.pim.synchronizer.model.CalendarEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the notification listener of each LN user whose calendar module has push notifications enabled.
 */
public final class NotificationRegistry {

    private static final Map<String, INotificationListener<CalendarEvent>> REGISTRY =
            new ConcurrentHashMap<String, INotificationListener<CalendarEvent>>();

    private NotificationRegistry() {
    }

    /**
     * @param user the LN user name
     * @param listener the listener synchronizing the user's calendar
     */
    public static void addToRegistry(String user, INotificationListener<CalendarEvent> listener) {
        REGISTRY.put(user, listener);
    }

    /**
     * @param user the LN user name
     * @return the user's listener, null when none is registered
     */
    public static INotificationListener<CalendarEvent> getService(String user) {
        return REGISTRY.get(user);
    }

    /**
     * Removes all listeners.
     */
    public static void emptyRegistry() {
        REGISTRY.clear();
    }
}
