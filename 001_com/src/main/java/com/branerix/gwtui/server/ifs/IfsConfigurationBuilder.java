/*
 * Writes a set of SAML service-provider configuration files into one directory: IdP metadata, IdP
 * and SP extended configs, SP metadata, a circle-of-trust file, federation properties and two
 * password files. idp-extended.xml, sp.xml, sp-extended.xml, fedlet.cot and
 * FederationConfig.properties each start as a fresh copy of a classpath template. The template
 * comes from the subdirectory chosen by the factory, "./ce/" or "./onprem/". Each copy is then
 * patched by XPath through XmlDoc, or as properties through the nested PropertiesFile. build
 * writes idp.xml before anything else because the IdP entity ID read back from it feeds
 * idp-extended.xml and fedlet.cot. IO failures surface as ConfigurationException, and a success
 * line goes to the report writer.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.config.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Element;

/**
 * Builder for ifs configuration files, property files and keystore password files
 * 
 */
public final class IfsConfigurationBuilder {

    /**
     * Each name is both the file name in the configuration directory and the template resource
     * name under the subdirectory.
     */
    private final static String FILE_IDP = "idp.xml";
    private final static String FILE_IDP_EXTENDED = "idp-extended.xml";
    private final static String FILE_SP = "sp.xml";
    private final static String FILE_SP_EXTENDED = "sp-extended.xml";
    private final static String FILE_FEDLET_COT = "fedlet.cot";
    private final static String FILE_FEDERATION_CONFIG = "FederationConfig.properties";
    private final static String FILE_KEYPASS = ".keypass";
    private final static String FILE_STOREPASS = ".storepass";

    /**
     * The two factories differ only in the template subdirectory they pass.
     */
    public static IfsConfigurationBuilder getInstanceForCE(final File m_configPath, final PrintWriter printWriter) {
        return new IfsConfigurationBuilder(m_configPath, printWriter, "./ce/");
    }

    public static IfsConfigurationBuilder getInstanceForOnPrem(final File m_configPath, final PrintWriter printWriter) {
        return new IfsConfigurationBuilder(m_configPath, printWriter, "./onprem/");
    }

    private final File m_configurationDir;
    private final PrintWriter m_report;
    private final String m_subdir;

    private IfsConfigurationBuilder(final File path, final PrintWriter report, final String subdir) {
        m_configurationDir = path;
        m_report = report;
        m_subdir = subdir;
    }

    public void build(IfsContext context) throws ConfigurationException {
        try {
            // forceMkdir creates the directory and any missing parents, and fails if a
            // non-directory file already has that path.
            FileUtils.forceMkdir(m_configurationDir);
        } catch (IOException ex) {
            throw new ConfigurationException(ex);
        }
        // An empty IdP content keeps whatever idp.xml is already in the directory, which the next
        // step then reads.
        if (!context.getIdpContent().isEmpty()) {
            writeStringToFile(FILE_IDP, context.getIdpContent());
        }

        String idpEntityId = getEntityIdFromIdp();

        // Templates are copied afresh on every build, so earlier edits to these generated files
        // are replaced.
        updateIdpExtended(idpEntityId); // only entityID set
        updateSp(context.getRelyingPartyID(), context.getApplicationUrl(), context.getSpCertificate());
        updateSpExtended(context.getRelyingPartyID(), context.getApplicationUrl(), context.getKeystoreAlias());
        // The trusted providers list names the IdP first and then the relying party; entity "A"
        // and relying party "B" give "A, B".
        updateFedletCot(idpEntityId, context.getRelyingPartyID());
        updateFederationConfig(context.getKeystorePath(), context.getKeystoreAlias());
        // Both password files receive the same keystore password.
        writeStringToFile(FILE_KEYPASS, context.getKeystorePassword());
        writeStringToFile(FILE_STOREPASS, context.getKeystorePassword());
        m_report.println("\nLN UI configuration for IFS created/updated successfully");
    }

