/*
 * Signals activation of one session as a simple event whose id is always "onactivate"; it carries
 * no other data.
 */
package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.Visitor;

public class ActivateEvent extends SimpleEvent {
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected ActivateEvent() {		
	}

	public ActivateEvent(String sessionId) {
		super(sessionId, "onactivate");
	}


	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}

}
