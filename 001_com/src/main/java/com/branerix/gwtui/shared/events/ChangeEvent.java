/*
 * Reports a field change in one session as an "onchange" event, pairing a ChangeInfo with a
 * FocusInfo; both are stored as given, with no null check.
 */
package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.Visitor;

public class ChangeEvent extends SimpleEvent {

	private ChangeInfo m_info;
	private FocusInfo m_focus;
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected ChangeEvent() {		
	}

	public ChangeEvent(String sessionId, ChangeInfo info, FocusInfo focus) {
		super(sessionId,"onchange");
		m_info = info;
		m_focus = focus;
	}
	
	public ChangeInfo getInfo() {
		return m_info;
	}
	
	public FocusInfo getFocus() {
		return m_focus;
	}

	@Override
	public void accept(Visitor a_visitor) {
		// Overridden so that this has the static type ChangeEvent and the matching visit overload
		// is chosen.
		a_visitor.visit(this);
	}

}
