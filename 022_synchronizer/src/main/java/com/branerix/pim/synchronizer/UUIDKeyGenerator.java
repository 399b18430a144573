/*
 * Generates a new random key on each call, as the 36-character string form of a version 4 UUID.
 */
package com.branerix.pim.synchronizer;

import java.util.UUID;

/**
 * {@link IKeyGenerator} generating random UUIDs.
 */
public class UUIDKeyGenerator implements IKeyGenerator {

    @Override
    public String generate() {
        return UUID.randomUUID().toString();
    }
}
