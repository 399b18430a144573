/*
 * Text plus an optional Position; getOrCreatePos creates the Position on first call and keeps it,
 * while getPos returns null until one is created or set.
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;

public class DescriptionData implements Serializable {
	
	private String m_text;
	private Position pos;
	
	public String getText() {
		return m_text;
	}
	
	public void setText(String a_description) {
		m_text = a_description;
	}

	public Position getOrCreatePos() {
		if(pos == null) {
			pos = new Position();
		}
		return pos;
	}	
	
	public void setPos(Position a_pos) {
		pos = a_pos;
	}
	
	public Position getPos() {
		return pos;
	}

}
