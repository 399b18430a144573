package com.branerix.erpln.jca.bdeclient;

import com.branerix.erpln.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * Wrapper for the reply of a BDE call:
 * {@code <xxxResponse><ControlArea/><DataArea><bde/>...</DataArea><InformationArea/></xxxResponse>}.
 */
public class BdeReply {

	private final Element mResponse;

	public BdeReply(Element iResponse) {
		mResponse = iResponse;
	}

	/**
	 * @return the root element of the reply
	 */
	public Element getResponse() {
		return mResponse;
	}

	/**
	 * @return the first BDE element of the data area, null when there is none
	 */
	public Element getBde() {
		return XmlUtil.getFirstChildElement(getBdeDataArea());
	}

	public Element getControlArea() {
		return XmlUtil.getFirstChildElementNamed(mResponse, "ControlArea", false);
	}

	public Element getBdeDataArea() {
		return XmlUtil.getFirstChildElementNamed(mResponse, "DataArea", false);
	}

	public Element getInformationArea() {
		return XmlUtil.getFirstChildElementNamed(mResponse, "InformationArea", false);
	}
}
