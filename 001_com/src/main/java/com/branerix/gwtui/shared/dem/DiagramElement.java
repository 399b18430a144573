/*
 * Abstract base giving every diagram item a string id and an accept hook for visitor double
 * dispatch.
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;

public abstract class DiagramElement implements Serializable {
	
	private String m_id;
	
	public String getId() {
		return m_id;
	}
	
	public void setId(String a_id) {
		m_id = a_id;
	}

	public abstract void accept(DiagramElementVisitor a_visitor);

}
