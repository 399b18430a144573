/*
 * Checks the XmlUtil helpers and one PasswordEncryption case: importing a node parsed from another
 * document, shallow and deep searches, serializing with DomSerializer, pretty printing that falls
 * back to the raw text, and decryption of text with an odd length.
 */
package com.branerix.erpln.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.util.encryption.PasswordEncryption;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtilTest {

	@Test
	public void appendChildImportsNodeOfOtherDocumentAndSerializes() throws Exception {
		Document doc = XmlUtil.newDocument();
		Element root = doc.createElement("root");
		doc.appendChild(root);
		// The parsed element belongs to a document of its own, so appendChild has to import it.
		Node foreign = XmlUtil.convertStringToNode("<a x=\"1\"><b>t\u00e9xt</b></a>");

		Node appended = XmlUtil.appendChild(root, foreign);

		assertSame(doc, appended.getOwnerDocument());
		assertSame(appended, XmlUtil.getFirstChildElementNamed(root, "a", false));
		assertEquals("t\u00e9xt", XmlUtil.getTextForNode(XmlUtil.getFirstChildElementNamed(root, "b", true)));
		// b is a grandchild of root, so only the deep search finds it.
		assertEquals(null, XmlUtil.getFirstChildElementNamed(root, "b", false));
		DomSerializer serializer = new DomSerializer(root);
		// The serialized form is expected without an XML declaration or added whitespace, and the
		// accented character must come back through UTF-8.
		assertEquals("<root><a x=\"1\"><b>t\u00e9xt</b></a></root>", new String(serializer.getBytes(), StandardCharsets.UTF_8));
		assertEquals(serializer.toString(), new String(serializer.getBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void prettyXmlNeverThrows() {
		assertEquals("", XmlUtil.getPrettyXml(null));
		// Text that does not parse is returned unchanged by the catch in getPrettyXml.
		assertEquals("not <xml", XmlUtil.getPrettyXml("not <xml".getBytes(StandardCharsets.UTF_8)));
		String pretty = XmlUtil.getPrettyXml("<a><b>1</b></a>".getBytes(StandardCharsets.UTF_8));
		// Pretty printing indents by two spaces, so the child starts a new line with two spaces.
		assertTrue(pretty, pretty.contains("\n  <b>1</b>"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void decryptingNonEncryptedTextFails() {
		// Three characters is an odd length, which getDecryptedPasswords rejects before it parses
		// any hex.
		PasswordEncryption.getDecryptedPasswords("xyz");
	}
}
