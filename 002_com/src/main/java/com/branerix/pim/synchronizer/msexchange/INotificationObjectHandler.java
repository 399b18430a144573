package com.branerix.pim.synchronizer.msexchange;

/**
 * Handles an object that a push notification from Exchange brought.
 *
 * @param <T> the generic object type
 */
public interface INotificationObjectHandler<T> {

	/**
	 * May throw any exception; the signature leaves its handling to the caller.
	 */
	void handleObject(T object) throws Exception;
}
