package com.branerix.pim.synchronizer.utils;

import org.owasp.esapi.Logger;

/**
 * Helpers that either log a throwable or rethrow it, depending on its kind.
 */
public class LoggingUtils {

    /**
     * logs the exception with the specified logger and message. If the
     * cause of the exception is an Error, the cause is rethrown instead.
     *
     * @param t
     *            the exception to log
     * @param logger
     * @param message
     */
    public static void logExceptionCause( final Throwable t, final Logger logger,
        final String message ) {
	// t must have a cause, or an IllegalArgumentException wrapping t is thrown. Only the cause's
	// kind is checked; the logged throwable is t itself, with its full chain.
	final Throwable cause = t.getCause();
	if ( cause == null ) {
	    throw new IllegalArgumentException(
		"Exception has no cause to log", t );
	}
	if ( cause instanceof Error ) {
	    throw (Error) cause;
	} else {
	    logger.error( Logger.EVENT_FAILURE, logSanitize( message ), t );
	}
    }

    /**
     * logs the exception with the specified logger and message. If the
     * cause of the exception is a runtime exception or an Error, the cause
     * is rethrown instead.
     *
     * @param t
     *            the exception to log
     * @param logger
     * @param message
     */
    public static void logCheckedExceptionCause( final Throwable t, final Logger logger,
        final String message ) {
	final Throwable cause = t.getCause();
	if ( cause == null ) {
	    throw new IllegalArgumentException(
		"Exception has no cause to log", t );
	}
	// Unchecked causes are rethrown unchanged, so only checked causes are logged.
	if ( cause instanceof RuntimeException ) {
	    throw (RuntimeException) cause;
	} else if ( cause instanceof Error ) {
	    throw (Error) cause;
	} else {
	    logger.error( Logger.EVENT_FAILURE, logSanitize( message ), t );
	}
    }

    /**
     * logs the exception with the specified logger and message. Runtime
     * exceptions and Errors are rethrown instead.
     *
     * @param t
     *            the exception to log
     * @param logger
     * @param message
     */
    public static void logCheckedException( final Throwable t, final Logger logger,
        final String message ) {
	// Same rule as above, applied to t itself rather than to its cause.
	if ( t instanceof RuntimeException ) {
	    throw (RuntimeException) t;
	} else if ( t instanceof Error ) {
	    throw (Error) t;
	} else {
	    logger.error( Logger.EVENT_FAILURE, logSanitize( message ), t );
	}
    }


    /**
     * logs the exception with the specified logger and message. Errors are
     * rethrown instead.
     *
     * @param t
     *            the exception to log
     * @param logger
     * @param message
     */
    public static void logException( final Throwable t, final Logger logger, final String message ) {
	if ( t instanceof Error ) {
	    throw (Error) t;
	} else {
	    logger.error( Logger.EVENT_FAILURE, logSanitize( message ), t );
	}
    }

    /**
     * replaces line breaks in the message with underscores to avoid splitting
     * of the log messages over several lines.
     *
     * @param message
     *            to sanitize
     */
    public static String logSanitize( final String message ) {
	String result = message;
	if ( result != null ) {
	    // Each line break becomes one underscore, so "a\r\nb" becomes "a__b". A null message is
	    // returned as null.
	    result = result.replace( '\n', '_' );
	    result = result.replace( '\r', '_' );
	}
	return result;
    }

}
