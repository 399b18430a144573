package com.branerix.erpln.jca.bdeclient;

/**
 * Constants of BDE requests.
 */
public class BdeConstants {

	/**
	 * processingScope values by JcaBdeManager.setProcessingScope number; 0 means not set.
	 */
	public static final String[] PROCESSING_SCOPE = { "", "request", "businessObject", "line" };

	private BdeConstants() {
	}
}