    /**
     * Only sp.xml is regenerated here; the returned IfsSpFile is built on the configuration
     * directory.
     */
    public IfsSpFile getSpMetaData(IfsContext context) throws ConfigurationException {
        updateSp(context.getRelyingPartyID(), context.getApplicationUrl(), context.getSpCertificate());
        return new IfsSpFile(m_configurationDir);
    }

    private String getEntityIdFromIdp() throws ConfigurationException {
        final XmlDoc idp = XmlDoc.parseFrom(new File(m_configurationDir, FILE_IDP));
        // Reads the entityID attribute of the root EntityDescriptor element.
        return idp.getAttribute("/EntityDescriptor/@entityID");
    }

    private void updateIdpExtended(final String entityId) throws ConfigurationException {
        final File idpExtendedFile = createFromTemplate(FILE_IDP_EXTENDED);

        final XmlDoc idpExtendedXml = XmlDoc.parseFrom(idpExtendedFile);
        idpExtendedXml.setAttribute("/EntityConfig/@entityID", entityId);
        idpExtendedXml.save();
    }

    /**
     * Every endpoint is derived from baseUrl; with baseUrl "B" both assertion consumer bindings
     * point to "B/servlet/consumeSAMLToken". The HTTP-POST logout endpoints are "B/fedletSloPOST"
     * without the /servlet segment, the same value used for appLogoutUrl and
     * IfsContext.getLogoutUrl.
     */
    private void updateSp(final String relyingPartyID, final String baseUrl, final String certificate) throws ConfigurationException {
        final File spFile = createFromTemplate(FILE_SP);

        final XmlDoc spXml = XmlDoc.parseFrom(spFile);
        spXml.setAttribute("/EntityDescriptor/@entityID", relyingPartyID);
        spXml.setAttribute("/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect']/@Location", baseUrl + "/servlet/fedletSloRedirect");
        spXml.setAttribute("/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect']/@ResponseLocation", baseUrl + "/servlet/fedletSloRedirect");
        spXml.setAttribute("/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@Location", baseUrl + "/fedletSloPOST");
        spXml.setAttribute("/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@ResponseLocation", baseUrl + "/fedletSloPOST");
        spXml.setAttribute("/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:SOAP']/@Location", baseUrl + "/servlet/fedletSloSoap");
        spXml.setAttribute("/EntityDescriptor/SPSSODescriptor/AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@Location", baseUrl + "/servlet/consumeSAMLToken");
        spXml.setAttribute("/EntityDescriptor/SPSSODescriptor/AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact']/@Location", baseUrl + "/servlet/consumeSAMLToken");

        // With an empty certificate, the template's AuthnRequestsSigned flag and key descriptors
        // stay as copied.
        if (!certificate.isEmpty()) {
            spXml.setAttribute("/EntityDescriptor/SPSSODescriptor/@AuthnRequestsSigned", "true");
            // The same certificate text is installed for both signing and encryption.
            updateKeyDescriptor(spXml, "signing", certificate, false);
            updateKeyDescriptor(spXml, "encryption", certificate, true);
        }
        spXml.save();
    }

    private void updateKeyDescriptor(XmlDoc doc, final String usage, String certificate, boolean doEncryptionMethod) throws ConfigurationException {
        // The usage string goes into the XPath predicate, so "signing" selects
        // KeyDescriptor[@use='signing'].
        String path = "/EntityDescriptor/SPSSODescriptor/KeyDescriptor[@use='" + usage + "']";
        final Element keyDescriptor = doc.getElementNode(path);

        // A template without the expected KeyDescriptor fails with an unchecked
        // IllegalStateException rather than ConfigurationException.
        if (keyDescriptor == null) {
            throw new IllegalStateException("Not found: " + path);
        }

        // The certificate text replaces the whole content of the X509Certificate element.
        final Element certificateNode = doc.getElementNode(path + "/KeyInfo/X509Data/X509Certificate");
        certificateNode.setTextContent(certificate);
    }

