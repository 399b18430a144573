package com.branerix.erpln.jca.bdeclient;

import com.branerix.erpln.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * The filter part of a BDE request; callers add the filter conditions to getRoot().
 */
public class BdeFilter {

	private final Element mRoot = XmlUtil.newDocument().createElement("filter");

	public Element getRoot() {
		return mRoot;
	}
}
