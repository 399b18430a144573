package com.branerix.gwtui.shared.events;

import java.io.Serializable;

/**
 * FocusInfo is used as remote representation for field focus requests ands field
 * focus itself. Any of the fields com be null if field does not have focus
 * or request is dangling.
 */
public final class FocusInfo implements Serializable {

	private String m_sessionId;
	private String m_field;
	private int m_tuple;
	private boolean m_tabbing;
	private boolean m_shift;
	
	/**
	 * Empty constructor for Serialization
	 */
	private FocusInfo() {
	}
	
	/**
	 * Tabbing starts false, and shift keeps its default of false.
	 */
	public FocusInfo(String a_sessionId, String a_field, int a_tuple) {
		m_sessionId = a_sessionId;
		m_field = a_field;
		m_tuple = a_tuple;
		m_tabbing = false;
	}
	
	
	public String getSessionId() {
		return m_sessionId;
	}

	public int getTuple() {
		return m_tuple;
	}
	
	public String getField() {
		return m_field;
	}
	
	/**
	 * True only when there is no field and tabbing was set; an empty info without tabbing is not
	 * pending.
	 */
	public boolean isPending() {
		return m_field == null && isTabbing();
	}
	
	public void setTabbing( boolean a_tabbing ) {
		m_tabbing = a_tabbing;
	}
	
	public boolean isTabbing() {
		return m_tabbing;
	}
	
	public void setShift( boolean shift ) {
		m_shift = shift;
	}
	
	public boolean isShift() {
		return m_shift;
	}
	
	/**
	 * Depends only on the field; session id and tuple are not looked at.
	 */
	public boolean isEmpty() {
		return m_field == null;
	}
}
