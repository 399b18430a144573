package com.branerix.gwtui.shared.dem;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a process diagram (activity or state): its box, the midpoints of the transitions
 * leaving it and the number of transitions arriving at it.
 */
public abstract class Node extends DiagramElement {

	private int m_x;
	private int m_y;
	private int m_width;
	private int m_height;
	private int m_indegree;
	private List<Position> m_midpoints = new ArrayList<Position>();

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

	public int getWidth() {
		return m_width;
	}

	public void setWidth(int a_width) {
		m_width = a_width;
	}

	public int getHeight() {
		return m_height;
	}

	public void setHeight(int a_height) {
		m_height = a_height;
	}

	public void addMidpoint(Position a_pos) {
		if (!m_midpoints.contains(a_pos)) {
			m_midpoints.add(a_pos);
		}
	}

	public List<Position> getMidpoints() {
		return m_midpoints;
	}

	public void incIndegree() {
		m_indegree++;
	}
}
