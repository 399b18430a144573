/*
 * Tests HttpsKeyStore, the key store holding the web server's HTTPS key. It covers creating a
 * self-signed key, writing a certificate signing request, importing the CA's certificate and then
 * its signed reply, and refusing replies that do not fit. The CA is built with TestCertificates,
 * and the saved file is read back with the plain JKS API to see the stored chain. createSelfSigned
 * runs load, build and commit in that order, and the tests work on the file it leaves.
 */
package com.branerix.gwtui.server.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.server.security.CertPrincipal;
import com.branerix.gwtui.server.security.Status;
import com.branerix.gwtui.server.security.TestCertificates;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpsKeyStoreTest
{
    private static final String ALIAS = "host.example.com";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private HttpsKeyStore createSelfSigned(File file) throws Exception
    {
        CertPrincipal subject = new CertPrincipal();
        subject.setCommonName("www.example.com");
        subject.setOrganization("Example");
        subject.setCountry("NL");
        HttpsKeyStore store = new HttpsKeyStore(ALIAS, file, "secret");
        // load returns false while the file does not exist yet.
        assertFalse(store.load());
        store.build(subject);
        // commit writes the store to the file, so a new HttpsKeyStore on the same file can load
        // it.
        store.commit();
        return store;
    }

    @Test
    public void selfSignedKeyCsrAndCaReplyImported() throws Exception
    {
        File file = new File(m_folder.getRoot(), "host_https.jks");
        createSelfSigned(file);

        HttpsKeyStore store = new HttpsKeyStore(ALIAS, file, "secret");
        assertTrue(store.load());
        X509Certificate selfSigned = store.getKey().getCertificate();
        assertEquals("www.example.com", store.getKey().getSubject().getCommonName());
        // A self-signed certificate has the same subject and issuer.
        assertEquals(selfSigned.getSubjectX500Principal(), selfSigned.getIssuerX500Principal());

        StringWriter csr = new StringWriter();
        // The CSR is written as PEM text and parsed back with Bouncy Castle for checking.
        store.createCsr(csr);
        JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(
            (PKCS10CertificationRequest) new PEMParser(new StringReader(csr.toString())).readObject());
        // The request is signed with the private key that belongs to its own public key.
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getPublicKey())));
        // The subject keeps the common name, organization and country set on the CertPrincipal.
        assertEquals(new X500Name("CN=www.example.com,O=Example,C=NL"), request.getSubject());

        // the CA's certificate first, then its reply without the chain: the chain is completed from the store
        TestCertificates ca = new TestCertificates("Example CA");
        // The CA's certificate is imported first because the reply holds only the host
        // certificate; the store completes the chain from the CA certificate it now holds.
        assertEquals(Status.SUCCESS_UPLOAD,
            store.importCaCertificate(TestCertificates.pemFile(m_folder.newFile("ca.cer"), ca.caCertificate)));
        // The CA issues for the subject and public key taken from the CSR, so the reply fits the
        // store's key.
        X509Certificate reply = ca.sign(request.getSubject(), request.getPublicKey());
        assertEquals(Status.SUCCESS_UPLOAD,
            store.importCaReply(TestCertificates.pemFile(m_folder.newFile("reply.cer"), reply)));

        KeyStore saved = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(file))
        {
            saved.load(in, "secret".toCharArray());
        }
        Certificate[] chain = saved.getCertificateChain(ALIAS);
        // The chain has two entries: the reply first, then the CA certificate.
        assertEquals(2, chain.length);
        assertEquals(reply, chain[0]);
        assertEquals(ca.caCertificate, chain[1]);
        // The alias still holds the private key, now with the reply's chain.
        assertTrue(saved.isKeyEntry(ALIAS));
        HttpsKeyStore reread = new HttpsKeyStore(ALIAS, file, "secret");
        assertTrue(reread.load());
        // substring(3) drops the leading "CN=" of the issuer name.
        assertEquals("Example CA", reread.getKey().getCertificate().getIssuerX500Principal().getName().substring(3));
    }

    @Test
    public void repliesThatDoNotFitTheKeyAreRefused() throws Exception
    {
        HttpsKeyStore store = createSelfSigned(new File(m_folder.getRoot(), "host_https.jks"));
        TestCertificates ca = new TestCertificates("Example CA");

        // This certificate is signed for the CA's own public key, not the store's, so no key in
        // the store matches and the reply counts as not found.
        X509Certificate forOtherKey = ca.sign(new X500Name("CN=www.example.com"), ca.caCertificate.getPublicKey());
        assertEquals(Status.FAILURE_CERTIFICATE_NOT_FOUND,
            store.importCaReply(TestCertificates.pemFile(m_folder.newFile("other.cer"), forOtherKey)));

        File broken = m_folder.newFile("broken.cer");
        // The PEM markers are present, but the body is not a certificate.
        FileUtils.writeStringToFile(broken, "-----BEGIN CERTIFICATE-----\nAAAA\n-----END CERTIFICATE-----\n", "UTF-8");
        assertEquals(Status.FAILURE_INVALID_CERTIFICATE, store.importCaReply(broken));
        // Both import methods report the damaged file as invalid.
        assertEquals(Status.FAILURE_INVALID_CERTIFICATE, store.importCaCertificate(broken));

        File empty = m_folder.newFile("empty.cer");
        // An empty file holds no certificate at all.
        assertEquals(Status.FAILURE_CERTIFICATE_NOT_FOUND, store.importCaCertificate(empty));
        // the key is still the self-signed one
        X509Certificate key = store.getKey().getCertificate();
        // None of the refused imports changed the key's certificate.
        assertEquals(key.getSubjectX500Principal(), key.getIssuerX500Principal());
    }
}
