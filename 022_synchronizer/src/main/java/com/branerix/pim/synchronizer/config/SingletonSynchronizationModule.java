package com.branerix.pim.synchronizer.config;

/**
 * Synchronization module instantiated once and shared by all users of its synchronization type.
 */
public class SingletonSynchronizationModule extends AbstractSynchronizationModule {
}
