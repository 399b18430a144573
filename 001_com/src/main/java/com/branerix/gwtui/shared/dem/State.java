/*
 * Abstract Node kind that owns a DescriptionData, created on the first getOrCreateDescriptionData
 * call and reused afterwards.
 */
package com.branerix.gwtui.shared.dem;

public abstract class State extends Node {
	
	private DescriptionData m_descriptionData; 
	
	public DescriptionData getOrCreateDescriptionData() {
		if(m_descriptionData == null) {
			m_descriptionData = new DescriptionData();
		}
		return m_descriptionData;
	}

}
