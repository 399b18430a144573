/*
 * Registers the Bouncy Castle provider and creates JCA KeyStore objects, preferring that provider
 * for PKCS12. It also reads the issuer common name from X.509 certificates. Checked security and
 * IO exceptions are wrapped in the package's KeystoreException, which must be unchecked because
 * the methods throwing it declare nothing. Without createInstance(), PKCS12 stores silently use
 * the platform provider instead.
 */
package com.branerix.gwtui.server.ln;

import com.branerix.gwtui.server.security.KeyStoreType;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SecurityUtil
{

    /**
     * Adds the provider only when none named "BC" is registered, so repeated calls leave a single
     * registration.
     */
    public static void createInstance()
    {
        Provider bcProv = Security.getProvider(BC_PROVIDER);
        if (null == bcProv)
        {
            bcProv = new BouncyCastleProvider();
            Security.addProvider(bcProv);
        }
    }
    
    /**
     * Returns the common name of the issuer for the given certificate.
     */
    public static String getIssuerCommonName(X509Certificate certificate)
    {
        String commonName = "";
        try
        {
            JcaX509CertificateHolder holder = new JcaX509CertificateHolder(certificate);
            X500Name xname = holder.getIssuer();
            // Only the first CN attribute of the issuer is used; an issuer name with no CN makes
            // the [0] index throw ArrayIndexOutOfBoundsException.
            RDN cnRDN = xname.getRDNs(BCStyle.CN)[0];
            commonName = IETFUtils.valueToString(cnRDN.getFirst().getValue());
        }
        catch (CertificateEncodingException e)
        {
           throw new KeystoreException(e);
        }
        return commonName;
    }
    
    /**
     * Throws java.security.KeyStoreException when no provider supports the type, unlike
     * createKeyStore, which wraps everything in KeystoreException.
     */
    public static KeyStore getKeyStoreInstance(KeyStoreType type) throws KeyStoreException
    {
        KeyStore keyStore = null;
        
        // PKCS12 stores prefer the BC provider, falling back to the default one.
        if (type == KeyStoreType.PKCS12)
        {
            try
            {
                keyStore = KeyStore.getInstance(type.name(), BC_PROVIDER);
            }
            catch (NoSuchProviderException e)
            {
                // ignored
            }
        }
        // Reached for every non-PKCS12 type, and for PKCS12 when "BC" is not registered and the
        // NoSuchProviderException was swallowed.
        if (null == keyStore)
        {
            keyStore = KeyStore.getInstance(type.name());
        }
        return keyStore;
    }
    
    public static KeyStore createKeyStore(KeyStoreType type)
    {
        KeyStore keyStore = null;
        try
        {   
            keyStore = getKeyStoreInstance(type);
            // Loading with a null stream and null password initializes an empty keystore, which
            // must happen before entries can be added.
            keyStore.load(null, null);            
        }
        catch (GeneralSecurityException e)
        {
           throw new KeystoreException(e);
        }
        catch (IOException e)
        {
            throw new KeystoreException(e);
        }            
        return keyStore;
    }
    
    private static final String BC_PROVIDER = "BC";
}
