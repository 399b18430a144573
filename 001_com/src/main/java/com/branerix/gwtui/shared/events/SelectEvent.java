/*
 * Reports a selection of tuple indexes in one session under the id "mark.occur", with flags for
 * the Ctrl and Shift keys.
 */
package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.Visitor;

/**
 * Select event.
 */
public class SelectEvent extends SimpleEvent {
	
	private boolean m_shift;
	private boolean m_ctrl;
	private int[] m_tuples;
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected SelectEvent() {		
	}

	/**
	 * Parameters run ctrl then shift, while the fields are declared shift first; callers must pass
	 * ctrl before shift.
	 */
	public SelectEvent(String sessionId, int[] a_tuples, boolean a_ctrl, boolean a_shift ) {
		super(sessionId,"mark.occur");
		m_tuples = a_tuples;
		m_shift = a_shift;
		m_ctrl = a_ctrl;
	}

	
	public final boolean isShiftKey() {
		return m_shift;
	}

	public final boolean isCtrlKey() {
		return m_ctrl;
	}
	
	/**
	 * Returns the caller's array itself, because the constructor does not copy it.
	 */
	public final int[] getTuples() {
		return m_tuples;
	}

	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}

}
