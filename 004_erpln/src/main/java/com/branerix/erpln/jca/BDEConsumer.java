package com.branerix.erpln.jca;

/**
 * Receives the BDE messages (events) published by the backend.
 */
public interface BDEConsumer {

	/**
	 * @param bdeMessage the BDE message (XML)
	 * @return 0 when handled, negative on failure
	 */
	int onBDEMessage(byte[] bdeMessage);
}
