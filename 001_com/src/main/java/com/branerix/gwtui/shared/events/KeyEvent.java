/*
 * Reports a key press in one session as an "onkey" event, carrying a key code and a separate
 * modifier state value.
 */
package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.Visitor;

/**
 * Key event. 
 */
public class KeyEvent extends SimpleEvent {

	/**
	 * STATE_CTRL_SHIFT is 8192 + 4096 = 12288. The two values share no bits, so the sum equals
	 * their bitwise OR.
	 */
	public final static int STATE_CTRL = 8192;
	public final static int STATE_CTRL_SHIFT = STATE_CTRL + 4096;
	
	private int m_key;
	private int m_state;
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected KeyEvent() {		
	}

	public KeyEvent(String sessionId, int key, int state) {
		super(sessionId, "onkey");
		m_key = key;
		m_state = state;
	}
	
	
	public final int getKey() {
		return m_key;
	}
	
	public final int getState() {
		return m_state;
	}

	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}

}
