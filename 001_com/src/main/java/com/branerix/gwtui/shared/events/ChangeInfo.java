/*
 * Serializable value for one edited field: the field name, a tuple index, the new value as text,
 * and a flag for date values. Only the constructor sets the fields and there are no setters, so
 * the values stay fixed after construction.
 */
package com.branerix.gwtui.shared.events;

import java.io.Serializable;

public final class ChangeInfo implements Serializable {

	private String m_field;
	private int m_tuple;
	private String m_value;
	private boolean m_isDate;
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected ChangeInfo() {		
	}

	public ChangeInfo(String field, int tuple, String value, boolean isDate) {
		m_field = field;
		m_tuple = tuple;
		m_value = value;
		m_isDate = isDate;
	}
	
	public final String getField() {
		return m_field;
	}
	
	
	public final int getTuple() {
		return m_tuple;
	}

	public final String getValue() {
		return m_value;
	}

	public final boolean isDate() {
		return m_isDate;
	}
	
	
}
