// Stand-in for the ERP LN login daemon's SSL BaanLogin: TLS with the daemon's current key store and the check of the
// SAML token against the identity provider's signing certificate.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The login daemon folder holds {@code keystore.properties} (filename and password of its current key store, a path
 * under the server files) as KeystoreFunctions writes it. A token is accepted when it holds one SAML assertion whose
 * enveloped signature verifies with the identity provider's certificate and whose Identity or Identity2 claim is
 * the user.
 */
class SslLogin {

	private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final Path m_files;
	private final Path m_daemonDir;
	private final String m_idpCertificate;

	SslLogin(Path a_files, String a_daemonDir, String a_idpCertificate) {
		m_files = a_files;
		m_daemonDir = a_files.resolve(a_daemonDir.startsWith("/") ? a_daemonDir.substring(1) : a_daemonDir);
		m_idpCertificate = String.valueOf(a_idpCertificate);
	}

	/**
	 * Turns the connection into TLS (server side, the socket stays open when TLS ends).
	 */
	SSLSocket accept(Socket a_socket) throws IOException {
		Properties current = new Properties();
		try (Reader in = Files.newBufferedReader(m_daemonDir.resolve("keystore.properties"))) {
			current.load(in);
			String name = current.getProperty("filename");
			char[] password = current.getProperty("password", "").toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream store = Files.newInputStream(m_files.resolve(name.startsWith("/") ? name.substring(1) : name))) {
				keyStore.load(store, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(a_socket, null, false);
			// TLS 1.2: the client waits for the answer to its close_notify before it goes on without TLS
			ssl.setEnabledProtocols(new String[] { "TLSv1.2" });
			return ssl;
		} catch (IOException | GeneralSecurityException e) {
			System.err.println("SSL BaanLogin: no key store of the login daemon in " + m_daemonDir + " (" + e + ")");
			throw new IOException(e);
		}
	}

	/**
	 * @return null when the token holds an assertion the identity provider signed for the user, else why it is refused
	 */
	String checkToken(String a_user, String a_token) {
		try {
			Document doc = XmlUtil.newDocumentBuilder(true).parse(new InputSource(new StringReader(a_token)));
			NodeList assertions = doc.getElementsByTagNameNS(SAML, "Assertion");
			if (assertions.getLength() != 1) {
				return "SAML token refused: no single assertion";
			}
			Element assertion = (Element) assertions.item(0);
			NodeList signatures = assertion.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
			if (signatures.getLength() != 1 || signatures.item(0).getParentNode() != assertion) {
				return "SAML token refused: the assertion is not signed";
			}
			X509Certificate idp;
			try (InputStream in = Files.newInputStream(Paths.get(m_idpCertificate))) {
				idp = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
			}
			assertion.setIdAttributeNS(null, "ID", true);
			DOMValidateContext context = new DOMValidateContext(idp.getPublicKey(), signatures.item(0));
			XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
			List<?> references = signature.getSignedInfo().getReferences();
			if (references.size() != 1 || !("#" + assertion.getAttribute("ID")).equals(((Reference) references.get(0)).getURI())
					|| !signature.validate(context)) {
				return "SAML token refused: the assertion's signature is not the identity provider's";
			}
			NodeList attributes = assertion.getElementsByTagNameNS(SAML, "Attribute");
			for (int i = 0; i < attributes.getLength(); i++) {
				Element attribute = (Element) attributes.item(i);
				if (attribute.getAttribute("Name").matches("http://schemas\\.branerix\\.com/claims/Identity2?")
						&& a_user.equalsIgnoreCase(attribute.getTextContent().trim())) {
					return null;
				}
			}
			return "SAML token refused: the assertion is not for user " + a_user;
		} catch (Exception e) {
			return "SAML token refused: " + e;
		}
	}
}
