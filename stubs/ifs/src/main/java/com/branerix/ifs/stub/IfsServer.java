// Stands in for IFS (the federation services a web application signs on through), which can't run here:
// one loopback HTTP server with the configuration, attribute and provisioning services, the WS-Trust STS and the
// SAML identity provider, at URLs under http://127.0.0.1:<port>.
package com.branerix.ifs.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Properties;

/**
 * The IFS stand-in. Settings (see sample-data/ifs-server.properties): port (0: a free one), cloud, version,
 * provisioning.version, attribute.version, cookie.name, cookie.domain, the users (user.&lt;n&gt;) and signing.certificate
 * (the file the token-signing certificate, made at each start, is written to as PEM).
 * <p>Start: {@code java -cp ... com.branerix.ifs.stub.IfsServer <settings file>}; it prints its base URL.</p>
 */
public class IfsServer {

    private final Properties m_settings;
    private final Directory m_directory;
    private final SigningKey m_signingKey;
    private final HttpServer m_http;
    private final ConfigurationServiceEndpoint m_configuration;
    private final ProvisioningServiceEndpoint m_provisioning;
    private final Map<String, String> m_consumers = new java.util.concurrent.ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "sample-data/ifs-server.properties")) {
            settings.load(in);
        }
        IfsServer server = start(settings);
        System.out.println("IFS stand-in at " + server.getBaseUrl() + " (configuration service: " + server.getBaseUrl() + "/ConfigurationService)");
    }

    /** Starts the stand-in on 127.0.0.1. */
    public static IfsServer start(Properties a_settings) throws Exception {
        return new IfsServer(a_settings);
    }

    private IfsServer(Properties a_settings) throws Exception {
        m_settings = a_settings;
        m_directory = new Directory(a_settings);
        m_signingKey = new SigningKey("IFS token signing (stand-in)");
        if (!setting("signing.certificate", "").isEmpty()) {
            m_signingKey.writeCertificate(java.nio.file.Paths.get(setting("signing.certificate", "")));
        }
        m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(setting("port", "0"))), 0);
        m_configuration = new ConfigurationServiceEndpoint(this);
        m_provisioning = new ProvisioningServiceEndpoint(this);
        m_http.createContext("/ConfigurationService", m_configuration);
        m_http.createContext("/AttributeService", new AttributeServiceEndpoint(this));
        m_http.createContext("/ProvisioningService", m_provisioning);
        m_http.createContext("/adfs/services/trust/13/usernamemixed", new StsEndpoint(this));
        m_http.createContext("/adfs/ls/", new IdentityProviderEndpoint(this));
        m_http.createContext("/idp.properties", new CloudRegistration(this));
        m_http.createContext("/sp.properties", new CloudRegistration(this));
        m_http.start();
    }

    public void stop() {
        m_http.stop(0);
    }

    /** http://127.0.0.1:&lt;port&gt; */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + m_http.getAddress().getPort();
    }

    public String getIdpEntityId() {
        return getBaseUrl() + "/adfs/services/trust";
    }

    /** The identity provider's SAML metadata (what the configuration service hands out). */
    public String getIdpMetadata() {
        try {
            String base = getBaseUrl();
            String redirect = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
            String post = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
            return "<EntityDescriptor xmlns=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + getIdpEntityId() + "\">"
                    + "<IDPSSODescriptor WantAuthnRequestsSigned=\"false\" protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
                    + "<KeyDescriptor use=\"signing\"><KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><X509Data><X509Certificate>"
                    + m_signingKey.getCertificateBase64() + "</X509Certificate></X509Data></KeyInfo></KeyDescriptor>"
                    + "<ArtifactResolutionService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:SOAP\" Location=\"" + base
                    + "/adfs/services/trust/artifactresolution\" index=\"0\"/>"
                    + "<SingleLogoutService Binding=\"" + redirect + "\" Location=\"" + base + "/adfs/ls/\"/>"
                    + "<SingleLogoutService Binding=\"" + post + "\" Location=\"" + base + "/adfs/ls/\"/>"
                    + "<NameIDFormat>urn:oasis:names:tc:SAML:2.0:nameid-format:transient</NameIDFormat>"
                    + "<SingleSignOnService Binding=\"" + redirect + "\" Location=\"" + base + "/adfs/ls/\"/>"
                    + "<SingleSignOnService Binding=\"" + post + "\" Location=\"" + base + "/adfs/ls/\"/>"
                    + "</IDPSSODescriptor></EntityDescriptor>";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a service provider's assertion consumer (from its sp.properties, IFS in the cloud). */
    void addConsumer(String a_relyingParty, String a_consumerUrl) {
        m_consumers.put(a_relyingParty, a_consumerUrl);
    }

    /**
     * The assertion consumer of a registered relying party: from its uploaded metadata, or for an application registered
     * through the configuration service its URL + /servlet/consumeSAMLToken.
     */
    String getConsumerUrl(String a_relyingParty) throws IOException {
        if (m_consumers.containsKey(a_relyingParty)) {
            return m_consumers.get(a_relyingParty);
        }
        for (Map<String, String> app : m_configuration.getApplications()) {
            if (a_relyingParty.equals(app.get("RelyingPartyIdentifier"))) {
                return app.getOrDefault("URL", "") + "/servlet/consumeSAMLToken";
            }
        }
        throw new IOException("Unknown relying party " + a_relyingParty);
    }

    public String setting(String a_key, String a_default) {
        return m_settings.getProperty(a_key, a_default);
    }

    public boolean isCloud() {
        return Boolean.parseBoolean(setting("cloud", "false"));
    }

    public Directory getDirectory() {
        return m_directory;
    }

    SigningKey getSigningKey() {
        return m_signingKey;
    }

    /** The master data added through the provisioning service, name to description. */
    public Map<String, String> getMasterData(String a_tenant, String a_type) {
        return m_provisioning.getMasterData(a_tenant, a_type);
    }
}
