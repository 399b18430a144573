package com.branerix.pim.synchronizer;

/**
 * Thrown when the synchronization fails for a technical reason.
 */
public class TechnicalSynchronizationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TechnicalSynchronizationException(Throwable cause) {
        super(cause);
    }

    public TechnicalSynchronizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
