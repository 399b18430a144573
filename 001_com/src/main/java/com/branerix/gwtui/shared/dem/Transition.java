/*
 * Edge between two Nodes, with an ordered list of bend points, an optional description block and a
 * flag that defaults to true. The no-argument constructor leaves both endpoints null, so getSource
 * and getDestination return null until the setters run.
 */
package com.branerix.gwtui.shared.dem;

import java.util.ArrayList;
import java.util.List;

public class Transition extends DiagramElement {
	
	private Node m_source;
	private Node m_destination;
	private DescriptionData m_descriptionData;
	/**
	 * Read and written through isStaticTransition and setStaticTransition.
	 */
	private boolean m_isRealTransition = true;
	private List<Position> m_midpoints = new ArrayList<Position>();
	
	
	public Transition(Node a_source, Node a_destination) {
		m_source = a_source;
		m_destination = a_destination;
	}
	
	public Transition() {
	}

	public Node getSource() {
		return m_source;
	}

	public Node getDestination() {
		return m_destination;
	}
	
	public void setSource(Node a_source) {
		m_source = a_source;
	}
	
	public void setDestination(Node a_destination) {
		m_destination = a_destination;
	}

	@Override
	public void accept(DiagramElementVisitor a_visitor) {
		a_visitor.visit(this);
	}

	/**
	 * The duplicate check uses Position's equals, so a point already present is skipped and
	 * first-insertion order is kept.
	 */
	public void addMidpoint(Position pos) {
		if(!m_midpoints.contains(pos)) {
			m_midpoints.add(pos);
		}
	}
	
	public List<Position> getMidpoints() {
		return m_midpoints;
	}

	/**
	 * Creates the description block on first call; getDescriptionData returns null until this has
	 * run.
	 */
	public DescriptionData getOrCreateDescriptionData() {
		if(m_descriptionData == null) {
			m_descriptionData = new DescriptionData();
		}
		return m_descriptionData;
	}
	
	public boolean isStaticTransition() {
		return m_isRealTransition;
	}
	
	public void setStaticTransition(boolean a_isStaticTransition) {
		m_isRealTransition = a_isStaticTransition;
	}
	
	public DescriptionData getDescriptionData() {
		return m_descriptionData;
	}

}
