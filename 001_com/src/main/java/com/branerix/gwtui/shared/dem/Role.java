/*
 * Serializable holder of a role's id, description, authorization and excluded values, all strings
 * set and read through plain accessors with no parsing or checks; every field stays null until its
 * setter runs.
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;

public class Role implements Serializable {
	
	private String m_id;
	
	private String m_description;
	
	private String m_authorization;
	
	private String m_excluded;

	public String getId() {
		return m_id;
	}

	public void setId(String a_id) {
		m_id = a_id;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String a_description) {
		m_description = a_description;
	}

	public String getAuthorization() {
		return m_authorization;
	}

	public void setAuthorization(String a_authorization) {
		this.m_authorization = a_authorization;
	}

	public String getExcluded() {
		return m_excluded;
	}

	public void setExcluded(String a_excluded) {
		m_excluded = a_excluded;
	}

}
