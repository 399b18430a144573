package com.branerix.pim.synchronizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Submits the tasks of the synchronization process.
 */
public final class SynchronizationTasks {

    private SynchronizationTasks() {
        // not instantiable
    }

    /**
     * Submits a {@link NewObjectTask} for each session, keying the new objects read from its module.
     *
     * @param newObjectLists for each module, the objects read without a key (null where the module was not read)
     * @param sessions the session of each module, null for a module without target
     * @param keyGenerator generator of the keys
     * @return for each session, the Future of the keyed objects; for a null session an empty list, as the keys
     *         of its objects cannot be stored
     */
    public static <T extends ISynchronizable> List<Future<List<T>>> createNewObjects(List<List<T>> newObjectLists,
            IExecutingSession<T>[] sessions, IKeyGenerator keyGenerator) {
        List<Future<List<T>>> futures = new ArrayList<Future<List<T>>>();
        for (int i = 0; i < sessions.length; i++) {
            if (sessions[i] == null) {
                futures.add(CompletableFuture.completedFuture(Collections.<T>emptyList()));
            } else {
                futures.add(sessions[i].getExecutorService().submit(
                        new NewObjectTask<T>(sessions[i], newObjectLists.get(i), keyGenerator)));
            }
        }
        return futures;
    }
}
