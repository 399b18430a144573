/*
 * Holds the per-session state of the HTTPS keystore form: the keystore in use, an editable
 * certificate subject, whether the subject fields are editable and a pending file upload. The
 * constructor picks the first keystore that loads, trying the configured one, then the web server
 * default, then on Tomcat a file named after the local host, and can generate the default keystore
 * when none loads. getFieldUpdate turns this state into form values and visual states,
 * handleChange edits the subject, and commit rebuilds the keystore from it. Uploads follow
 * uploadFile, then hasUpload, then handleUpload, which imports the file and clears the pending
 * upload.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.IsHandleStore;
import com.branerix.gwtui.server.admin.forms.KeyStoreConfigurationForm;
import com.branerix.gwtui.server.io.WebServerUploadFile;
import com.branerix.gwtui.server.ln.KeystoreManager;
import com.branerix.gwtui.server.security.CertPrincipal;
import com.branerix.gwtui.server.security.Status;
import com.branerix.gwtui.server.util.DateUtil;
import com.branerix.gwtui.server.util.HostUtil;
import com.branerix.gwtui.server.webserver.HttpsKeyStore;
import com.branerix.gwtui.server.webserver.WebServer;
import com.branerix.gwtui.shared.FieldUpdate;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

/**
 * Encapsulates key store management.
 */
public class KeyStoreConfigState
{
    /**
     * Null when no candidate keystore loaded and none was generated; getPath, getPassword and the
     * certificate fields then return null or empty values.
     */
    private HttpsKeyStore  m_keyStore = null;
    /**
     * Starts empty and is replaced by the subject of the loaded key; handleChange edits it and
     * commit uses it to rebuild the key.
     */
    private CertPrincipal m_subject = new CertPrincipal();
    /**
     * True while the subject fields can be edited; the constructor sets it only when it generated
     * a new keystore.
     */
    private boolean m_enabled = false;
    private boolean m_showPath = true;
    /**
     * Zero means no pending upload; handleUpload resets it to zero whatever the import outcome.
     */
    private int m_uploadHandle = 0;
    private WebServerUploadFile m_uploadFile;

    public KeyStoreConfigState(HttpsKeyStore configuredKeyStore, WebServer.WebserverType type, boolean generate)
    {
        // Example: the configured keystore fails to load and the default one loads, so the default
        // is used, m_enabled stays false and its subject and path are shown.
        if (isValid(configuredKeyStore))
        {
            m_keyStore = configuredKeyStore;
        }
        
        if (m_keyStore == null)
        {
            HttpsKeyStore defaultKeyStore = WebServer.getDefaultKeyStore();
            if (isValid(defaultKeyStore))
            {
                m_keyStore = defaultKeyStore;
            }
        }

        // The Tomcat fallback looks for "<local host name>_tomcat.jks" in the keystore manager's
        // base directory.
        if (m_keyStore == null && type.equals(WebServer.WebserverType.TOMCAT))
        {
            HttpsKeyStore fallbackKeyStore = WebServer.getKeyStore(new File(KeystoreManager.getInstance().getBasedir(),
                HostUtil.getLocalHostName() + "_tomcat.jks"));
            if (isValid(fallbackKeyStore))
            {
                m_keyStore = fallbackKeyStore;
            }
        }

        // Generation builds the default keystore without loading it and leaves the subject fields
        // editable so the user can adjust the certificate details.
        if (m_keyStore == null && generate)
        {
            m_keyStore = WebServer.getDefaultKeyStore();
            m_keyStore.build();
            m_enabled = true;
        }
        else
        {
            m_enabled = false;
        }

        if (m_keyStore != null)
        {
            m_subject = m_keyStore.getKey().getSubject();
            m_showPath = true;
        }
        else
        {
            m_showPath = false;
        }
    }
    /**
     * A keystore counts only if it is non-null and load() succeeds; calling this also performs the
     * load.
     */
    private static boolean isValid(HttpsKeyStore keyStore)
    {
        return keyStore != null && keyStore.load();
    }

    public String getPath()
    {
        return m_keyStore != null ? m_keyStore.getPath() : null;
    }

    public String getPassword()
    {
        return m_keyStore != null ? m_keyStore.getPassword() : null;
    }

    public boolean hasUpload(int handle)
    {
        boolean exists = false;
        if (handle == m_uploadHandle)
        {
            // A pending upload counts only when its handle matches and its file path is non-empty.
            exists = ! m_uploadFile.getPath().isEmpty();
        }
        return exists;
    }
    
