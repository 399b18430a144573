package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.INotificationListener;
import com.branerix.pim.synchronizer.IPushNotifier;

/**
 * Synchronizes each notified object at once through a push notifier of the synchronizer's listener.
 *
 * @param <T> the generic object type
 */
public class PushNotifierObjectHandler<T> implements INotificationObjectHandler<T> {

	private final INotificationListener<T> notificationListener;

	public PushNotifierObjectHandler(INotificationListener<T> notificationListener) {
		this.notificationListener = notificationListener;
	}

	@Override
	public void handleObject(T object) throws Exception {
		IPushNotifier<T> notifier = notificationListener.createNotifier();
		try {
			notifier.synchronize(object);
		} finally {
			notifier.close();
		}
	}
}
