/*
 * Manages a Java KeyStore file that holds this host's own key pair along with certificates copied
 * from other stores. The store is either read from its file by load(), which keeps the key entry
 * whose certificate host satisfies the HostMatcher, or created by build(); both leave that entry
 * in m_key. setCertificate() adds another store's key certificate as a certificate entry and drops
 * entries with the same subject but a different serial number. commit() writes the in-memory store
 * back to the file. m_keyStore and m_key stay null until load() or build() has run, so the other
 * methods need one of those to be called first.
 */
package com.branerix.gwtui.server.ln;

import com.branerix.gwtui.server.security.CertPrincipal;
import com.branerix.gwtui.server.security.CertWrapper;
import com.branerix.gwtui.server.security.KeyStoreFactory;
import com.branerix.gwtui.server.security.KeyStoreType;
import com.branerix.gwtui.server.util.FileUtil;
import com.branerix.gwtui.server.util.HostMatcher;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * A simple communication key store.
 */
public class KeystoreImpl extends KeystoreResource implements Keystore {
	private static final Logger LOG = ESAPI.getLogger(KeystoreImpl.class);
	static  {
		// Runs once when the class is initialized, before any instance is constructed.
		SecurityUtil.createInstance();
	}

	/**
	 * Fixed subject values that build() uses when it is given no principal; the host name becomes
	 * the common name.
	 */
	private static final String SELF_O = "O";
	private static final String SELF_OU = "OU";
	private static final String SELF_L = "L";
	private static final String SELF_S = "ST";
	private static final String SELF_C = "LN";

	protected KeyStore m_keyStore;
	protected StoreEntry m_key;
	protected final KeyStoreType m_type;
	protected final String m_host;
	
	private final HostMatcher m_matcher;
	/**
	 * Holds the result of the most recent load().
	 */
	private boolean m_valid = false;

	public KeystoreImpl(String hostname, File file, String password, HostMatcher matcher) {
		super(file, password);
		
		m_matcher = matcher;
		m_host = hostname;
		// The store type is taken from the file when the object is constructed and is reused for
		// every later load and build.
		m_type = KeyStoreType.valueOf(getFile());
	}

	public KeystoreImpl(String hostname, File file, String password) {
		this(hostname, file, password, HostUtil.createDefaultMatcher(hostname));
	}

	@Override
	public boolean load() {
		m_valid = open();
		return m_valid;
	}

	@Override
	public void build(CertPrincipal... principal) {
		CertPrincipal subject;
		// Only the first principal is used; any further ones are ignored.
		if (principal.length > 0) {
			subject = principal[0];
		} else {
			subject = new CertPrincipal();
			subject.setCommonName(m_host);
			subject.setOrganization(SELF_O);
			subject.setOrganizationalUnit(SELF_OU);
			subject.setLocality(SELF_L);
			subject.setState(SELF_S);
			subject.setCountry(SELF_C);
		}

		try {
			m_keyStore = KeyStoreFactory.createNew(m_host, getPassword(), m_type, subject);

			// readKeyPair() assigns m_key only when an entry matches the host, so a mismatch
			// leaves the previous value of m_key (possibly null), and the log line shows it.
			readKeyPair(); // should not be null...

			LOG.info(Logger.EVENT_SUCCESS,  toString() + ": created with key pair: " + m_key);

		} catch (GeneralSecurityException e) {
			throw new KeystoreException(e);
		}
	}

	@Override
	public boolean setCertificate(Keystore other) {
		boolean changed = false;

		StoreEntry otherKey = other.getKey();

		try {
			// hasCertificate() may already have deleted older certificates for the same subject
			// before this add.
			if (!hasCertificate(otherKey)) {
				// The "-cert" suffix keeps the entry apart from any key entry under the plain
				// alias; for example, the key alias "hostA" is stored here as "hostA-cert".
				m_keyStore.setCertificateEntry(otherKey.getAlias() + "-cert", otherKey.getCertificate());
				changed = true;
				
				LOG.info(Logger.EVENT_SUCCESS, toString() + ": adding certificate: " + otherKey);
			}

			return changed;

		} catch (KeyStoreException e) {
			throw new KeystoreException(e);
		}
	}

