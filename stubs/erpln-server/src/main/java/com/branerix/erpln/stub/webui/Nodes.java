// Stand-in for the ERP LN server: reading the web UI data files and building reply elements.
package com.branerix.erpln.stub.webui;

import com.branerix.erpln.stub.FunctionException;
import com.branerix.erpln.util.XmlUtil;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Small XML helpers of the web UI functions. Replies are built in new documents without white space,
 * the data files are read at each call (so they can be edited while the stand-in runs).
 */
final class Nodes {

	private Nodes() {
	}

	static Element read(Path a_file) throws FunctionException {
		try (InputStream in = Files.newInputStream(a_file)) {
			Document doc = XmlUtil.newDocumentBuilder().parse(in);
			return doc.getDocumentElement();
		} catch (Exception e) {
			throw new FunctionException("Data file " + a_file.getFileName() + " not readable: " + e.getMessage());
		}
	}

	static Element root(String a_name) {
		Document doc = XmlUtil.newDocument();
		Element root = doc.createElement(a_name);
		doc.appendChild(root);
		return root;
	}

	static List<Element> children(Element a_parent, String a_name) {
		List<Element> children = new ArrayList<>();
		for (Element child = XmlUtil.getFirstChildElement(a_parent); child != null; child = XmlUtil.getNextSiblingElement(child)) {
			if (a_name == null || a_name.equals(child.getNodeName())) {
				children.add(child);
			}
		}
		return children;
	}

	/** @return the first child element named a_name whose attribute a_attribute is a_value, null if none */
	static Element find(Element a_parent, String a_name, String a_attribute, String a_value) {
		for (Element child : children(a_parent, a_name)) {
			if (child.getAttribute(a_attribute).equals(a_value)) {
				return child;
			}
		}
		return null;
	}

	static Element add(Element a_parent, String a_name, String... a_attributes) {
		Element child = XmlUtil.createChildElement(a_parent, a_name);
		for (int i = 0; i + 1 < a_attributes.length; i += 2) {
			child.setAttribute(a_attributes[i], a_attributes[i + 1]);
		}
		return child;
	}

	static Element addText(Element a_parent, String a_name, String a_text) {
		return XmlUtil.createChildElementWithText(a_parent, a_name, a_text);
	}

	/** @return the text of the child element, "" when there is none */
	static String text(Element a_parent, String a_name) {
		return XmlUtil.getTextForNode(XmlUtil.getFirstChildElementNamed(a_parent, a_name, false));
	}
}
