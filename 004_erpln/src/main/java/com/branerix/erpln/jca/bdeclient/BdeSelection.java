package com.branerix.erpln.jca.bdeclient;

import com.branerix.erpln.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * The selection part of a BDE request; callers add the selection fields to getRoot().
 */
public class BdeSelection {

	/**
	 * Each selection owns a fresh document. Add nodes from other documents through
	 * XmlUtil.appendChild, which imports them.
	 */
	private final Element mRoot = XmlUtil.newDocument().createElement("selection");

	public Element getRoot() {
		return mRoot;
	}
}
