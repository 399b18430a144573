package com.branerix.pim.synchronizer;

/**
 * Generates synchronization keys for new objects.
 */
public interface IKeyGenerator {
    /**
     * @return a new unique key
     */
    String generate();
}
