package com.branerix.erpln.util;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static helpers for building, walking and printing DOM trees.
 * All parsers are created with external entities and DTD loading switched off.
 */
public class XmlUtil {

	/**
	 * Static helpers only; no instances.
	 */
	private XmlUtil() {
	}

	/**
	 * Creates a secure, non namespace aware document builder.
	 */
	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		return newDocumentBuilder(false);
	}

	/**
	 * Creates a secure document builder.
	 *
	 * @param a_namespaceAware whether the builder is namespace aware
	 */
	public static DocumentBuilder newDocumentBuilder(boolean a_namespaceAware) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(a_namespaceAware);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// setFeature throws ParserConfigurationException for a feature the parser does not know.
		// Creation then fails instead of returning a parser with these settings missing.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// XInclude and entity reference expansion are also off, so included or entity content is
		// not pulled into the tree.
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}

	/**
	 * Creates a new empty document.
	 */
	public static Document newDocument() {
		try {
			return newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("No XML document builder available", e);
		}
	}

	/**
	 * Creates a SAX parser factory with external entities and DTD loading switched off.
	 */
	public static SAXParserFactory createSAXParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The SAX setFeature can throw several checked exceptions. All of them become one
		// unchecked exception so callers need no handling.
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot secure the SAX parser factory", e);
		}
		return factory;
	}

	private static Document getOwnerDocument(Node a_node) {
		// getOwnerDocument returns null on a Document node, so a document is used as its own
		// owner.
		return a_node.getNodeType() == Node.DOCUMENT_NODE ? (Document) a_node : a_node.getOwnerDocument();
	}

	/**
	 * Creates an element and appends it to the parent.
	 */
	public static Element createChildElement(Node a_parent, String a_name) {
		Element child = getOwnerDocument(a_parent).createElement(a_name);
		a_parent.appendChild(child);
		return child;
	}

	/**
	 * Creates an element holding the given text and appends it to the parent.
	 */
	public static Element createChildElementWithText(Node a_parent, String a_name, String a_text) {
		Element child = createChildElement(a_parent, a_name);
		appendText(child, a_text);
		return child;
	}

	/**
	 * Appends a child; a node of another document is imported (deep) first.
	 *
	 * @return the node actually appended
	 */
	public static Node appendChild(Node a_parent, Node a_child) {
		Document doc = getOwnerDocument(a_parent);
		Node child = a_child;
		// Owner documents are compared by identity. Only a node from another document is
		// deep-copied.
		if (a_child.getOwnerDocument() != doc) {
			child = doc.importNode(a_child, true);
		}
		// After an import the appended node is the copy, so callers must use the return value and
		// not a_child.
		return a_parent.appendChild(child);
	}

	/**
	 * Appends a text node to the parent.
	 */
	public static void appendText(Node a_parent, String a_text) {
		// Null text appends nothing, which leaves the element empty.
		if (a_text != null) {
			a_parent.appendChild(getOwnerDocument(a_parent).createTextNode(a_text));
		}
	}

	/**
	 * @return the first child element of the node, null when there is none
	 */
	public static Element getFirstChildElement(Node a_node) {
		if (a_node == null) {
			return null;
		}
		// Text, comment and other non-element children are skipped.
		for (Node child = a_node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * @return the next sibling element of the node, null when there is none
	 */
	public static Element getNextSiblingElement(Node a_node) {
		if (a_node == null) {
			return null;
		}
		for (Node sibling = a_node.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
			if (sibling.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) sibling;
			}
		}
		return null;
	}

	/**
	 * Finds the first child element with the given name.
	 *
	 * @param a_deep also search the descendants (depth first)
	 */
	public static Element getFirstChildElementNamed(Node a_node, String a_name, boolean a_deep) {
		for (Element child = getFirstChildElement(a_node); child != null; child = getNextSiblingElement(child)) {
			// getNodeName gives the qualified name, so "ns:x" does not match "x".
			if (a_name.equals(child.getNodeName())) {
				return child;
			}
			// The whole subtree of a child is searched before the next sibling. A deeper match
			// under an earlier child wins over a direct child further on.
			if (a_deep) {
				Element found = getFirstChildElementNamed(child, a_name, true);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the concatenated text of the node's descendants, "" for null
	 */
	public static String getTextForNode(Node a_node) {
		if (a_node == null) {
			return "";
		}
		// getTextContent returns null for a Document node, which becomes "".
		String text = a_node.getTextContent();
		return text == null ? "" : text;
	}

	/**
	 * Parses an XML string.
	 *
	 * @return the root element
	 */
	public static Node convertStringToNode(String a_xml) {
		try {
			Document doc = newDocumentBuilder().parse(new InputSource(new StringReader(a_xml)));
			return doc.getDocumentElement();
		} catch (Exception e) {
			// Every failure, including a null string, arrives as IllegalArgumentException.
			throw new IllegalArgumentException("Not a valid XML string: " + e.getMessage(), e);
		}
	}

	/**
	 * Formats XML for logging. Never throws: null gives "", non-XML is returned as text.
	 */
	public static String getPrettyXml(byte[] a_xml) {
		if (a_xml == null) {
			return "";
		}
		try {
			DocumentBuilder builder = newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // no parse errors on stderr
			// DefaultHandler still throws on fatal errors, which ends in the text fallback below.
			Document doc = builder.parse(new ByteArrayInputStream(a_xml));
			TransformerFactory factory = TransformerFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// Output property of the JDK transformer. INDENT alone may break lines without
			// indenting them.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			return StringUtils.getString(a_xml);
		}
	}

	/**
	 * Escapes a value for use inside a double or single quoted XML attribute.
	 */
	public static String escapeAttributeValue(String a_value) {
		// Null becomes an empty attribute value, not the text "null".
		if (a_value == null) {
			return "";
		}
		// The capacity is only the input length; each escape grows the builder.
		StringBuilder sb = new StringBuilder(a_value.length());
		for (int i = 0; i < a_value.length(); i++) {
			char c = a_value.charAt(i);
			switch (c) {
			// Characters are escaped one by one, so input that is already escaped is escaped
			// again: "&amp;" becomes "&amp;amp;".
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
