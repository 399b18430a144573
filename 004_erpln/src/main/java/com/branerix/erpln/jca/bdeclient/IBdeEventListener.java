package com.branerix.erpln.jca.bdeclient;

import org.w3c.dom.Element;

/**
 * Receives the BDE events given to a BdeEventReceiver.
 */
public interface IBdeEventListener {

	/**
	 * @param iEvent root element of the BDE event
	 */
	void onEvent(Element iEvent);
}
