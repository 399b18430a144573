/*
 * Signals a BDE call that ended with an error, carrying the raw result bytes and the integer
 * return value beside the message. The array is kept by reference, so later edits by the caller
 * show through getResult.
 */
package com.branerix.erpln.jca;

import java.io.UnsupportedEncodingException;

import javax.resource.ResourceException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class BDEException extends ResourceException {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = ESAPI.getLogger(BDEException.class);

	private byte[] m_result;
	private int m_returnValue;
	
	public BDEException(String p_message, byte[] p_result, int p_returnValue) {
		super(p_message);
		m_result = p_result;
		m_returnValue = p_returnValue;
	}
	
	public byte[] getResult() {
		return m_result;
	}

	public String getResultString() {
		String data = "";
		try {
			// A null result makes this throw NullPointerException; only an encoding failure is
			// caught, and that returns the initial empty string.
			data = new String(m_result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.error(Logger.EVENT_FAILURE, "Encoding Failure", e);
		}
		return data;
	}

	public int getReturnValue() {
		return m_returnValue;
	}

	public void setResult(byte[] p_result) {
		m_result = p_result;
	}

	public void setResultString(String p_result) {
		try {
			// If encoding fails the previous bytes are kept; a null argument throws
			// NullPointerException.
			m_result = p_result.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.error(Logger.EVENT_FAILURE, "Encoding Failure", e);
		}
	}

	public void setReturnValue(int p_returnValue) {
		m_returnValue = p_returnValue;
	}
}
