/*
 * Leaf navigation node that adds one optional argument string to the base node fields.
 */
package com.branerix.gwtui.shared.navigation;

public class SessionNode extends BaseNode {
	private String m_argument;

	public String getArgument() {
		return m_argument;
	}

	public void setArgument(String m_argument) {
		this.m_argument = m_argument;
	}	
}
