package com.branerix.pim.synchronizer;

/**
 * Thrown when data cannot be read from or written to a module.
 */
public class DataIntegritySynchronizationException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataIntegritySynchronizationException(String message) {
        super(message);
    }

    public DataIntegritySynchronizationException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataIntegritySynchronizationException(Throwable cause) {
        super(cause);
    }
}
