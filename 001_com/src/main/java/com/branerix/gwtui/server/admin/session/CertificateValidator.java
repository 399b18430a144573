package com.branerix.gwtui.server.admin.session;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks uploaded certificate text before it is imported.
 */
public class CertificateValidator
{
    private static final String BEGIN = "-----BEGIN CERTIFICATE-----";
    private static final Pattern BLOCK =
        Pattern.compile("-----BEGIN CERTIFICATE-----([^-]*)-----END CERTIFICATE-----");

    /**
     * Returns {@code false} when a certificate block of the PEM text is not closed or does not decode as an X.509
     * certificate; text without certificate blocks is valid (it holds no certificate to import).
     */
    public static boolean validate(String pem)
    {
        Matcher matcher = BLOCK.matcher(pem);
        int blocks = 0;
        try
        {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            while (matcher.find())
            {
                blocks++;
                byte[] der = Base64.getMimeDecoder().decode(matcher.group(1).trim());
                factory.generateCertificate(new ByteArrayInputStream(der));
            }
        }
        catch (CertificateException | IllegalArgumentException e)
        {
            return false;
        }
        return blocks == countOf(pem, BEGIN);
    }

    private static int countOf(String text, String part)
    {
        int count = 0;
        for (int index = text.indexOf(part); index >= 0; index = text.indexOf(part, index + part.length()))
        {
            count++;
        }
        return count;
    }

    private CertificateValidator()
    {
    }
}
