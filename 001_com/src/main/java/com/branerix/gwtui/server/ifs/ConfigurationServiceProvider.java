package com.branerix.gwtui.server.ifs;

import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.AddressingFeature;

import org.tempuri.ConfigurationService;
import org.tempuri.IConfigurationService;
import org.tempuri.IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage;

/**
 * Base class for services that interface to the ConfigurationWebService.
 * <p>The version constants determine how the webservice will be used.</p>
 */
public abstract class ConfigurationServiceProvider {
    private String m_serviceUrl;
    private final IConfigurationService m_proxy;

    /**
     * Construction fails with WebserviceException when the service version is incompatible or
     * cannot be read.
     */
    public ConfigurationServiceProvider(String a_serviceUrl) throws WebserviceException {
        m_serviceUrl = a_serviceUrl;

        QName serviceQName = new QName("http://tempuri.org/", "ConfigurationService");
        URL url = ConfigurationServiceProvider.class.getResource("ConfigurationService.wsdl");
        ConfigurationService configWebService = new ConfigurationService(url, serviceQName);
        // WS-Addressing is turned on and required for every call.
        m_proxy = configWebService.getWSHttpBindingIConfigurationService(new AddressingFeature(true, true));
        // Set the endpoint
        Map<String, Object> requestContext = ((BindingProvider) m_proxy).getRequestContext();
        // a_serviceUrl must not end with "/". For example, ".../svc" becomes
        // ".../svc/ConfigurationService".
        requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, a_serviceUrl + "/" + serviceQName.getLocalPart());
        // This runs inside the base constructor. The two version getters must therefore return
        // values that do not depend on subclass fields.
        checkVersion();
    }

    /**
     * Check the version complies with the requested version.
     * @throws WebserviceException on webservice version failure
     */
    private void checkVersion() throws WebserviceException {
        try {
            String version = getService().getVersion();
            // With major 2 and minimal minor 3, "2.5" and "2.5.1" pass (extra parts are ignored),
            // while "2.2", "3.0" and "2" fail.
            String[] versions = version.split("\\.");
            if (versions.length <= 1) {
                throw new WebserviceException("Could not handle version. Version returned by webservice " + version);
            }
            String major = versions[0];
            String minor = versions[1];
            // A part that is not numeric throws NumberFormatException. The Throwable branch below
            // wraps it with the service URL.
            if (Integer.parseInt(major) != getMajorVersion() || Integer.parseInt(minor) < getMinimalMinorVersion()) {
                throw new WebserviceException("Could not handle version. Version returned by webservice " + version
                        + ". Minimal version is " + getMajorVersion() + "." + getMinimalMinorVersion() + ".");
            }
        } catch (IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage ex) {
            throw new WebserviceException("Could not determine webservice version.", ex);
        } catch (WebserviceException wse) {
            // Rethrown as is, so the catch-all below does not wrap it a second time.
            throw wse;
        } catch (Throwable t) {
            throw new WebserviceException(m_serviceUrl, t);
        }
    }

    /**
     * Get the proxy.
     * @return The webservice proxy (do not cache this value)
     */
    protected IConfigurationService getService() {
        return m_proxy;
    }

    /**
     * Get the major version that is compatible with this release.
     * @return The major version
     */
    public abstract int getMajorVersion();

    /**
     * Get the minimal minor version.
     * @return The minimal minor version
     */
    public abstract int getMinimalMinorVersion();
}
