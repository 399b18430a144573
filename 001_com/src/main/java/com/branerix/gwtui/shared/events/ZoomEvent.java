/*
 * Carries a ChangeInfo naming a field, tuple and value for one session, as a simple event with the
 * id "zoom". It adds nothing else.
 */
package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.Visitor;

public class ZoomEvent extends SimpleEvent {
	
	
	private ChangeInfo m_changeInfo;
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected ZoomEvent() {		
	}

	public ZoomEvent(String sessionId, ChangeInfo changeInfo) {
		super(sessionId, "zoom");
		m_changeInfo = changeInfo;
	}
	
	public final ChangeInfo getChangeInfo() {
		return m_changeInfo;
	}


	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}

}
