/*
 * Wraps the SOAP configuration service returned by the inherited getService(). It fetches IdP
 * metadata, registers an application of type "LN", looks up registered applications by name, and
 * probes optional operations. getIDP, createApplication and the application lookup turn SOAP
 * faults into WebserviceException. supportsSPCertificate, getV2ProvisioningServiceURL and
 * getUserActivityCookie never throw; they return false, an empty string or null. getRelyingPartyId
 * and isApplicationPresent both go through getExistingApplication, which fetches the full
 * application list on each call.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.util.CookieProperties;

import javax.xml.ws.soap.SOAPFaultException;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;
import org.datacontract.schemas._2004._07.inforfaauser_web.ArrayOfApplication;
import org.datacontract.schemas._2004._07.inforfaauser_web.ServiceSecurityMethod;
import org.tempuri.IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage;
import org.tempuri.IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage;
import org.tempuri.IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage;
import org.tempuri.IConfigurationServiceGetV2ProvisioningServiceURLSoapExceptionFaultFaultMessage;

/**
 * Configuration service provider to retrieve needed information from the IFS
 *
 */
public class IfsConfigurationServiceProvider extends ConfigurationServiceProvider {

    /**
     * Application type passed to ApplicationFactory when registering this application.
     */
    private static final String TYPE_LN = "LN";
    /**
     * The version pair reported by the overrides below is major 2 and minimal minor 1.
     */
    private static int COMPATIBLE_MAJOR_VERSION = 2;
    private static int MINIMAL_MINOR_VERSION = 1;

    /**
     * Constructor
     *
     * @param a_serviceUrl Endpoint to use
     * @throws WebserviceException
     */
    public IfsConfigurationServiceProvider(String a_serviceUrl) throws WebserviceException {
        super(a_serviceUrl);
    }

    /**
     * Get IDP metadata from IFS
     *
     * @return IDP Metadata XML
     * @throws WebserviceException
     */
    public String getIDP() throws WebserviceException {
        try {
            return getService().getIDPXMLContent(true);
        } catch (IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage | SOAPFaultException e) {
            throw new WebserviceException("Could not get IDP metadata XML from IFS server", e);
        }
    }

    /**
     * Create a new Application
     *
     * @param ifsContext configuration
     * @throws WebserviceException
     */
    public void createApplication(final IfsContext ifsContext) throws WebserviceException {
        // The encryption key and relying party identifier are passed to ApplicationFactory as
        // empty strings; the remaining data comes from the context.
        final String type = TYPE_LN;
        final String encryptionCertificatePublicKey = "";
        final String relyingPartyIdentifier = "";

        ApplicationFactory appFactory = new ApplicationFactory();
        Application app = appFactory.createApplication(type, ifsContext, encryptionCertificatePublicKey, relyingPartyIdentifier);

        try {
            getService().addOrReplaceApplication(app);
        } catch (IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage | SOAPFaultException e) {
            throw new WebserviceException("Failed to add Application to IFS server.", e);
        }
    }

    /**
     * Get relying party ID
     *
     * @param applicationName Application name to use
     * @return the relying party ID
     * @throws WebserviceException
     */
    public String getRelyingPartyId(final String applicationName) throws WebserviceException {
        // The empty string is returned both for a null name and for a name with no matching
        // application.
        String relyingPartyIdentifier = "";

        Application app = getExistingApplication(applicationName);
        if (app != null) {
            relyingPartyIdentifier = app.getRelyingPartyIdentifier().getValue();
        }
        return relyingPartyIdentifier;
    }

    /**
     * Check if an application is already present
     *
     * @param applicationName Name of the application to search
     * @return is found?
     * @throws WebserviceException
     */
    public boolean isApplicationPresent(final String applicationName) throws WebserviceException {
        return getExistingApplication(applicationName) != null;
    }

    /**
     * Get the Existing Application just by calling SOAP
     *
     * @param applicationName name of application to search for
     * @return Application or null if not found
     * @throws WebserviceException
     */
    private Application getExistingApplication(String applicationName) throws WebserviceException {
        // A null name returns null without contacting the service.
        if (applicationName == null) {
            return null;
        }

        Application foundApplication = null;

        try {
            ArrayOfApplication applications = getService().getApplications();
            for (final Application existingApp : applications.getApplication()) {
                // Names compare case-insensitively and the first match wins, so "App" finds an
                // application registered as "APP".
                if (applicationName.equalsIgnoreCase(existingApp.getName().getValue())) {
                    foundApplication = existingApp;
                    break;
                }
            }
        } catch (IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage | SOAPFaultException e) {
            throw new WebserviceException("Error getting list of applications", e);
        }

        return foundApplication;
    }

    @Override
    public int getMajorVersion() {
        return COMPATIBLE_MAJOR_VERSION;
    }

    @Override
    public int getMinimalMinorVersion() {
        return MINIMAL_MINOR_VERSION;
    }

    /**
     * The result shows only whether getUserActivityCookieDomain can be called; any exception from
     * that call yields false.
     */
    public boolean supportsSPCertificate() {
        boolean retVal = false;
        try {
            getService().getUserActivityCookieDomain();
            retVal = true;
        } catch (Exception e) {
        }
        return retVal;
    }

    public String getV2ProvisioningServiceURL() {
        String endpoint;
        try {
            // The URL is requested for the WINDOWS_OVER_SSL security method; a fault yields ""
            // instead of an exception.
            endpoint = getService().getV2ProvisioningServiceURL(ServiceSecurityMethod.WINDOWS_OVER_SSL);
        } catch (IConfigurationServiceGetV2ProvisioningServiceURLSoapExceptionFaultFaultMessage | SOAPFaultException e) {
            endpoint = "";
        }
        return endpoint;
    }

    public CookieProperties getUserActivityCookie() {
        // Domain and name come from two separate calls; if either throws, null is returned instead
        // of a half-filled cookie.
        CookieProperties cookie = new CookieProperties();
        try {
            cookie.setDomain(getService().getUserActivityCookieDomain());
            cookie.setName(getService().getUserActivityCookieName());
        } catch (Exception e) {
            cookie = null;
        }
        return cookie;
    }
}
