/*
 * Mutable integer point compared by value rather than by identity.
 */
package com.branerix.gwtui.shared.dem;

import java.io.Serializable;

/**
 * A point of a process diagram.
 */
public class Position implements Serializable {

	private int m_x;
	private int m_y;

	public Position() {
	}

	public Position(int a_x, int a_y) {
		m_x = a_x;
		m_y = a_y;
	}

	public int getX() {
		return m_x;
	}

	public void setX(int a_x) {
		m_x = a_x;
	}

	public int getY() {
		return m_y;
	}

	public void setY(int a_y) {
		m_y = a_y;
	}

	/**
	 * Equal when x and y both match, so Node.addMidpoint's contains check drops a repeated
	 * midpoint.
	 */
	@Override
	public boolean equals(Object a_other) {
		if (!(a_other instanceof Position)) {
			return false;
		}
		Position other = (Position) a_other;
		return m_x == other.m_x && m_y == other.m_y;
	}

	/**
	 * (2, 5) gives 31*2+5 = 67, and equal points always hash alike.
	 */
	@Override
	public int hashCode() {
		return 31 * m_x + m_y;
	}
}
