/*
 * Client-side JAX-WS service that hands out IConfigurationService proxies for its WSHttpBinding
 * port. The WSDL location is parsed once, in the static initializer. A parse failure is stored
 * rather than thrown there, and is raised only when a constructor without a URL argument runs.
 * Constructors that take a URL skip the stored location entirely, and those that also take a QName
 * replace the service name. Each port getter builds the port QName afresh and asks the base
 * Service for a proxy, with or without extra features.
 */
package org.tempuri;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ConfigurationService", targetNamespace = "http://tempuri.org/", wsdlLocation = "file:/G:/gwtui/src/com/branerix/gwtui/server/ifs/ConfigurationService.wsdl")
public class ConfigurationService
    extends Service
{

    private final static URL CONFIGURATIONSERVICE_WSDL_LOCATION;
    private final static WebServiceException CONFIGURATIONSERVICE_EXCEPTION;
    private final static QName CONFIGURATIONSERVICE_QNAME = new QName("http://tempuri.org/", "ConfigurationService");

    static {
        // A MalformedURLException caught here is stored instead of thrown, so class initialization
        // always completes and constructors that are given their own URL still work.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/G:/gwtui/src/com/branerix/gwtui/server/ifs/ConfigurationService.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        CONFIGURATIONSERVICE_WSDL_LOCATION = url;
        CONFIGURATIONSERVICE_EXCEPTION = e;
    }

    public ConfigurationService() {
        super(__getWsdlLocation(), CONFIGURATIONSERVICE_QNAME);
    }

    public ConfigurationService(WebServiceFeature... features) {
        super(__getWsdlLocation(), CONFIGURATIONSERVICE_QNAME, features);
    }

    public ConfigurationService(URL wsdlLocation) {
        super(wsdlLocation, CONFIGURATIONSERVICE_QNAME);
    }

    public ConfigurationService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, CONFIGURATIONSERVICE_QNAME, features);
    }

    public ConfigurationService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ConfigurationService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns IConfigurationService
     */
    @WebEndpoint(name = "WSHttpBinding_IConfigurationService")
    public IConfigurationService getWSHttpBindingIConfigurationService() {
        return super.getPort(new QName("http://tempuri.org/", "WSHttpBinding_IConfigurationService"), IConfigurationService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IConfigurationService
     */
    @WebEndpoint(name = "WSHttpBinding_IConfigurationService")
    public IConfigurationService getWSHttpBindingIConfigurationService(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "WSHttpBinding_IConfigurationService"), IConfigurationService.class, features);
    }

    /**
     * Used only by the constructors without a URL argument: it rethrows the stored parse failure
     * as a WebServiceException, so those constructors fail while the others are unaffected.
     */
    private static URL __getWsdlLocation() {
        if (CONFIGURATIONSERVICE_EXCEPTION!= null) {
            throw CONFIGURATIONSERVICE_EXCEPTION;
        }
        return CONFIGURATIONSERVICE_WSDL_LOCATION;
    }

}