    private void updateSpExtended(final String relyingPartyID, final String baseUrl, final String keystoreAlias) throws ConfigurationException {
        final File spExtendedFile = createFromTemplate(FILE_SP_EXTENDED);
        final XmlDoc spExtendedXml = XmlDoc.parseFrom(spExtendedFile);

        spExtendedXml.setAttribute("/EntityConfig/@entityID", relyingPartyID);
        // An empty alias leaves the template's signing and encryption alias values unchanged.
        if (!keystoreAlias.isEmpty()) {
            spExtendedXml.setElement("/EntityConfig/SPSSOConfig/Attribute[@name='signingCertAlias']/Value", keystoreAlias);
            spExtendedXml.setElement("/EntityConfig/SPSSOConfig/Attribute[@name='encryptionCertAlias']/Value", keystoreAlias);
        }
        
        spExtendedXml.setElement("/EntityConfig/SPSSOConfig/Attribute[@name='appLogoutUrl']/Value", baseUrl + "/fedletSloPOST");
        spExtendedXml.save();
    }

    private void updateFedletCot(final String entityID, final String relyingPartyID) throws ConfigurationException {
        final File fedletCotFile = createFromTemplate(FILE_FEDLET_COT);

        final PropertiesFile fedletCotProperties = PropertiesFile.loadFrom(fedletCotFile);
        fedletCotProperties.setProperty("sun-fm-trusted-providers", entityID + ", " + relyingPartyID);
        fedletCotProperties.save();
    }

    private void updateFederationConfig(final String keystorePath, final String keystoreAlias) throws ConfigurationException {
        final File federationConfigPropertiesFile = createFromTemplate(FILE_FEDERATION_CONFIG);

        // The file is saved only if at least one property was set; otherwise the template copy
        // stays exactly as copied.
        boolean changed = false;
        final PropertiesFile federationConfigProperties = PropertiesFile.loadFrom(federationConfigPropertiesFile);
        if (!keystorePath.isEmpty()) {
            federationConfigProperties.setProperty("com.sun.identity.saml.xmlsig.keystore", keystorePath);
            changed = true;
        }
        if(!keystoreAlias.isEmpty()) {
            federationConfigProperties.setProperty("com.sun.identity.saml.xmlsig.certalias", keystoreAlias);
            changed = true;
        }
        
        if (changed) {
            federationConfigProperties.save();
        }
    }

    /**
     * Any existing file of that name is overwritten, written as UTF-8.
     */
    private void writeStringToFile(final String filename, final String data) throws ConfigurationException {
        try {
            FileUtils.writeStringToFile(new File(m_configurationDir, filename), data, "UTF-8");
        } catch (IOException ex) {
            throw new ConfigurationException(ex);
        }
    }

    private File createFromTemplate(final String resourceName) throws ConfigurationException {
        final File destination = new File(m_configurationDir, resourceName);

        try {
            // The name has no leading slash, so Class.getResource resolves it relative to this
            // class's package, for example "./ce/sp.xml" under this package's resource directory.
            final URL resourceUrl = getClass().getResource(m_subdir + resourceName);
            FileUtils.copyURLToFile(resourceUrl, destination);
        } catch (final IOException e) {
            throw new ConfigurationException(e);
        }
        return destination;
    }

    /**
     * Loads a properties file in its constructor, changes keys only in memory through setProperty,
     * and rewrites the whole file on save.
     */
    private static class PropertiesFile {

        private final File m_file;
        private final Properties m_properties;

        public static PropertiesFile loadFrom(final File propsFile) throws ConfigurationException {
            return new PropertiesFile(propsFile);
        }

        public void save() throws ConfigurationException {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(m_file);
                // Properties.store writes a date comment line and does not keep the loaded file's
                // comments or key order.
                m_properties.store(stream, null);
            } catch (IOException e) {
                throw new ConfigurationException(e);
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }

        public void setProperty(final String propertyKey, final String value) {
            m_properties.setProperty(propertyKey, value);
        }

        private PropertiesFile(final File file) throws ConfigurationException {
            m_file = file;
            m_properties = new Properties();

            FileInputStream stream = null;
            try {
                stream = new FileInputStream(m_file);
                m_properties.load(stream);
            } catch (IOException e) {
                throw new ConfigurationException(e);
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }
    }
}
