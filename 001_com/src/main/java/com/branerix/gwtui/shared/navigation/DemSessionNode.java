/*
 * SessionNode that sets the dem flag when constructed and adds an action, a node type, a title and
 * a process-changed flag.
 */
package com.branerix.gwtui.shared.navigation;

import com.branerix.gwtui.shared.NodeType;

public class DemSessionNode extends SessionNode{
	private String m_action;
	private NodeType m_type;
	private String m_title;
	private boolean m_changed;
	
	public DemSessionNode() {		
		setDem(true);
	}
	
	public void setAction(String a_action) {
		m_action = a_action;
	}
	
	public String getAction() {
		return m_action;
	}
	
	public void setType(NodeType a_type) {
		this.m_type = a_type;
	}
	
	public NodeType getType() {
		return m_type;
	}
	
	public void setShowProcessChanged(boolean a_changed) {
		m_changed = a_changed;
	}
	
	public boolean getShowProcessChanged() {
		return m_changed;
	}
	
	public void setTitle(String a_title) {
		m_title = a_title;
	}
	
	public String getTitle() {
		return m_title;
	}
	
	/**
	 * Returns the action instead of the code, so this gives null until setAction is called, even
	 * when a code is set.
	 */
	@Override
	public String getSessionCode() {
		return getAction();
	}
}