	@Override
	public void commit() throws IOException {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(getFile());
			// Changes exist only in memory until this call, which overwrites the whole file.
			m_keyStore.store(outStream, getPassword().toCharArray());
		} catch (GeneralSecurityException e) {
			throw new KeystoreException(e);
		} finally {
			IOUtils.closeQuietly(outStream);
		}
	}

	@Override
	public StoreEntry getKey() {
		return m_key;
	}

	public boolean isKeyPairIssuer(String commonName) {
		// Needs m_key to be set; it compares the name with the issuer common name of this store's
		// own certificate.
		return commonName.equals(SecurityUtil.getIssuerCommonName(m_key.getCertificate()));
	}
	
	private boolean hasCertificate(StoreEntry other) {
		boolean found = false;

		try {
			CertWrapper otherCertificate = new CertWrapper(other.getCertificate());

			// Works on a snapshot of the aliases, so deleteEntry() inside the loop does not
			// disturb the iteration.
			Enumeration<String> aliases = Collections.enumeration(Collections.list(m_keyStore.aliases()));
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (m_keyStore.isCertificateEntry(alias)) {
					CertWrapper certificate = new CertWrapper(m_keyStore.getCertificate(alias));
					// The same subject with the same serial number means the certificate is
					// already present. The same subject with another serial number is treated as
					// outdated and removed, and the scan continues.
					if (certificate.matchSubject(otherCertificate)) {
						if (certificate.matchSerialNumber(otherCertificate)) {
							found = true;

							break;
						} else {
							// remove the certificate for the same subject with another serial number
							m_keyStore.deleteEntry(alias);
							LOG.info(Logger.EVENT_SUCCESS,  toString() + ": deleting certificate: " + certificate);
						}
					}
				}
			}

		} catch (KeyStoreException e) {
			throw new KeystoreException(e);
		}

		return found;
	}

	private boolean open() {
		InputStream stream = null;

		boolean valid = false;
		try {
			// A missing file returns false without an exception, which lets the caller fall back
			// to build().
			if (getFile().exists()) {
				stream = new FileInputStream(getFile());

				m_keyStore = SecurityUtil.getKeyStoreInstance(m_type);
				m_keyStore.load(stream, getPassword().toCharArray());

				readKeyPair();
				// A store that is readable but has no entry matching the host still counts as
				// invalid.
				valid = m_key != null;
			}
		} catch (GeneralSecurityException e) {
			throw new KeystoreException(e);

		} catch (EOFException e) {
			// no valid key store: leave valid to false
			
		} catch (IOException e) {
			// This case is rethrown with only the message and without logging.
			if (e.getMessage() != null && e.getMessage().contains("Illegal key size")) {
				throw new KeystoreException(e.getMessage());
			} else {
				LOG.error(Logger.EVENT_FAILURE, "Error reading keystore " + getPath(), e);
				// a key store that is there but can't be read (password, content) is not to be built anew over it
				throw new KeystoreException(e);
			}
			
			
		} finally {
			IOUtils.closeQuietly(stream);
		}

		return valid;
	}

	protected void readKeyPair() throws KeyStoreException {
		// The break only ends the scan of one certificate chain. Later aliases are still checked,
		// so the last key entry with a matching certificate wins.
		Enumeration<String> aliases = m_keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();

			if (m_keyStore.isKeyEntry(alias)) {
				Certificate[] allCerts = m_keyStore.getCertificateChain(alias);
				if (allCerts != null) {
					for (Certificate certificate : allCerts) {
						StoreEntry key = new StoreEntry(alias, certificate);
						if (m_matcher.hasMatch(key.getHost())) {
							m_key = key;
							break;
						}
					}
				}
			}
		}
	}
	
	public List<StoreEntry> getAllEntries() {
		List<StoreEntry> result = new ArrayList<StoreEntry>();
		
		// Reloads from disk, which replaces any uncommitted in-memory changes; a failed load
		// returns an empty list. When the load succeeds, the own key comes first, followed by the
		// certificate entries.
		if (load()) {
			result.add(m_key);
			
			try {
				Enumeration<String> aliases = m_keyStore.aliases();
				while (aliases.hasMoreElements()) {
					String alias = aliases.nextElement();
					if (m_keyStore.isCertificateEntry(alias)) {
						StoreEntry entry = new StoreEntry(alias, m_keyStore.getCertificate(alias));
						result.add(entry);
					}
				}
			} catch (KeyStoreException e) {
				// ignore this, may be temporary condition
			}
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		return "Key Store [" + m_host + "]";
	}
	
	@Override
	public String backup() throws IOException {
		// Returns the path of the backup copy, which is also logged.
		String backup = FileUtil.createBackup(getFile());
		LOG.info(Logger.EVENT_SUCCESS, toString() + ": backup created: " + backup);
		return backup;
	}

}
