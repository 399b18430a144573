package com.branerix.pim.synchronizer;

/**
 * Decides whether an update brings a change.
 *
 * @param <T> synchronized object type
 */
public interface IUpdateChecker<T> {
    /**
     * @param updated the updated object
     * @param original the original object
     * @return whether the original must be updated
     */
    boolean shouldUpdate(T updated, T original);
}
