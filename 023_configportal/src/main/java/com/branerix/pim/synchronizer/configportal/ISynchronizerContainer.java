/*
 * Lifecycle of one synchronizer: start, optionally collecting diagnostics, stop, and query status.
 */
package com.branerix.pim.synchronizer.configportal;

public interface ISynchronizerContainer {
    public void start();
    public void start(final StringBuilder diagnostics);
    public void stop();
    public SynchronizerStatus getStatus();
    public boolean isRunning();
}
