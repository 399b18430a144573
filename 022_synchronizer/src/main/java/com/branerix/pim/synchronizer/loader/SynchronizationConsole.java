package com.branerix.pim.synchronizer.loader;

import com.branerix.pim.synchronizer.IModule;
import com.branerix.pim.synchronizer.ISynchronizable;

import it.sauronsoftware.cron4j.Scheduler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Provides access point to synchronization functionality besides synchronization
 */
public class SynchronizationConsole implements ISynchronizationConsole {
    private final static Logger LOGGER = ESAPI.getLogger(SynchronizationConsole.class);
    /**
     * Thread executor
     */
    private final ExecutorService executorService;

    /**
     * Thread for Futures handling
     */
    private final Thread handleFuturesThread;
    /**
     * Cron scheduler
     */
    private final Scheduler scheduler;

    /**
     * List of modules registered for push notifications
     */
    private final List<IModule<ISynchronizable>> notifyingModules;

    /**
     * Whether the synchronizer is terminated
     */
    private boolean isTerminated;

    /**
     * Main constructor with all parameters
     *
     * @param scheduler        instance of cron scheduler
     * @param executorService  instance of executor service
     * @param handleFuturesThread thread for Futures handling
     * @param notifyingModules modules registered for push notifications
     */
    public SynchronizationConsole(final Scheduler scheduler, final ExecutorService executorService,
            final Thread handleFuturesThread, final List<IModule<ISynchronizable>> notifyingModules) {
        this.scheduler = scheduler;
        this.executorService = executorService;
        this.handleFuturesThread = handleFuturesThread;
        this.notifyingModules = notifyingModules;

        // The console starts in the not-terminated state; only a successful stop sets it to true.
        setIsTerminated(false);
    }

    @Override
    public boolean isIsTerminated() {
        return isTerminated;
    }

    /**
     * Stops the synchronizer, waiting up to three minutes for running tasks to finish
     */
    @Override
    public void stop() {
        // Push notifications are unregistered first, before the scheduler and executor are shut
        // down.
        for (final IModule<ISynchronizable> module : notifyingModules) {
            module.unregisterPushNotification();
        }

        // Stop cron triggers before shutting the executor down. Shutdown rejects new submissions
        // but lets running tasks finish.
        scheduler.stop();
        executorService.shutdown();
        // The futures thread is interrupted but not joined.
        handleFuturesThread.interrupt();
        try {
            // Waits at most three minutes. On timeout, tasks are not forced to stop and the flag
            // stays false.
            if (!executorService.awaitTermination(3L, TimeUnit.MINUTES)) {
                setIsTerminated(false);
                LOGGER.error(Logger.EVENT_FAILURE,"Failed to terminate the synchronizer...");
            } else {
                setIsTerminated(true);
                LOGGER.debug(Logger.EVENT_SUCCESS,"Synchronizer is terminated...");
            }
        } catch (final InterruptedException e) {
            // On interrupt, the flag keeps its previous value.
            LOGGER.error(Logger.EVENT_FAILURE, "Termination of synchronizer is being interrupted", e);
        }
    }

    private void setIsTerminated(boolean isTerminated) {
        this.isTerminated = isTerminated;
    }

}
