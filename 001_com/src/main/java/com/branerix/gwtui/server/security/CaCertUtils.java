package com.branerix.gwtui.server.security;

import java.util.ArrayList;
import java.util.List;

/**
 * Certificate authority helpers.
 */
public class CaCertUtils {
    /**
     * Orders a certificate chain in place: the end entity first (the certificate that issued none of the others), then
     * each issuer after the certificate it signed. Certificates outside the chain keep their order at the end.
     */
    public static void orderChain(List<CertWrapper> a_certificates) {
        List<CertWrapper> ordered = new ArrayList<CertWrapper>();
        CertWrapper current = null;
        for (CertWrapper candidate : a_certificates) {
            if (!issuedAnother(candidate, a_certificates)) {
                current = candidate;
                break;
            }
        }
        while (current != null && !ordered.contains(current)) {
            ordered.add(current);
            current = findIssuer(current, a_certificates);
        }
        for (CertWrapper certificate : a_certificates) {
            if (!ordered.contains(certificate)) {
                ordered.add(certificate);
            }
        }
        a_certificates.clear();
        a_certificates.addAll(ordered);
    }

    private static boolean issuedAnother(CertWrapper a_issuer, List<CertWrapper> a_certificates) {
        for (CertWrapper certificate : a_certificates) {
            if (certificate != a_issuer && isIssuer(a_issuer, certificate)) {
                return true;
            }
        }
        return false;
    }

    private static CertWrapper findIssuer(CertWrapper a_certificate, List<CertWrapper> a_certificates) {
        for (CertWrapper issuer : a_certificates) {
            if (issuer != a_certificate && isIssuer(issuer, a_certificate)) {
                return issuer;
            }
        }
        return null;
    }

    private static boolean isIssuer(CertWrapper a_issuer, CertWrapper a_certificate) {
        return a_certificate.getX509Certificate().getIssuerX500Principal()
                .equals(a_issuer.getX509Certificate().getSubjectX500Principal());
    }

    private CaCertUtils() {
    }
}
