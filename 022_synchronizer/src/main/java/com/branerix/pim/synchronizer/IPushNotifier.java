package com.branerix.pim.synchronizer;

import java.io.Closeable;

/**
 * Synchronizes objects pushed by a module.
 *
 * @param <T> synchronized object type
 */
public interface IPushNotifier<T> extends Closeable {
    /**
     * @param object the pushed object
     */
    void synchronize(T object);
}
