package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.Visitor;

/**
 * Focus change event. Any of the from or to field can be null and this indicate 
 * that something was not focused ( Form never gets focus ). 
 */
public class FocusEvent extends SimpleEvent {
	
	private FocusInfo m_from;
	private FocusInfo m_to;
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected FocusEvent() {		
	}

	public FocusEvent(FocusInfo from, FocusInfo to) {
		// The session comes from 'from' when present, else from 'to'; passing both as null throws
		// NullPointerException.
		super((from!=null ? from.getSessionId() : to.getSessionId()), "onfocus" );
		m_from = from;
		m_to = to;
	}
	
	public final FocusInfo getFrom() {
		return m_from;
	}

	public final FocusInfo getTo() {
		return m_to;
	}
	
	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}
	

}
