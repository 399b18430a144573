package com.branerix.erpln.jca.bdeclient;

import com.branerix.erpln.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * Wrapper to read and add the simple values (child elements with text) of a BDE element.
 */
public class BusinessDataEntity {

	private final Element mElement;

	public BusinessDataEntity(Element iElement) {
		mElement = iElement;
	}

	public void addValue(String iName, String iValue) {
		XmlUtil.createChildElementWithText(mElement, iName, iValue);
	}

	public void addValue(String iName, int iValue) {
		addValue(iName, Integer.toString(iValue));
	}

	public void setAttribute(String iName, String iValue) {
		mElement.setAttribute(iName, iValue);
	}

	/**
	 * @return the text of the first child element with the name, "" when there is none
	 */
	public String getValueNoChecks(String iName) {
		Element child = XmlUtil.getFirstChildElementNamed(mElement, iName, false);
		return child == null ? "" : XmlUtil.getTextForNode(child);
	}
}
