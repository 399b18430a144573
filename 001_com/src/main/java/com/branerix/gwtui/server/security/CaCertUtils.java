package com.branerix.gwtui.server.security;

import java.util.ArrayList;
import java.util.List;

/**
 * Certificate authority helpers.
 */
public class CaCertUtils
{
    /**
     * Orders a certificate chain in place: the end entity first (the certificate that issued none of the others), then
     * each issuer after the certificate it signed. Certificates outside the chain keep their order at the end.
     */
    public static void orderChain(List<CertWrapper> certificates)
    {
        List<CertWrapper> ordered = new ArrayList<CertWrapper>();
        CertWrapper current = null;
        for (CertWrapper candidate : certificates)
        {
            if (!issuedAnother(candidate, certificates))
            {
                current = candidate;
                break;
            }
        }
        while (current != null && !ordered.contains(current))
        {
            ordered.add(current);
            current = findIssuer(current, certificates);
        }
        for (CertWrapper certificate : certificates)
        {
            if (!ordered.contains(certificate))
            {
                ordered.add(certificate);
            }
        }
        certificates.clear();
        certificates.addAll(ordered);
    }

    private static boolean issuedAnother(CertWrapper issuer, List<CertWrapper> certificates)
    {
        for (CertWrapper certificate : certificates)
        {
            if (certificate != issuer && isIssuer(issuer, certificate))
            {
                return true;
            }
        }
        return false;
    }

    private static CertWrapper findIssuer(CertWrapper certificate, List<CertWrapper> certificates)
    {
        for (CertWrapper issuer : certificates)
        {
            if (issuer != certificate && isIssuer(issuer, certificate))
            {
                return issuer;
            }
        }
        return null;
    }

    private static boolean isIssuer(CertWrapper issuer, CertWrapper certificate)
    {
        return certificate.getX509Certificate().getIssuerX500Principal()
            .equals(issuer.getX509Certificate().getSubjectX500Principal());
    }

    private CaCertUtils()
    {
    }
}
