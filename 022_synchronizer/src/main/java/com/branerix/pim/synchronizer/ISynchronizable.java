package com.branerix.pim.synchronizer;

import org.joda.time.DateTime;

/**
 * An object which can be synchronized between modules. Objects are matched across modules by their key.
 */
public interface ISynchronizable {
    /**
     * @return the synchronization key, null for an object that has not been keyed yet
     */
    String getKey();

    /**
     * @param key the synchronization key
     */
    void setKey(String key);

    /**
     * @return whether the object takes part in the synchronization
     */
    boolean requireSynchronization();

    /**
     * @return whether the object has been deleted in its module
     */
    boolean isDeleted();

    /**
     * @return whether the object has been synchronized before
     */
    boolean isSynchronized();

    /**
     * @return the moment of the last modification
     */
    DateTime getLastModified();
}
