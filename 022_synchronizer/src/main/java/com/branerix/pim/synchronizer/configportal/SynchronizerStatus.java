package com.branerix.pim.synchronizer.configportal;

/**
 * Status of the synchronizer held by the container.
 */
public enum SynchronizerStatus {
    INITIALIZED, STARTED, START_FAILING, STOPPED, SHUTDOWN_FAILED
}
