package com.branerix.pim.synchronizer.config;

/**
 * How the objects of a synchronization type are read and written.
 */
public enum SynchronizationMode {
    /** read the changes since the last run, skipping the echoes of our own writes */
    DELTA_FILTER,
    /** read the changes since the last run */
    DELTA_NO_FILTER,
    /** read all objects on every run */
    FULL
}
