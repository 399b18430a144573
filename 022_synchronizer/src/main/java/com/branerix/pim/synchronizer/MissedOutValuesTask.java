package com.branerix.pim.synchronizer;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Task which fills in any values that were not received during the read phase
 *
 * @param <T>
 *            the cross-referencing class
 */
public class MissedOutValuesTask<T> implements Callable<Object> {
    private final IModule<T> module;
    private final int index;
    private final ConcurrentMap<Object, T[]> synchronizationMap;
    private static final Logger LOGGER = ESAPI.getLogger(MissedOutValuesTask.class);

    /**
     * Constructor
     * 
     * @param index
     *            int position of this module in the cross-reference array
     * @param module
     *            {@link IModule}
     * @param synchronizationMap
     *            map of cross-references
     */
    public MissedOutValuesTask(int index, IModule<T> module,
            ConcurrentMap<Object, T[]> synchronizationMap) {
        this.index = index;
        this.module = module;
        this.synchronizationMap = synchronizationMap;
    }

    /**
     * One getter serves the whole pass. It is closed in finally, even when a lookup throws.
     */
    @Override
    public Object call() throws Exception {
        IGetter<T> getter = null;
        try {
            getter = module.getSource().getGetter();
            Set<Object> keys = synchronizationMap.keySet();
            for (Object key : keys) {
                T[] values = synchronizationMap.get(key);
                T value = values[index];
                // Values already read are left untouched. The getter's result is written straight
                // into the shared array held in the map.
                if (value == null) {
                    try {
                        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Getter=" + getter);
                        // The key must be a String, or the cast fails. If the getter returns null,
                        // the slot stays empty.
                        values[index] = getter.get((String) key);
                    } catch (UnsupportedOperationException e) {
                        // An unsupported getter is logged and the loop moves on to the next key.
                        LOGGER.error(Logger.EVENT_FAILURE, "Getter not supported for this type", e);
                    }
                }
            }
        } finally {
            if (getter != null) {
                getter.close();
            }
        }
        return null;
    }
}
