/*
 * Carries a PersonalizationData object for one session as an "onpersonalize" event. The data is
 * stored by reference and getData returns that same object.
 */
package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.PersonalizationData;
import com.branerix.gwtui.shared.Visitor;

public class PersonalizeEvent extends SimpleEvent {
	
	private PersonalizationData m_data;

	/**
	 * Empty constructor for Serialization.
	 */
	protected PersonalizeEvent() {		
	}

	
	public PersonalizeEvent(String sessionId, PersonalizationData a_data) {
		super(sessionId, "onpersonalize");
		m_data = a_data;
	}


	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}


	public PersonalizationData getData() {
		return m_data;
	}
	

}
