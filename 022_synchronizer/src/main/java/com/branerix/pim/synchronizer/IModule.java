package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.UserDetails;

/**
 * A system taking part in the synchronization, with its source (read side) and target (write side).
 *
 * @param <T> synchronized object type
 */
public interface IModule<T> {
    boolean isReadOnly();

    ModuleState getModuleState();

    ISource<T> getSource();

    /**
     * @return the target, null if the module cannot be written
     */
    ITarget<T> getTarget();

    /**
     * Registers the listener to be told of objects pushed by the system.
     */
    void registerPushNotifications(INotificationListener<T> notificationListener);

    void unregisterPushNotification();

    String getSynchronizationCategory();

    UserDetails getUserDetails();
}
