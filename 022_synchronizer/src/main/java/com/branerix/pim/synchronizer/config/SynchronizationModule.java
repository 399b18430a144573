package com.branerix.pim.synchronizer.config;

/**
 * Synchronization module instantiated for each synchronization user.
 */
public class SynchronizationModule extends AbstractSynchronizationModule {
}
