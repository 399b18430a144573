// Stands in for the token-signing certificate of the IFS identity provider: a key pair and self-signed certificate
// made at start, signing SAML messages with an enveloped XML signature; the certificate can be written to a file.
package com.branerix.ifs.stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** RSA key and self-signed certificate of the identity provider. */
public class SigningKey {

    private final KeyPair m_keyPair;
    private final X509Certificate m_certificate;

    public SigningKey(String a_subject) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        m_keyPair = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=" + a_subject);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 365L * 86400000L), name, m_keyPair.getPublic());
        m_certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(m_keyPair.getPrivate())));
    }

    /** The certificate, base64 (DER), as metadata carries it. */
    public String getCertificateBase64() throws Exception {
        return Base64.getEncoder().encodeToString(m_certificate.getEncoded());
    }

    /** Writes the certificate to a file (PEM), for those that check the signatures. */
    public void writeCertificate(Path a_file) throws Exception {
        Files.createDirectories(a_file.toAbsolutePath().getParent());
        Files.writeString(a_file, "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(m_certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n", StandardCharsets.US_ASCII);
    }

    /** Signs an element (enveloped signature referring to its ID), inserting the signature before a_insertBefore (SAML: after the Issuer). */
    public void sign(Element a_element, Node a_insertBefore) throws Exception {
        a_element.setIdAttributeNS(null, "ID", true);
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        List<Transform> transforms = List.of(
                fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
        Reference ref = fac.newReference("#" + a_element.getAttribute("ID"), fac.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null);
        SignedInfo signedInfo = fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(ref));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        DOMSignContext context = new DOMSignContext(m_keyPair.getPrivate(), a_element, a_insertBefore);
        context.setDefaultNamespacePrefix("ds");
        fac.newXMLSignature(signedInfo, kif.newKeyInfo(List.of(kif.newX509Data(List.of(m_certificate))))).sign(context);
    }
}
