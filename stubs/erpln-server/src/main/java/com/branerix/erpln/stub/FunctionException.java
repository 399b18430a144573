// Stand-in for the ERP LN server: an error a backend function answers with.
package com.branerix.erpln.stub;

/**
 * The function failed; the message becomes the text of the error reply.
 */
public class FunctionException extends Exception {

	private static final long serialVersionUID = 1L;

	public FunctionException(String a_message) {
		super(a_message);
	}
}
