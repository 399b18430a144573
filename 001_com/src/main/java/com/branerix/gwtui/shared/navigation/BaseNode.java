/*
 * Serializable base for navigation tree entries, holding a code, a description, a path of strings,
 * a dem flag, an optional unique id and an order number. getSessionCode returns the code here.
 * Subclasses may override it, as DemSessionNode does to return its action.
 */
package com.branerix.gwtui.shared.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseNode implements Serializable {
	private String m_code;
	private String m_description;
	private List<String> m_path;
	private boolean m_dem;
	private String m_uniqueId = null;
	/**
	 * Stays -1 until setOrder is called; nothing in this class treats that value specially.
	 */
	private int m_order = -1;
	
	public String getCode() {
		return m_code;
	}
	public void setCode(String code) {
		m_code = code;
	}
	public String getDescription() {
		return m_description;
	}
	public void setDescription(String description) {
		m_description = description;
	}
	public List<String> getPath() {
		return m_path;
	}
	public void setPath(String[] path) {
		// Wraps the array in a new ArrayList, so the stored path can later grow. A null array
		// throws here, while the List overload keeps the caller's list as is.
		m_path = new ArrayList<String>(Arrays.asList(path));
	}
	public void setPath(List<String> path) {
		m_path = path;
	}
	public boolean isDem() {
		return m_dem;
	}
	public void setDem(boolean a_dem) {
		m_dem = a_dem;
	}
	
	public String getUniqueId() {
	    return m_uniqueId;
	}
	
	public void setUniqueId(String a_uniqueId) {
	    m_uniqueId = a_uniqueId;
	}
	
	public String getSessionCode() {
		return getCode();
	}
	
	public void setOrder(int a_order) {
		m_order = a_order;
	}
	
	public int getOrder() {
		return m_order;
	}
}
