package com.branerix.erpln.jca.bdeclient;

/**
 * A failure of a BDE call made through JcaBdeManager.
 */
public class BdeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean mPossibleHandlerCrash;

	public BdeException(String iMessage) {
		this(iMessage, null, false);
	}

	/**
	 * @param iPossibleHandlerCrash true when the connection to the BDE handler may be lost
	 */
	public BdeException(String iMessage, Exception iCause, boolean iPossibleHandlerCrash) {
		super(iMessage, iCause);
		mPossibleHandlerCrash = iPossibleHandlerCrash;
	}

	@Override
	public String toString() {
		return mPossibleHandlerCrash ? super.toString() + " (possible BDE handler crash)" : super.toString();
	}
}
