package com.branerix.pim.synchronizer;

import java.util.concurrent.ExecutorService;

/**
 * An {@link ISession} with the {@link ExecutorService} on which its work is to be run.
 *
 * @param <T> synchronized object type
 */
public interface IExecutingSession<T> extends ISession<T> {
    /**
     * @return the executor service running the work of this session
     */
    ExecutorService getExecutorService();
}
