// Stands in for the claims IFS issues for a user (in SAML assertions of the STS and the identity provider).
package com.branerix.ifs.stub;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

/** Builds the SAML 2.0 assertion carrying a user's claims. */
final class Claims {

    static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";
    static final String IDENTITY = "http://schemas.branerix.com/claims/Identity";
    static final String IDENTITY2 = "http://schemas.branerix.com/claims/Identity2";
    static final String SECURITY_ROLE = "http://schemas.branerix.com/claims/SecurityRole";
    static final String COMMON_NAME = "http://schemas.xmlsoap.org/claims/CommonName";
    static final String TENANT = "http://schemas.branerix.com/claims/Tenant";

    private Claims() {
    }

    /**
     * The assertion (saml: prefix declared on it) for a user: Identity, Identity2 and SecurityRole, in the cloud also
     * CommonName and Tenant.
     */
    static String assertion(String a_issuer, Directory.Person a_user, boolean a_cloud, String a_audience, String a_recipient, String a_inResponseTo) {
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        String notAfter = now.plus(1, ChronoUnit.HOURS).toString();
        String id = "_" + UUID.randomUUID();
        StringBuilder sb = new StringBuilder("<saml:Assertion xmlns:saml=\"" + SAML + "\" ID=\"" + id + "\" Version=\"2.0\" IssueInstant=\"" + now + "\">");
        sb.append("<saml:Issuer>").append(Soap.esc(a_issuer)).append("</saml:Issuer>");
        sb.append("<saml:Subject><saml:NameID Format=\"urn:oasis:names:tc:SAML:2.0:nameid-format:transient\">").append(id)
          .append("</saml:NameID><saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\"><saml:SubjectConfirmationData");
        if (a_inResponseTo != null) {
            sb.append(" InResponseTo=\"").append(Soap.esc(a_inResponseTo)).append('"');
        }
        if (a_recipient != null) {
            sb.append(" Recipient=\"").append(Soap.esc(a_recipient)).append('"');
        }
        sb.append(" NotOnOrAfter=\"").append(notAfter).append("\"/></saml:SubjectConfirmation></saml:Subject>");
        sb.append("<saml:Conditions NotBefore=\"").append(now.minus(5, ChronoUnit.MINUTES)).append("\" NotOnOrAfter=\"").append(notAfter)
          .append("\"><saml:AudienceRestriction><saml:Audience>").append(Soap.esc(a_audience)).append("</saml:Audience></saml:AudienceRestriction></saml:Conditions>");
        sb.append("<saml:AttributeStatement>");
        attribute(sb, IDENTITY, a_user.identity);
        attribute(sb, IDENTITY2, a_user.identity2);
        if (a_cloud) {
            attribute(sb, COMMON_NAME, a_user.commonName);
            attribute(sb, TENANT, a_user.tenant);
        }
        attribute(sb, SECURITY_ROLE, a_user.roles.toArray(new String[0]));
        sb.append("</saml:AttributeStatement>");
        sb.append("<saml:AuthnStatement AuthnInstant=\"").append(now).append("\" SessionIndex=\"").append(id)
          .append("\"><saml:AuthnContext><saml:AuthnContextClassRef>urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport")
          .append("</saml:AuthnContextClassRef></saml:AuthnContext></saml:AuthnStatement>");
        return sb.append("</saml:Assertion>").toString();
    }

    private static void attribute(StringBuilder a_sb, String a_name, String... a_values) {
        a_sb.append("<saml:Attribute Name=\"").append(a_name).append("\">");
        for (String v : a_values) {
            a_sb.append("<saml:AttributeValue>").append(Soap.esc(v)).append("</saml:AttributeValue>");
        }
        a_sb.append("</saml:Attribute>");
    }
}
