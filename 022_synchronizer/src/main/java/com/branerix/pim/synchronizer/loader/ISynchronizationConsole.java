package com.branerix.pim.synchronizer.loader;

/**
 * Controls a started synchronizer.
 */
public interface ISynchronizationConsole {
    /**
     * @return whether the synchronizer terminated when it was stopped
     */
    boolean isIsTerminated();

    /**
     * Stops the synchronizer.
     */
    void stop();
}
