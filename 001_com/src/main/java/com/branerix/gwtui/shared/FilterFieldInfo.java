/*
 * One filter criterion: a field name, a FilterOperatorId, a value and a format string. All four
 * are fixed by the public constructor and read through final getters, so subclasses cannot
 * override them.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * Holds the information for a given field criteria.
 */
public final class FilterFieldInfo implements Serializable {
	private String m_name;
	private FilterOperatorId m_operator;
	private String m_value;
	private String m_format;

	public final String getName() {
		return m_name;
	}

	public final FilterOperatorId getOperator() {
		return m_operator;
	}

	public final String getValue() {
		return m_value;
	}

	public final String getFormat() {
		return m_format;
	}

	/**
	 * Private, so other classes can only build instances through the four-argument constructor.
	 */
	private FilterFieldInfo() {
	}

	public FilterFieldInfo(final String a_name, final FilterOperatorId a_operator, final String a_value,
			final String a_format) {
		m_name = a_name;
		m_operator = a_operator;
		m_value = a_value;
		m_format = a_format;
	}
}
