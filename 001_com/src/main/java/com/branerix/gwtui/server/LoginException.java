/*
 * Checked login failure that carries a label code and its data arguments, with or without a cause;
 * getData returns the varargs array the constructor received.
 */
package com.branerix.gwtui.server;

/**
 * Login failure described by a label code and its data.
 */
public class LoginException extends Exception {
	private final String m_labelCode;
	private final Object[] m_data;

	public LoginException(Throwable cause,
			String labelCode, Object... data) {
		super(cause);
		m_labelCode = labelCode;
		m_data = data;
	}

	public LoginException(String labelCode, Object... data) {
		m_labelCode = labelCode;
		m_data = data;
	}

	public String getLabelCode() {
		return m_labelCode;
	}

	public Object[] getData() {
		return m_data;
	}
}
