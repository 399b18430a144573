package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.Visitor;

/**
 * Scroll request for the list window. 
 */
public class ScrollEvent extends SimpleEvent {
	
	private int m_times;
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected ScrollEvent() {		
	}

	/**
	 * times is stored unchecked; zero and negative values are left to the handler.
	 */
	public ScrollEvent(String sessionId, int times ) {
		super(sessionId,"onscroll");
		m_times = times;
	}
	
	
	public final int getTimes() {
		return m_times;
	}

	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}

}
