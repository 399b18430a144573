package com.branerix.pim.synchronizer.msexchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the notification service of each Exchange push subscription, by subscription id.
 */
public final class NotificationRegistry {

	private static final Map<String, INotificationService> REGISTRY = new ConcurrentHashMap<String, INotificationService>();

	private NotificationRegistry() {
	}

	/**
	 * @param subscriptionId the subscription id Exchange gave
	 * @param service the service handling the subscription's notifications
	 */
	public static void addToRegistry(String subscriptionId, INotificationService service) {
		REGISTRY.put(subscriptionId, service);
	}

	/**
	 * @param subscriptionId the subscription id Exchange gave
	 * @return the subscription's service, null when none is registered
	 */
	public static INotificationService getService(String subscriptionId) {
		return REGISTRY.get(subscriptionId);
	}
}
