package com.branerix.gwtui.server.security;

import java.io.IOException;
import java.io.StringReader;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;

/**
 * Reads PEM encoded text.
 */
public class PemUtils {
    /**
     * Returns the certificates of the PEM blocks in the text, in their order; other blocks and text around them are skipped.
     *
     * @throws IOException if a certificate block can't be decoded
     */
    public static List<CertWrapper> getCertificates(String a_pem) throws IOException {
        List<CertWrapper> result = new ArrayList<CertWrapper>();
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
        try (PEMParser parser = new PEMParser(new StringReader(a_pem))) {
            for (Object item = parser.readObject(); item != null; item = parser.readObject()) {
                if (item instanceof X509CertificateHolder) {
                    result.add(new CertWrapper(converter.getCertificate((X509CertificateHolder) item)));
                }
            }
        } catch (CertificateException e) {
            throw new IOException(e);
        }
        return result;
    }

    private PemUtils() {
    }
}
