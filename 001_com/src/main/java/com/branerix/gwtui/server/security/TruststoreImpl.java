/*
 * Keeps a password-protected trust store file of CA certificates and makes the whole JVM trust it
 * for outgoing TLS. The store is read from its file by load, or created empty by build, and is
 * held in m_keyStore, which every other method reads or changes. Importing a PEM certificate or
 * deleting an entry changes that in-memory store, and commit then overwrites the file with it.
 * After each write, refreshTrust installs a default SSL context whose trust manager checks server
 * chains against this store first and falls back to the JVM's default trust store.
 */
package com.branerix.gwtui.server.security;

import com.branerix.gwtui.server.admin.session.CertificateValidator;
import com.branerix.gwtui.server.ln.KeystoreException;
import com.branerix.gwtui.server.ln.KeystoreResource;
import com.branerix.gwtui.server.ln.SecurityUtil;
import com.branerix.gwtui.server.ln.StoreEntry;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class TruststoreImpl extends KeystoreResource
    implements Truststore {

    private static final Logger LOG = ESAPI.getLogger(TruststoreImpl.class);

    private KeyStore m_keyStore;
    private boolean m_valid = false;
    /**
     * Instance field initializers run after the super constructor returns, so getFile already
     * holds the file passed to the constructor and the store type can be derived from it.
     */
    private final KeyStoreType m_type = KeyStoreType.valueOf(getFile());

    /**
     * Must stay declared above DEFAULT_TRUST_MANAGER, because static fields initialize in textual
     * order and getTrustManagerForStore reads this algorithm.
     */
    private static final String DEFAULT_TRUST_ALGORITHM = TrustManagerFactory.getDefaultAlgorithm();
    private static final X509TrustManager DEFAULT_TRUST_MANAGER = getDefaultTrustManager();

    /**
     * Passing a null KeyStore makes TrustManagerFactory use the JVM's default trust store. A
     * failure is logged and leaves the default manager null.
     */
    private static X509TrustManager getDefaultTrustManager() {
        X509TrustManager defaultManager = null;
        try {
            defaultManager = getTrustManagerForStore(null);
        } catch (GeneralSecurityException e) {
            LOG.error(Logger.EVENT_FAILURE,
                    "Exception getting default trust manager",
                    e);
        }
        return defaultManager;
    }

    public TruststoreImpl(File a_file,
            String a_password) {
        super(a_file, a_password);
    }

    @Override
    public Status importCertificate(File a_cerFile) {
        try {
            // With no store in memory, an empty one is created, and the commit that follows writes
            // only what that store holds to the file.
            if (m_keyStore == null) build();
            return processCaCertificate(FileUtils.readFileToString(a_cerFile));
        } catch (IOException e) {
            throw new KeystoreException(e);
        } catch (GeneralSecurityException e) {
            throw new KeystoreException(e);
        }
    }

    @Override
    public Status deleteCaCertificate(StoreEntry a_cert) throws KeyStoreException {
        Status status = Status.FAILURE;
        if (m_keyStore.containsAlias(a_cert.getAlias())) {
            m_keyStore.deleteEntry(a_cert.getAlias());

            try {
                commit();
            } catch (IOException e) {
                status = Status.FAILURE_DELETE_CERTICATE;
                status.setDetails(e.getMessage());
            }
            if (!m_keyStore.containsAlias(a_cert.getAlias())) {
                status = Status.SUCCESS_DELETE_CERTICATE;
            } else {
                status = Status.FAILURE_DELETE_CERTICATE;
            }
        } else {
            status = Status.FAILURE_CERTIFICATE_NOT_FOUND;
        }
        return status;
    }


    @Override
	public boolean load() {
		// m_valid records the outcome of the most recent read from disk.
		m_valid = open();
		return m_valid;
	}

    @Override
    public List<StoreEntry> getAllEntries() {
        List<StoreEntry> result = new ArrayList<StoreEntry>();
        // Each call re-reads the file, so unsaved in-memory changes are replaced. Only certificate
        // entries are listed, and a failed read gives an empty list.
        if (load()) try {
            Enumeration<String> aliases = m_keyStore.aliases();
            while ( aliases.hasMoreElements() ) {
                String alias = aliases.nextElement();
                if (m_keyStore.isCertificateEntry(alias)) {
                StoreEntry entry = new StoreEntry(alias,
                        m_keyStore.getCertificate(alias));
                    result.add(entry);
                }
            }
        } catch (KeyStoreException e) {}
        return result;
    }

    @Override
	public void build() {
        // Replaces the in-memory store with an empty one. Nothing reaches the file until commit.
        m_keyStore = SecurityUtil.createKeyStore(m_type);
        LOG.info(Logger.EVENT_SUCCESS, toString() + ": created without a key pair");
    }

    private boolean open() {
		InputStream stream = null;
		boolean success = false;
		try {
		    // A missing file gives false and leaves m_keyStore as it was.
		    if (getFile().exists()) {
		        stream = new FileInputStream(getFile());
		        m_keyStore = SecurityUtil.getKeyStoreInstance(m_type);
		        m_keyStore.load(stream, getPassword().toCharArray());
		        success = true;
		    }
	    } catch (GeneralSecurityException e) {
	        throw new KeystoreException(e);
		} catch(EOFException e) {
		    // keystore file is empty
		} catch(IOException e) {
		    // Only this message is raised to the caller. Any other read error is logged and
		    // reported as a false return.
		    if (e.getMessage().contains("Illegal key size")) {
		        throw new KeystoreException(e.getMessage());
		    } else {
		        LOG.error(Logger.EVENT_FAILURE, "Error reading truststore "+getPath(), e);
		    }
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return success;
	}

	private Status processCaCertificate(String pem) throws KeyStoreException, IOException {
	    // Validation runs before parsing, so an invalid PEM returns without touching the store.
	    if (!CertificateValidator.validate(pem)) {
	        return Status.FAILURE_INVALID_CERTIFICATE;
	    }

	    Status status = Status.FAILURE;
	    List<CertWrapper> imported = PemUtils.getCertificates(pem);
	    // Exactly one certificate is accepted. Zero gives FAILURE_CERTIFICATE_NOT_FOUND, two or
	    // more give FAILURE_MULTIPLE_CERTICATES, and in both cases the PEM becomes the details and
	    // nothing is stored.
	    if (imported.size() == 1) {
	        // an existing entry with the same alias is replaced
	        String newAlias = imported.get(0).getAlias().toLowerCase();
	        if (m_keyStore.containsAlias(newAlias)) {
	            m_keyStore.deleteEntry(newAlias);
	        }
            m_keyStore.setCertificateEntry(newAlias,
                    imported.get(0).getX509Certificate());
            commit();
            // Re-reading the written file confirms it loads with the password. If it does not, the
            // status stays FAILURE even though the file was written.
            if (load()) {
                status = Status.SUCCESS_UPLOAD;
                status.setDetails(imported.get(0).printDetails());
            }
	    }
	    else {
	        if (imported.isEmpty()) {
	            status = Status.FAILURE_CERTIFICATE_NOT_FOUND;
	        } else {
	            status = Status.FAILURE_MULTIPLE_CERTICATES; // more than one
	        }
	        status.setDetails(pem);
	    }
        return status;
    }

    @Override
    public void commit()
            throws IOException {
        FileOutputStream outStream = null;
        try {
            // Opening the stream truncates the file, so the store must be fully built in memory
            // before commit.
            outStream = new FileOutputStream(getFile());
            m_keyStore.store(outStream, getPassword().toCharArray());
            // Called only after a successful store, so the JVM trust reflects what is on disk.
            refreshTrust();
        } catch (GeneralSecurityException e) {
            throw new KeystoreException(e);
        } finally {
            IOUtils.closeQuietly(outStream);
        }
    }

    public void refreshTrust() {
        try {
            CustomTrustManager customManager = CustomTrustManager.getInstance(m_keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, customManager.getTrustManager(), null);
            // Both defaults are process-wide, so every later SSLContext.getDefault user and every
            // new HttpsURLConnection picks up this trust. If setup fails, the error is logged and
            // the previous defaults stay in place.
            SSLContext.setDefault(sslContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            LOG.info(Logger.EVENT_SUCCESS,
                    "SSL trust set; file=" + getPath());
        } catch (GeneralSecurityException e) {
            LOG.error(Logger.EVENT_FAILURE,
                    "Failure to set SSL trust; file=" + getPath(),
                    e);
        }
    }

    /**
     * Returns the first X509TrustManager the factory offers, or null if it offers none.
     */
    private static X509TrustManager getTrustManagerForStore(KeyStore trustStore)
        throws GeneralSecurityException
    {
        TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(DEFAULT_TRUST_ALGORITHM);
        tmFactory.init(trustStore);
        for (TrustManager tm : tmFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * Combines two managers for server checks: the custom store is tried first, and the JVM
     * default is the fallback.
     */
    private static class CustomTrustManager implements X509TrustManager {
   		private final X509TrustManager m_customX509Manager;

   		static CustomTrustManager getInstance(KeyStore customTrustStore)
   		    throws GeneralSecurityException
   		{
            return new CustomTrustManager(TruststoreImpl.getTrustManagerForStore(customTrustStore));
   		}

   		private CustomTrustManager(X509TrustManager customX509Manager) {
   			m_customX509Manager = customX509Manager;
   		}

   		TrustManager[] getTrustManager() {
   			return new TrustManager[] { this };
   		}

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A CertificateException or RuntimeException from the custom manager is caught, and
            // the default manager decides. If the default also rejects the chain, its exception
            // reaches the caller.
            try {
                // first check the custom trust store
                m_customX509Manager.checkServerTrusted(chain, authType);
            } catch (CertificateException | RuntimeException e) {
                // check the default trust store
                DEFAULT_TRUST_MANAGER.checkServerTrusted(chain, authType);
           	}
        }

        // Client certificates and accepted issuers come from the
        // default trust store only.
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            DEFAULT_TRUST_MANAGER.checkClientTrusted(chain, authType);
        }

   		@Override
   		public X509Certificate[] getAcceptedIssuers() {
   		    // Only the default store's issuers are reported, so certificates imported here do not
   		    // appear in this list.
   		    return DEFAULT_TRUST_MANAGER.getAcceptedIssuers();
   		}
   	}

}
