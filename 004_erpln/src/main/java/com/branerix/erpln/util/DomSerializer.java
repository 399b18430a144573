/*
 * Writes a DOM node through a JAXP identity Transformer with secure processing enabled, the XML
 * declaration left out and UTF-8 output. One constructor keeps the result in a memory buffer for
 * getBytes and toString; the other writes straight to the caller's stream and leaves the buffer
 * null, so getBytes then returns an empty array, as it also does after close.
 */
package com.branerix.erpln.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Serializes a DOM node (without XML declaration) as UTF-8.
 */
public class DomSerializer {

	private ByteArrayOutputStream m_buffer;

	/**
	 * Serializes the node into an internal buffer.
	 */
	public DomSerializer(Node a_node) throws IOException {
		m_buffer = new ByteArrayOutputStream();
		serialize(a_node, m_buffer);
	}

	/**
	 * Serializes the node directly to the given stream.
	 */
	public DomSerializer(Node a_node, OutputStream a_out) throws IOException {
		serialize(a_node, a_out);
	}

	private static void serialize(Node a_node, OutputStream a_out) throws IOException {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			// Secure processing makes the transformer apply the JAXP processing limits.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(a_node), new StreamResult(a_out));
			// Flushed but not closed, so the caller's stream stays usable.
			a_out.flush();
		} catch (TransformerException e) {
			// Transformation errors surface as IOException, the only checked type the constructors
			// declare.
			throw new IOException("Serializing XML failed: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the serialized node as UTF-8 bytes
	 */
	public byte[] getBytes() {
		// Each call returns a fresh copy of the buffer.
		return m_buffer == null ? new byte[0] : m_buffer.toByteArray();
	}

	@Override
	public String toString() {
		return StringUtils.getString(getBytes());
	}

	/**
	 * Releases the buffer.
	 */
	public void close() {
		m_buffer = null;
	}
}