    public Status handleUpload(int handle) throws KeyStoreException
    {
        Status status = Status.FAILURE;
        if (handle == m_uploadHandle)
        {
            try
            {
                // The upload id picks the import: an id equal to the IMPORT_REPLY field name
                // imports a CA reply, and any other id imports a CA certificate.
                if (m_uploadFile.getId().equals(KeyStoreConfigurationForm.Field.IMPORT_REPLY.name()))
                {
                    status = m_keyStore.importCaReply(m_uploadFile.getFile());
                }
                else
                {
                    status = m_keyStore.importCaCertificate(m_uploadFile.getFile());
                    if (status == Status.FAILURE_CERTIFICATE_NOT_FOUND)
                    {
                        // For a missing certificate the upload file's description is added as the
                        // message details.
                        status.setDetails(m_uploadFile.toString());
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure during import is rethrown as a KeyStoreException, which the session
                // turns into an upload failure message.
                throw new KeyStoreException(e);
            }
            finally
            {
                // Runs in finally, so the upload is consumed even on failure; a second call with
                // the same handle returns FAILURE.
                m_uploadHandle = 0;
                m_uploadFile.destroy();
            }
        }
        return status;
    }

    public void uploadFile(int handle, WebServerUploadFile file)
    {
        m_uploadHandle = handle;
        m_uploadFile = file;
    }

    public SingleFileDownloader createCsr(IsHandleStore handleStore) throws IOException
    {
        // The download name comes from the key alias with dots replaced, for example alias
        // "web.example.com" gives "web_example_com.csr".
        SingleFileDownloader csrDownloadFile =
            SingleFileDownloader.getInstance(handleStore, m_keyStore.getKey().getAlias().replace('.', '_') + ".csr");
        m_keyStore.createCsr(csrDownloadFile.getWriter());
        return csrDownloadFile;
    }

    /**
     * Only while editing is enabled does the keystore get rebuilt from the edited subject and
     * written; in every case editing ends afterwards.
     */
    public void commit() throws IOException
    {
        if (m_enabled)
        {
            m_keyStore.build(m_subject);
            m_keyStore.commit();
            m_showPath = true;
        }
        setEnabled(false);
    }

    public FieldUpdate getFieldUpdate(KeyStoreConfigurationForm.Field fieldName)
    {
        FieldUpdate update = new FieldUpdate();
        update.setName(fieldName.name());

        // The certificate is null when there is no keystore, which leaves the validity dates and
        // self-signed field empty.
        X509Certificate certificate = m_keyStore != null ? m_keyStore.getKey().getCertificate() : null;

        switch (fieldName)
        {
        case KEYSTORE_PATH:
            // When m_showPath is true, m_keyStore is non-null, because the constructor sets it
            // true only with a keystore and commit sets it true only after using the keystore.
            update.setValue(m_showPath ? m_keyStore.getPath() : "");
            update.setState(VisualState.READONLY);
            break;

        case CERT_CN:
            update.setValue(m_subject.getCommonName());
            // Subject fields are editable only while m_enabled is true; otherwise they are
            // read-only.
            update.setState(m_enabled ? VisualState.ENABLED : VisualState.READONLY);
            break;

        case CERT_OU:
            update.setValue(m_subject.getOrganizationalUnit());
            update.setState(m_enabled ? VisualState.ENABLED : VisualState.READONLY);
            break;

        case CERT_O:
            update.setValue(m_subject.getOrganization());
            update.setState(m_enabled ? VisualState.ENABLED : VisualState.READONLY);
            break;

        case CERT_L:
            update.setValue(m_subject.getLocality());
            update.setState(m_enabled ? VisualState.ENABLED : VisualState.READONLY);
            break;

        case CERT_S:
            update.setValue(m_subject.getState());
            update.setState(m_enabled ? VisualState.ENABLED : VisualState.READONLY);
            break;

        case CERT_C:
            update.setValue(m_subject.getCountry());
            update.setState(m_enabled ? VisualState.ENABLED : VisualState.READONLY);
            break;

        case CERT_FROM:
            update.setValue(certificate != null ? DateUtil.printDate(certificate.getNotBefore()) : "");
            update.setState(VisualState.READONLY);
            break;

        case CERT_UNTIL:
            update.setValue(certificate != null ? DateUtil.printDate(certificate.getNotAfter()) : "");
            update.setState(VisualState.READONLY);
            break;

        case SELF_SIGNED:
            update.setValue(certificate != null ? String.valueOf(YesOrNo.valueOf(isSelfSigned(certificate)).enumValue()) : "");
            update.setState(VisualState.DISABLED);
            break;
            
        default:
            break;
        }

        return update;
    }
    
    /**
     * A certificate counts as self-signed when its subject and issuer names are equal.
     */
    private boolean isSelfSigned(X509Certificate certificate)
    {
        return certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal());
    }

    /**
     * Returns false for any field outside the six subject fields, which the session uses to decide
     * whether the form became dirty; it does not check m_enabled.
     */
    public boolean handleChange(KeyStoreConfigurationForm.Field fieldName, String value)
    {
        boolean success = true;

        switch (fieldName)
        {
        case CERT_CN:
            m_subject.setCommonName(value);
            break;

        case CERT_OU:
            m_subject.setOrganizationalUnit(value);
            break;

        case CERT_O:
            m_subject.setOrganization(value);
            break;

        case CERT_L:
            m_subject.setLocality(value);
            break;

        case CERT_S:
            m_subject.setState(value);
            break;

        case CERT_C:
            m_subject.setCountry(value);
            break;

        default:
            success = false;
        }
        return success;
    }
    
    public void setEnabled(boolean enable)
    {
        m_enabled = enable;
    }
    
    public boolean isEnabled()
    {
        return m_enabled;
    }

}
