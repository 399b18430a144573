package com.branerix.erpln.jca.bdeclient;

import com.branerix.erpln.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * The backend answered a BDE call with an error result (a non-zero return value);
 * the message holds the text of the result's information area.
 */
public class JcaBdeResultException extends BdeException {

	private static final long serialVersionUID = 1L;

	public JcaBdeResultException(Element iResult) {
		super("BDE call returned an error: " + getText(iResult));
	}

	private static String getText(Element iResult) {
		Element information = new BdeReply(iResult).getInformationArea();
		return XmlUtil.getTextForNode(information != null ? information : iResult).trim();
	}
}
