/*
 * Result of a BOD dispatch: the raw response bytes and an HTTP status code.
 */
package com.branerix.erpln.jca;

public interface BODResponse {
	public byte[] getResponse();
	public int getHTTPStatusCode();
}
