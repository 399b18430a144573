package com.branerix.gwtui.server.ifs;

/**
 * Exception thrown when error communicating with the IFS Masterdata webservice.
 *
 */
public class WebserviceException extends Exception {

	/**
	 * Constructor.
	 *
	 * @param a_message
	 *            the message
	 * @param a_throwable
	 *            the throwable
	 */
	public WebserviceException(String a_message, Throwable a_throwable) {
		// Every message gets the same prefix, so "timeout" becomes "Error calling web service:
		// timeout".
		super("Error calling web service: " + a_message, a_throwable);
	}

	/**
	 * Constructor.
	 *
	 * @param a_message
	 *            the message
	 */
	public WebserviceException(String a_message) {
		super("Error calling web service: " + a_message);
	}
}
