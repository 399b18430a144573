package com.branerix.gwtui.server.ifs;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;
import org.datacontract.schemas._2004._07.inforfaauser_web.ObjectFactory;

/**
 * Application data object factory.
 */
public class ApplicationFactory {
    /**
     * Convert to a CE data object.
     * @param type The application type
     * @param ifsContext The IFS context details
     * @param encryptionCertificatePublicKey Encryption certificate key
     * @param relyingPartyIdentifier The relying party identity
     * @return The application data object
     */
    public Application createApplication(String type, IfsContext ifsContext
            , String encryptionCertificatePublicKey, String relyingPartyIdentifier) {
        // A fresh ObjectFactory per call. Every field is wrapped through it so each value is
        // serialized under its own element name.
        ObjectFactory factory = new ObjectFactory();
        Application app = new Application();
        app.setApplicationType(factory.createApplicationApplicationType(type));
        app.setDescription(factory.createApplicationDescription(ifsContext.getDescription()));
        app.setEncryptionCertificatePublicKey(factory.createApplicationEncryptionCertificatePublicKey(encryptionCertificatePublicKey));
        app.setName(factory.createApplicationName(ifsContext.getName()));
        app.setRelyingPartyIdentifier(factory.createApplicationRelyingPartyIdentifier(relyingPartyIdentifier));
        // The SP name qualifier reuses the context name, so it always matches the Name field.
        app.setSPNameQualifier(factory.createApplicationSPNameQualifier(ifsContext.getName()));
        app.setURL(factory.createApplicationURL(ifsContext.getApplicationUrl()));
        // getSpCertificate must not be null. When it is empty, neither the logout URL nor the
        // signing certificate is set, even if a logout URL is configured.
        if (!ifsContext.getSpCertificate().isEmpty()) {
            app.setLogoutURL(factory.createApplicationLogoutURL(ifsContext.getLogoutUrl()));
            app.setSigningCertificate(factory.createApplicationSigningCertificate(ifsContext.getSpCertificate()));
        }
        return app;
    }
}
