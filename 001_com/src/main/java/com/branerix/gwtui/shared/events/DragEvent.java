/*
 * Describes dragging a set of nodes onto a target node in a target session, which may differ from
 * the source session. It extends CallInfoBase directly rather than SimpleEvent, so it has no event
 * id string.
 */
package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.Visitor;

public class DragEvent extends CallInfoBase {

	private String m_targetSessionId;
	private String m_targetNodeId;
	private String[] m_nodes;
	
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected DragEvent() {		
	}

	public DragEvent(String sessionId, String[] nodes, String targetSessionId, String targetNodeId ) {
		super(sessionId);
		m_nodes = nodes;
		m_targetSessionId = targetSessionId;
		m_targetNodeId = targetNodeId;
	}
	
	/**
	 * Returns the stored array itself; neither the constructor nor this getter copies it, so
	 * changes are visible to both sides.
	 */
	public final String[] getNodes() {
		return m_nodes;
	}
	
	public final String getTargetSessionId() {
		return m_targetSessionId;
	}
	
	public final String getTargetNodeId() {
		return m_targetNodeId;
	}
	

	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}

}
