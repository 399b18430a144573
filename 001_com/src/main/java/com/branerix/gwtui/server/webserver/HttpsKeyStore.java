package com.branerix.gwtui.server.webserver;

import com.branerix.gwtui.server.admin.session.CertificateValidator;
import com.branerix.gwtui.server.ln.KeystoreException;
import com.branerix.gwtui.server.ln.KeystoreImpl;
import com.branerix.gwtui.server.ln.StoreEntry;
import com.branerix.gwtui.server.security.CertWrapper;
import com.branerix.gwtui.server.security.PemUtils;
import com.branerix.gwtui.server.security.Status;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * The key store of the web server's HTTPS connector: one key pair whose certificate is self-signed or, after a
 * certificate signing request, signed by a certificate authority; the CA certificates are kept as trusted entries.
 */
public class HttpsKeyStore extends KeystoreImpl {
    private static final Logger LOG = ESAPI.getLogger(HttpsKeyStore.class);
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    public HttpsKeyStore(String a_hostname, File a_file, String a_password) {
        // the key's subject is chosen by the administrator: any key entry is the HTTPS key
        super(a_hostname, a_file, a_password, HostUtil.createDefaultMatcher(""));
    }

    /** The key store can be managed here when its file can be written. */
    public boolean isConfigurable() {
        return !getFile().exists() || getFile().canWrite();
    }

    /** Writes a PKCS#10 certificate signing request for the key in PEM form. */
    public void createCsr(Writer a_writer) throws IOException {
        X509Certificate certificate = getKey().getCertificate();
        try {
            PKCS10CertificationRequest request = new JcaPKCS10CertificationRequestBuilder(
                    certificate.getSubjectX500Principal(), certificate.getPublicKey())
                    .build(new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(getPrivateKey()));
            JcaPEMWriter pemWriter = new JcaPEMWriter(a_writer);
            pemWriter.writeObject(request);
            pemWriter.flush();
        } catch (OperatorCreationException e) {
            throw new KeystoreException(e);
        }
    }

    /**
     * Imports the CA certificates of a PEM file as trusted entries, so that a CA reply can be chained to them.
     */
    public Status importCaCertificate(File a_file) throws IOException, KeyStoreException {
        String pem = FileUtils.readFileToString(a_file, "UTF-8");
        if (!CertificateValidator.validate(pem)) {
            return Status.FAILURE_INVALID_CERTIFICATE;
        }
        List<CertWrapper> certificates = PemUtils.getCertificates(pem);
        if (certificates.isEmpty()) {
            return Status.FAILURE_CERTIFICATE_NOT_FOUND;
        }
        StringBuilder details = new StringBuilder();
        for (CertWrapper certificate : certificates) {
            m_keyStore.setCertificateEntry(certificate.getAlias().toLowerCase(), certificate.getX509Certificate());
            details.append(certificate.printDetails()).append('\n');
        }
        commit();
        LOG.info(Logger.EVENT_SUCCESS, toString() + ": imported CA certificates: " + certificates);
        Status status = Status.SUCCESS_UPLOAD;
        status.setDetails(details.toString().trim());
        return status;
    }

    /**
     * Imports the reply of a certificate authority to the signing request: the certificate of the key, optionally with
     * its issuers. Issuers missing from the reply are taken from the trusted entries. The key's chain is replaced.
     */
    public Status importCaReply(File a_file) throws IOException, GeneralSecurityException {
        String pem = FileUtils.readFileToString(a_file, "UTF-8");
        if (!CertificateValidator.validate(pem)) {
            return Status.FAILURE_INVALID_CERTIFICATE;
        }
        List<CertWrapper> candidates = PemUtils.getCertificates(pem);
        CertWrapper reply = null;
        for (CertWrapper certificate : candidates) {
            if (certificate.getX509Certificate().getPublicKey().equals(getKey().getCertificate().getPublicKey())) {
                reply = certificate;
            }
        }
        if (reply == null) {
            return Status.FAILURE_CERTIFICATE_NOT_FOUND;
        }
        candidates.addAll(getTrustedCertificates());
        List<Certificate> newChain = new ArrayList<Certificate>();
        for (CertWrapper certificate = reply; certificate != null && newChain.size() < candidates.size();
                certificate = findIssuer(certificate, candidates)) {
            newChain.add(certificate.getX509Certificate());
        }
        // the reply must be verifiable by the next certificate of the chain
        for (int i = 0; i + 1 < newChain.size(); i++) {
            newChain.get(i).verify(newChain.get(i + 1).getPublicKey());
        }
        String alias = getKey().getAlias();
        m_keyStore.setKeyEntry(alias, getPrivateKey(), getPassword().toCharArray(),
                newChain.toArray(new Certificate[newChain.size()]));
        commit();
        readKeyPair();
        LOG.info(Logger.EVENT_SUCCESS, toString() + ": imported CA reply: " + reply);
        Status status = Status.SUCCESS_UPLOAD;
        status.setDetails(reply.printDetails());
        return status;
    }

    /** The issuer of a certificate among the candidates; none for a self-signed certificate. */
    private static CertWrapper findIssuer(CertWrapper a_certificate, List<CertWrapper> a_candidates) {
        X509Certificate x509 = a_certificate.getX509Certificate();
        if (x509.getIssuerX500Principal().equals(x509.getSubjectX500Principal())) {
            return null;
        }
        for (CertWrapper candidate : a_candidates) {
            if (x509.getIssuerX500Principal().equals(candidate.getX509Certificate().getSubjectX500Principal())) {
                return candidate;
            }
        }
        return null;
    }

    private List<CertWrapper> getTrustedCertificates() throws KeyStoreException {
        List<CertWrapper> result = new ArrayList<CertWrapper>();
        Enumeration<String> aliases = m_keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (m_keyStore.isCertificateEntry(alias)) {
                result.add(new CertWrapper(m_keyStore.getCertificate(alias)));
            }
        }
        return result;
    }

    private PrivateKey getPrivateKey() {
        StoreEntry key = getKey();
        try {
            Key privateKey = m_keyStore.getKey(key.getAlias(), getPassword().toCharArray());
            return (PrivateKey) privateKey;
        } catch (GeneralSecurityException e) {
            throw new KeystoreException(e);
        }
    }
}
