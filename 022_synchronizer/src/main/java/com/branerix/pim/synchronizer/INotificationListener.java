package com.branerix.pim.synchronizer;

/**
 * Listener of a module which pushes changed objects.
 *
 * @param <T> synchronized object type
 */
public interface INotificationListener<T> {
    /**
     * @return a notifier to hand the pushed objects to; it is closed after use
     * @throws DataIntegritySynchronizationException if the modules cannot be opened
     */
    IPushNotifier<T> createNotifier() throws DataIntegritySynchronizationException;
}
