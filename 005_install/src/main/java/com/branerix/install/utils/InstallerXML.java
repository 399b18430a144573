package com.branerix.install.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads XML files into DOM documents and writes them back indented. The document read last is
 * the one createXMLString() writes.
 */
public class InstallerXML {

	private Document m_document = null;

	public Document readDocument(String fileName) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		m_document = factory.newDocumentBuilder().parse(new File(fileName));
		return m_document;
	}

	/**
	 * @param xml - the XML text
	 * @param namespaceAware - keep the namespaces of the elements
	 */
	public Document readDocumentFromString(String xml, boolean namespaceAware) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		m_document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		return m_document;
	}

	/**
	 * @param indent - spaces a level
	 * @param width - the line width of the layout; elements are written one a line whatever their length
	 * @return the document read last as indented XML text
	 */
	public String createXMLString(int indent, int width) throws Exception {
		StringWriter writer = new StringWriter();
		write(m_document, indent, writer);
		return writer.toString();
	}

	public void writeXMLtoFile(String fileName, String xml) throws Exception {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8)) {
			writer.write(xml);
		}
		LogFile.Log(fileName + " written", 0);
	}

	public void writeXMLtoFile(Document document, File file) throws Exception {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			write(document, 4, writer);
		}
		LogFile.Log(file + " written", 0);
	}

	private static void write(Document document, int indent, Writer writer) throws Exception {
		removeWhitespace(document);
		document.setXmlStandalone(true);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(indent));
		if (document.getDoctype() != null) {
			if (document.getDoctype().getPublicId() != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, document.getDoctype().getPublicId());
			}
			if (document.getDoctype().getSystemId() != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, document.getDoctype().getSystemId());
			}
		}
		transformer.transform(new DOMSource(document), new StreamResult(writer));
	}

	// the layout is made anew: the whitespace between the elements read would add up to it
	private static void removeWhitespace(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				removeWhitespace(child);
			}
			child = next;
		}
	}
}
