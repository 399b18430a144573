/*
 * Generates a new 2048-bit RSA key pair and self-signs an X.509 v3 certificate whose subject and
 * issuer are both the given principal. The key and the certificate are then stored as the only
 * entry of a new key store of the requested type. Bouncy Castle builds and signs the certificate,
 * SecurityUtil.createKeyStore creates the empty store, and any failure surfaces as a
 * GeneralSecurityException.
 */
package com.branerix.gwtui.server.security;

import com.branerix.gwtui.server.ln.SecurityUtil;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Creates key stores holding a new key pair with a self-signed certificate.
 */
public class KeyStoreFactory {
    static final String KEY_ALGORITHM = "RSA";
    static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    private static final int KEY_SIZE = 2048;
    /**
     * 5 * 365 gives 1825 days, with no leap days counted.
     */
    private static final long VALIDITY_DAYS = 5 * 365;

    /**
     * Creates an in-memory key store of the given type with one key entry under the alias: a new RSA key pair and its
     * self-signed certificate for the subject, both protected by the password.
     */
    public static KeyStore createNew(String a_alias, String a_password, KeyStoreType a_type, CertPrincipal a_subject)
            throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        generator.initialize(KEY_SIZE, new SecureRandom());
        KeyPair keyPair = generator.generateKeyPair();

        X500Name name = a_subject.toX500Name();
        long now = System.currentTimeMillis();
        // The serial number is the creation time in milliseconds. The start of validity is set one
        // day back, so the certificate is already valid on a clock that runs up to a day behind.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now), new Date(now - TimeUnit.DAYS.toMillis(1)),
                new Date(now + TimeUnit.DAYS.toMillis(VALIDITY_DAYS)), name, keyPair.getPublic());
        X509Certificate certificate;
        try {
            certificate = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(keyPair.getPrivate())));
        } catch (OperatorCreationException e) {
            // The signer builder's OperatorCreationException is wrapped, so callers handle a
            // single exception type.
            throw new GeneralSecurityException(e);
        }

        KeyStore keyStore = SecurityUtil.createKeyStore(a_type);
        // The chain holds just the self-signed certificate, and the password protects this key
        // entry.
        keyStore.setKeyEntry(a_alias, keyPair.getPrivate(), a_password.toCharArray(), new Certificate[] { certificate });
        return keyStore;
    }

    private KeyStoreFactory() {
    }
}
