/*
 * JAX-WS client factory for the provisioning service. A static block resolves the built-in WSDL
 * URL once. The constructors pass that URL, or a URL and service name supplied by the caller, to
 * javax.xml.ws.Service. The getter methods then create IProvisioningServiceV2 proxies for the
 * WSHttpBinding port. Construction must succeed before any port can be obtained.
 */
package com.branerix.ifs.provisioningservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ProvisioningServiceV2", targetNamespace = "http://ifs.branerix.com", wsdlLocation = "file:/G:/gwtui/src/com/branerix/gwtui/server/ifs/ProvisioningService.wsdl")
public class ProvisioningServiceV2
    extends Service
{

    private final static URL PROVISIONINGSERVICEV2_WSDL_LOCATION;
    /**
     * Holds the URL parse failure, if any, so it is raised at construction rather than breaking
     * class loading.
     */
    private final static WebServiceException PROVISIONINGSERVICEV2_EXCEPTION;
    private final static QName PROVISIONINGSERVICEV2_QNAME = new QName("http://ifs.branerix.com", "ProvisioningServiceV2");

    static {
        // Only MalformedURLException is caught here; the file itself is not read in this block.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/G:/gwtui/src/com/branerix/gwtui/server/ifs/ProvisioningService.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        PROVISIONINGSERVICEV2_WSDL_LOCATION = url;
        PROVISIONINGSERVICEV2_EXCEPTION = e;
    }

    /**
     * Uses the built-in WSDL location and service name, and throws the stored WebServiceException
     * if that URL failed to parse.
     */
    public ProvisioningServiceV2() {
        super(__getWsdlLocation(), PROVISIONINGSERVICEV2_QNAME);
    }

    public ProvisioningServiceV2(WebServiceFeature... features) {
        super(__getWsdlLocation(), PROVISIONINGSERVICEV2_QNAME, features);
    }

    /**
     * Constructors that take a URL skip the built-in location and its stored error.
     */
    public ProvisioningServiceV2(URL wsdlLocation) {
        super(wsdlLocation, PROVISIONINGSERVICEV2_QNAME);
    }

    public ProvisioningServiceV2(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, PROVISIONINGSERVICEV2_QNAME, features);
    }

    public ProvisioningServiceV2(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ProvisioningServiceV2(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns IProvisioningServiceV2
     */
    @WebEndpoint(name = "WSHttpBinding_IProvisioningServiceV2")
    public IProvisioningServiceV2 getWSHttpBindingIProvisioningServiceV2() {
        // The port name must match a port in the WSDL's service; the proxy uses that port's
        // binding and address.
        return super.getPort(new QName("http://ifs.branerix.com", "WSHttpBinding_IProvisioningServiceV2"), IProvisioningServiceV2 .class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IProvisioningServiceV2
     */
    @WebEndpoint(name = "WSHttpBinding_IProvisioningServiceV2")
    public IProvisioningServiceV2 getWSHttpBindingIProvisioningServiceV2(WebServiceFeature... features) {
        return super.getPort(new QName("http://ifs.branerix.com", "WSHttpBinding_IProvisioningServiceV2"), IProvisioningServiceV2 .class, features);
    }

    /**
     * Once parsing has failed, rethrows the same stored exception instance on every call.
     */
    private static URL __getWsdlLocation() {
        if (PROVISIONINGSERVICEV2_EXCEPTION!= null) {
            throw PROVISIONINGSERVICEV2_EXCEPTION;
        }
        return PROVISIONINGSERVICEV2_WSDL_LOCATION;
    }

}
