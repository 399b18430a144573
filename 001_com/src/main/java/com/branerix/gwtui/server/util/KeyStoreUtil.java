package com.branerix.gwtui.server.util;

import com.branerix.gwtui.server.security.CaCertUtils;
import com.branerix.gwtui.server.security.CertWrapper;
import com.branerix.gwtui.server.security.PemUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

import org.owasp.esapi.codecs.Base64;

/**
 * A utility class for {@link KeyStore} operations
 *
 */
public class KeyStoreUtil
{
    /**
     * Loads a PKCS12 key store from its base64 encoded content.
     *
     * @param keystoreContent A {@code base64} encoded PKCS12 keystore
     * @return A valid {@code KeyStore} object or {@code null} if the specified
     *         content does not contain a valid PKCS12 keystore
     */
    public static KeyStore getPkcs12(String keystoreContent, String password)
    {
        // Any decode or load failure gives null. A null password throws NullPointerException,
        // which is not caught here.
        KeyStore keyStore = null;
        try
        {
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(decode(keystoreContent), password.toCharArray());
        }
        catch (IOException | GeneralSecurityException e)
        {
            keyStore = null;
        }
        return keyStore;
    }

    /**
     * Creates a JKS keystore from PEM certificates.
     *
     * @return {@code java.security.KeyStore} object or {@code null} if it could not be created
     */
    public static KeyStore createJks(String certificates)
    {
        KeyStore keyStore = null;
        try
        {
            keyStore = KeyStore.getInstance("JKS");
            // Loading with null initializes an empty store. setCertificateEntry refuses an
            // uninitialized keystore.
            keyStore.load(null);
            List<CertWrapper> allCerts = PemUtils.getCertificates(certificates);
            // The list is reordered in place before insertion. A repeated alias replaces the
            // earlier certificate entry.
            CaCertUtils.orderChain(allCerts);
            for (CertWrapper cert : allCerts)
            {
                keyStore.setCertificateEntry(cert.getAlias(), cert.getX509Certificate());
            }
        }
        catch (IOException | GeneralSecurityException e)
        {
            keyStore = null;
        }

        return keyStore;

    }

    private static InputStream decode(String encoded)
    {
        // The bytes live in memory, so the stream needs no closing.
        return new ByteArrayInputStream(Base64.decode(encoded));
    }

    /** Hidden static class Constructor */
    private KeyStoreUtil()
    {
    }
}
