/*
 * Manages a single JKS file, saml-xml-signature.jks, in a given directory; it holds the key pair
 * used to sign SAML XML. A caller either reads an existing file with load, or creates one with
 * build followed by commit, which createNew does together. The password from setPassword should be
 * set first, because it both opens and writes the store. Both paths leave the in-memory KeyStore
 * in m_keyStore and record its first usable key entry in m_keyPair, which getKey returns. Copying
 * a certificate from another store and making backups throw UnsupportedOperationException.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.ln.Keystore;
import com.branerix.gwtui.server.ln.KeystoreException;
import com.branerix.gwtui.server.ln.SecurityUtil;
import com.branerix.gwtui.server.ln.StoreEntry;
import com.branerix.gwtui.server.security.CertPrincipal;
import com.branerix.gwtui.server.security.KeyStoreFactory;
import com.branerix.gwtui.server.security.KeyStoreType;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Provides a representation of the SAML XML signature keystore.
 */
public class SamlXmlSigningKeystore implements Keystore {

	private static final Logger LOG = ESAPI.getLogger(SamlXmlSigningKeystore.class);

	private static final String SELF_O = "O";
	private static final String SELF_OU = "OU";
	private static final String SELF_L = "L";
	private static final String SELF_S = "ST";
	private static final String SELF_C = "LN";

	private static final String ALIAS = "saml-xmlsig-certalias";
	private static final String FILENAME = "saml-xml-signature.jks";

	private final File m_file;
	/**
	 * The same password serves for both the store and its key entry; setPassword replaces it and
	 * turns null or empty into the empty string.
	 */
	private String m_password = "changeit";

	/**
	 * Stays null until load or build finds a key entry that has a certificate chain.
	 */
	private StoreEntry m_keyPair;
	private KeyStore m_keyStore;

	/**
	 * Constructor.
	 *
	 * @param parentDir
	 *            directory to search for keystore
	 */
	public SamlXmlSigningKeystore(File parentDir) {
		m_file = new File(parentDir, FILENAME);
	}

	public void setPassword(String password) {
		if (StringUtils.isEmpty(password)) {
			m_password = "";
		}
		else {
			m_password = password;
		}
	}

	public String getPath() {
		return m_file.getAbsolutePath();
	}

	/**
	 * Only overwrites the file on disk; the in-memory store keeps its old contents until load is
	 * called again.
	 */
	public void reload(File file) throws IOException {
		FileUtils.copyFile(file, m_file);
	}

	/**
	 * Creates a new keystore using existing default values.
	 * 
	 * @return true, if successful
	 */
	public boolean createNew() {
		// Returns false, after logging, if building throws KeystoreException or writing throws
		// IOException; if commit fails, the new store stays in memory but is not written to disk.
		boolean success = false;
		try {
			build();
			commit();
			success = true;
		}
		catch (KeystoreException | IOException e) {
			LOG.error(Logger.EVENT_FAILURE, "Failed to create keystore: " + FILENAME, e);
		}
		return success;
	}

	@Override
	public boolean load() {
		boolean success = false;
		// A missing file gives false without touching m_keyStore; otherwise m_keyStore is replaced
		// even if loading then fails, and an I/O or security error, such as a wrong password, is
		// swallowed and gives false.
		if (m_file.exists()) {
			InputStream stream = null;
			try {
				stream = new FileInputStream(m_file);
				m_keyStore = SecurityUtil.getKeyStoreInstance(KeyStoreType.JKS);
				m_keyStore.load(stream, m_password.toCharArray());
				// Success also needs a key entry with a chain, so a store holding only trusted
				// certificates loads but reports false.
				success = readKeyPair();
			}
			catch (IOException | GeneralSecurityException e) {
				// Report failure
			}
			finally {
				IOUtils.closeQuietly(stream);
			}
		}
		return success;
	}

	private boolean readKeyPair() throws KeyStoreException {

		// Walks aliases in the store's enumeration order and keeps the first key entry whose chain
		// is present, recording the chain's first certificate; when none qualifies it returns
		// false and leaves m_keyPair as it was.
		Enumeration<String> aliases = m_keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();

			if (m_keyStore.isKeyEntry(alias)) {
				Certificate[] allCerts = m_keyStore.getCertificateChain(alias);
				if (allCerts != null) {
					// Take the first certificate
					m_keyPair = new StoreEntry(alias, allCerts[0]);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public StoreEntry getKey() {
		return m_keyPair;
	}

	@Override
	public void build(CertPrincipal... principal) {

		CertPrincipal subject;
		// Only the first principal is used; with none, a default subject is built whose common
		// name is SAML_Signing_ followed by this host's fully qualified name.
		if (principal.length > 0) {
			subject = principal[0];
		}
		else {
			String commonName = "SAML_Signing_" + HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName());
			subject = new CertPrincipal();
			subject.setCommonName(commonName);
			subject.setOrganization(SELF_O);
			subject.setOrganizationalUnit(SELF_OU);
			subject.setLocality(SELF_L);
			subject.setState(SELF_S);
			subject.setCountry(SELF_C);
		}

		try {
			// Generates a new pair under the fixed alias and replaces any store loaded earlier;
			// nothing reaches the file until commit.
			m_keyStore = KeyStoreFactory.createNew(ALIAS, m_password, KeyStoreType.JKS, subject);
			// The result is ignored here, so m_keyPair stays unchanged if the new store holds no
			// key entry with a chain.
			readKeyPair();
			LOG.debug(Logger.EVENT_SUCCESS, m_file.getAbsolutePath() + ": created with key pair: " + m_keyPair);
		}
		catch (GeneralSecurityException e) {
			throw new KeystoreException(e);
		}
	}

	@Override
	public void commit() throws IOException {
		FileOutputStream outStream = null;
		try {
			// Make sure directory exists first
			if (m_file.getParentFile() != null) {
				FileUtils.forceMkdir(m_file.getParentFile());
			}

			outStream = new FileOutputStream(m_file);
			// Needs m_keyStore from an earlier load or build; opening the stream truncates any
			// existing file before the store is written with m_password.
			m_keyStore.store(outStream, m_password.toCharArray());
		}
		catch (GeneralSecurityException e) {
			throw new KeystoreException(e);
		}
		finally {
			IOUtils.closeQuietly(outStream);
		}
	}

	@Override
	public boolean setCertificate(Keystore other) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String backup() throws IOException {
		throw new UnsupportedOperationException();
	}
}
