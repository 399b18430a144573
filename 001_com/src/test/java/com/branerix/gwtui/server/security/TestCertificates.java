/*
 * Creates certificate authorities for tests. Each instance holds a CA certificate and its private
 * key, made through KeyStoreFactory, and can issue certificates for any subject and public key.
 * Passing an issuer makes an intermediate CA whose certificate that issuer signs, so chains of
 * several levels can be built. pemFile writes certificates or other objects as PEM text for the
 * upload methods under test.
 */
package com.branerix.gwtui.server.security;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Certificates for the tests: a certificate authority made with KeyStoreFactory, and PEM files. */
public class TestCertificates
{
    /**
     * Public so that tests can upload it or compare it with what a store saved.
     */
    public final X509Certificate caCertificate;
    private final PrivateKey m_caKey;

    /** A root CA. */
    public TestCertificates(String caName) throws Exception
    {
        this(caName, null);
    }

    /** A CA whose certificate the issuer signed (a root CA without issuer). */
    public TestCertificates(String caName, TestCertificates issuer) throws Exception
    {
        CertPrincipal subject = new CertPrincipal();
        subject.setCommonName(caName);
        // The key store only serves to get a fresh key pair and a self-signed certificate; the
        // alias and the password are the same fixed string.
        KeyStore store = KeyStoreFactory.createNew("ca", "ca", KeyStoreType.PKCS12, subject);
        X509Certificate selfSigned = (X509Certificate) store.getCertificate("ca");
        // For an intermediate CA, the self-signed certificate is replaced by one the issuer signs
        // for the same public key, so m_caKey still matches caCertificate.
        caCertificate = issuer == null ? selfSigned
            : issuer.sign(new X500Name("CN=" + caName), selfSigned.getPublicKey());
        m_caKey = (PrivateKey) store.getKey("ca", "ca".toCharArray());
    }

    /** The CA's certificate for a subject and public key, as a CA reply to a signing request. */
    public X509Certificate sign(X500Name subject, PublicKey key) throws Exception
    {
        long now = System.currentTimeMillis();
        // The issuer name is copied from the CA certificate's encoded subject so that it matches
        // byte for byte. The serial is the current time in milliseconds. Validity runs from one
        // minute before now (60000 ms) to one day after (86400000 ms), so the certificate is valid
        // at once.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
            X500Name.getInstance(caCertificate.getSubjectX500Principal().getEncoded()), BigInteger.valueOf(now),
            new Date(now - 60000), new Date(now + 86400000L), subject, key)
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(m_caKey)));
    }

    /**
     * Writes each item in order, so one file can hold several certificates; the file is returned
     * for use inline.
     */
    public static File pemFile(File file, Object... items) throws IOException
    {
        StringWriter text = new StringWriter();
        // Closing the writer at the end of the try flushes the PEM text into the StringWriter;
        // reading it earlier could give incomplete text.
        try (JcaPEMWriter writer = new JcaPEMWriter(text))
        {
            for (Object item : items)
            {
                writer.writeObject(item);
            }
        }
        // PEM is plain ASCII text.
        FileUtils.writeStringToFile(file, text.toString(), StandardCharsets.US_ASCII);
        return file;
    }
}
