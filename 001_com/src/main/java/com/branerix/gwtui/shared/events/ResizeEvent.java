/*
 * Carries two counts, lines and tuples, for one session as an "onresize" event. Neither count is
 * range-checked, so zero or negative values pass through unchanged.
 */
package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.Visitor;

/**
 * Resize request for the list window.
 */
public class ResizeEvent extends SimpleEvent {
	
	private int m_lines;
	private int m_tuples;
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected ResizeEvent() {		
	}

	public ResizeEvent(String sessionId, int lines, int tuples) {
		super(sessionId, "onresize");
		m_lines = lines;
		m_tuples = tuples;		
	}
	
	
	public final int getLines() {
		return m_lines;
	}
	
	public final int getTuples() {
		return m_tuples;
	}

	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}

}
