package com.branerix.pim.synchronizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * This {@link INotificationListener} collects the synchronized objects and, when the notifier is closed, passes them
 * all to a notifier of the delegate listener on the executor service.
 * 
 * @param <T>
 *            the generic type
 */
public class DelayingNotificationListener<T> implements INotificationListener<T> {

    /** The executor service. */
    private final ExecutorService executorService;

    /** The notification listener. */
    private final INotificationListener<T> notificationListener;

    /**
     * Instantiates a new delaying notification listener.
     * 
     * @param executorService
     *            the executor service
     * @param notificationListener
     *            the delegate notification listener
     */
    public DelayingNotificationListener(
            final ExecutorService executorService, final INotificationListener<T> notificationListener) {
        this.executorService = executorService;
        this.notificationListener = notificationListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.branerix.pim.synchronizer.INotificationListener#createNotifier()
     */
    @Override
    public IPushNotifier<T> createNotifier() {
        // Each notifier collects its own objects, and nothing reaches the delegate until close.
        return new IPushNotifier<T>() {
            /** the list of objects to synchronize. */
            private final List<T> objects = new ArrayList<T>();

            /*
             * (non-Javadoc)
             * 
             * @see com.branerix.pim.synchronizer.IPushNotifier#synchronize(java.lang.Object)
             */
            @Override
            public void synchronize(final T object) {
                // Objects are only buffered here, in the order given, with duplicates and nulls
                // kept.
                objects.add(object);
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.io.Closeable#close()
             */
            @Override
            public void close() throws IOException {
                try {
                    // close returns once the task is submitted and does not wait for it to run.
                    // The task reads this list directly, not a copy, so the list must not be
                    // changed once close has been called.
                    executorService.submit(new Callable<Object>() {
                        /*
                         * (non-Javadoc)
                         * 
                         * @see java.util.concurrent.Callable#call()
                         */
                        @Override
                        public Object call() throws Exception {
                            final IPushNotifier<T> notifier = notificationListener.createNotifier();
                            // The delegate's notifier is closed even if a synchronize call throws.
                            // Any exception from the task is held in the Future returned by
                            // submit, which is not kept, so it is not reported by close.
                            try {
                                for (final T object : objects) {
                                    notifier.synchronize(object);
                                }
                            } finally {
                                notifier.close();
                            }

                            return null;
                        }
                    });
                } catch (final RejectedExecutionException ignore) {
                    // a rejected task is dropped
                }
            }
        };
    }
}
