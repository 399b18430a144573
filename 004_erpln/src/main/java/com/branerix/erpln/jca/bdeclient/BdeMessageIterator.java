package com.branerix.erpln.jca.bdeclient;

import org.w3c.dom.Element;

/**
 * Iterates over the message elements of the information area of a BDE reply.
 */
public class BdeMessageIterator extends ElementIterator {

	public BdeMessageIterator(Element iInformationArea) {
		super(iInformationArea);
	}
}
