// Stand-in for the ERP LN server: XML parsing and compact writing of requests and replies.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses request bytes and writes replies as compact XML (no white space between elements).
 */
final class Xml {

	private Xml() {
	}

	static Element parse(byte[] a_xml) throws FunctionException {
		try {
			Document doc = XmlUtil.newDocumentBuilder().parse(new ByteArrayInputStream(a_xml));
			return doc.getDocumentElement();
		} catch (Exception e) {
			throw new FunctionException("Request is no valid XML: " + e.getMessage());
		}
	}

	/**
	 * @return the root element of a data file of the stand-in, without the white space between elements
	 */
	static Element read(Path a_file) throws FunctionException {
		try {
			return parse(new String(Files.readAllBytes(a_file), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><")
					.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new FunctionException("Data file " + a_file + " not readable: " + e.getMessage());
		}
	}

	static byte[] bytes(Node a_node) {
		try {
			return new DomSerializer(a_node).getBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static Element newRoot(String a_name) {
		Document doc = XmlUtil.newDocument();
		Element root = doc.createElement(a_name);
		doc.appendChild(root);
		return root;
	}

	static List<Element> children(Element a_parent) {
		List<Element> children = new ArrayList<>();
		for (Element child = XmlUtil.getFirstChildElement(a_parent); child != null; child = XmlUtil.getNextSiblingElement(child)) {
			children.add(child);
		}
		return children;
	}

	static String childText(Element a_parent, String a_name) {
		Element child = XmlUtil.getFirstChildElementNamed(a_parent, a_name, false);
		return child == null ? null : XmlUtil.getTextForNode(child);
	}

	/**
	 * The error reply BaanDLLCall and BaanSQLQuery understand: one element per message.
	 */
	static byte[] error(String a_message) {
		Element error = newRoot("error");
		XmlUtil.createChildElementWithText(error, "msg", a_message);
		return bytes(error);
	}

	/**
	 * Appends one page of rows as tuples and a copy of the request constructor whose cursor
	 * tells where the next page starts (position "" after the last page).
	 */
	static void appendPage(Element a_target, List<Element> a_rows, Element a_constructor, String a_cursorId) {
		Element cursor = XmlUtil.getFirstChildElementNamed(a_constructor, "cursor", false);
		int numRows = 10;
		int position = 0;
		try {
			numRows = Integer.parseInt(cursor.getAttribute("numRows"));
		} catch (NumberFormatException e) {
			// default page size
		}
		try {
			position = Integer.parseInt(cursor.getAttribute("position"));
		} catch (NumberFormatException e) {
			// first page
		}
		if (numRows <= 0) {
			numRows = a_rows.size();
		}
		int end = Math.min(a_rows.size(), position + numRows);
		for (int i = position; i < end; i++) {
			Element tuple = XmlUtil.createChildElement(a_target, "tuple");
			Element old = XmlUtil.createChildElement(tuple, "old");
			XmlUtil.appendChild(old, a_rows.get(i));
		}
		Element constructor = (Element) XmlUtil.appendChild(a_target, a_constructor);
		Element nextCursor = XmlUtil.getFirstChildElementNamed(constructor, "cursor", false);
		nextCursor.setAttribute("id", a_cursorId);
		nextCursor.setAttribute("position", end < a_rows.size() ? Integer.toString(end) : "");
	}
}
