package com.branerix.pim.synchronizer;

/**
 * Detects objects deleted from a module: an object which has been synchronized before and is now missing in some
 * module must be deleted from all modules.
 */
public final class SynchronizedObjectDeletedChecker {

    private SynchronizedObjectDeletedChecker() {
        // not instantiable
    }

    /**
     * @param objects the object of each module for one key, null where a module lacks it
     * @return whether some module lacks the object while a present copy has been synchronized before
     */
    public static <T extends ISynchronizable> boolean shouldDelete(T[] objects) {
        boolean missing = false;
        boolean synchronizedBefore = false;
        for (T object : objects) {
            if (object == null) {
                missing = true;
            } else if (object.isSynchronized()) {
                synchronizedBefore = true;
            }
        }
        return missing && synchronizedBefore;
    }
}
