/*
 * Creates JAX-WS client proxies for the IAttributeService contract. The WSDL location is parsed
 * once when the class loads and tied to the fixed AttributeService service name. A parse failure
 * is stored rather than thrown, so the class still loads. The constructors without a URL argument
 * meet that failure later, when __getWsdlLocation throws it. Each endpoint getter builds a port
 * QName in the same namespace and asks the base Service for a proxy of that binding, optionally
 * configured with features.
 */
package com.branerix.ifs.onprem.attributeservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "AttributeService", targetNamespace = "http://tempuri.org/", wsdlLocation = "file:/G:/gwtui/src/com/branerix/gwtui/server/ifs/onprem/AttributeService.wsdl")
public class AttributeService
    extends Service
{

    private final static URL ATTRIBUTESERVICE_WSDL_LOCATION;
    /**
     * Holds the parse failure from the static block, or null on success; storing it keeps a bad
     * URL from failing class initialization, and it only shows up when a default-location
     * constructor runs.
     */
    private final static WebServiceException ATTRIBUTESERVICE_EXCEPTION;
    private final static QName ATTRIBUTESERVICE_QNAME = new QName("http://tempuri.org/", "AttributeService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/G:/gwtui/src/com/branerix/gwtui/server/ifs/onprem/AttributeService.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        // After this block exactly one field is non-null: the URL when parsing succeeds, or the
        // wrapped MalformedURLException when it fails.
        ATTRIBUTESERVICE_WSDL_LOCATION = url;
        ATTRIBUTESERVICE_EXCEPTION = e;
    }

    /**
     * Gets its WSDL through __getWsdlLocation, so this throws the stored WebServiceException if
     * the built-in location could not be parsed.
     */
    public AttributeService() {
        super(__getWsdlLocation(), ATTRIBUTESERVICE_QNAME);
    }

    public AttributeService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ATTRIBUTESERVICE_QNAME, features);
    }

    /**
     * Uses the caller's WSDL URL, so it never touches the stored location or its exception; the
     * service name stays the fixed AttributeService QName.
     */
    public AttributeService(URL wsdlLocation) {
        super(wsdlLocation, ATTRIBUTESERVICE_QNAME);
    }

    public AttributeService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ATTRIBUTESERVICE_QNAME, features);
    }

    /**
     * Both the location and the service name come from the caller, so no static field is read
     * here.
     */
    public AttributeService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AttributeService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns IAttributeService
     */
    @WebEndpoint(name = "WS2007FederationHttpBinding_IAttributeService")
    public IAttributeService getWS2007FederationHttpBindingIAttributeService() {
        // The port local name must match an endpoint declared in the WSDL's service; the three
        // getter pairs differ only in this name.
        return super.getPort(new QName("http://tempuri.org/", "WS2007FederationHttpBinding_IAttributeService"), IAttributeService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IAttributeService
     */
    @WebEndpoint(name = "WS2007FederationHttpBinding_IAttributeService")
    public IAttributeService getWS2007FederationHttpBindingIAttributeService(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "WS2007FederationHttpBinding_IAttributeService"), IAttributeService.class, features);
    }

    /**
     * 
     * @return
     *     returns IAttributeService
     */
    @WebEndpoint(name = "WSHttpBinding_IAttributeService")
    public IAttributeService getWSHttpBindingIAttributeService() {
        return super.getPort(new QName("http://tempuri.org/", "WSHttpBinding_IAttributeService"), IAttributeService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IAttributeService
     */
    @WebEndpoint(name = "WSHttpBinding_IAttributeService")
    public IAttributeService getWSHttpBindingIAttributeService(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "WSHttpBinding_IAttributeService"), IAttributeService.class, features);
    }

    /**
     * 
     * @return
     *     returns IAttributeService
     */
    @WebEndpoint(name = "BasicHttpBinding_IAttributeService")
    public IAttributeService getBasicHttpBindingIAttributeService() {
        return super.getPort(new QName("http://tempuri.org/", "BasicHttpBinding_IAttributeService"), IAttributeService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IAttributeService
     */
    @WebEndpoint(name = "BasicHttpBinding_IAttributeService")
    public IAttributeService getBasicHttpBindingIAttributeService(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "BasicHttpBinding_IAttributeService"), IAttributeService.class, features);
    }

    /**
     * Throws the same stored exception instance on every call, so each default-location
     * construction fails in the same way.
     */
    private static URL __getWsdlLocation() {
        if (ATTRIBUTESERVICE_EXCEPTION!= null) {
            throw ATTRIBUTESERVICE_EXCEPTION;
        }
        return ATTRIBUTESERVICE_WSDL_LOCATION;
    }

}
