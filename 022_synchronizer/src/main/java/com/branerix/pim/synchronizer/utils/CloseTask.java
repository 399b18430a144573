/*
 * Wraps a Closeable as a Callable so closing can run as a task. call logs the target, closes it
 * and returns null, and any IOException from close propagates to whoever runs the task.
 */
package com.branerix.pim.synchronizer.utils;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class CloseTask implements Callable<Object> {
    private static final Logger LOG = ESAPI.getLogger(CloseTask.class);
    private final Closeable closeable;

    public CloseTask(Closeable closeable) {
        this.closeable = closeable;
    }

    @Override
    public Object call() throws IOException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Closing "+closeable);
        closeable.close();
        return null;
    }
}
