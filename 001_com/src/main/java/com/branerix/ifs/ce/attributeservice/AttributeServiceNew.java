package com.branerix.ifs.ce.attributeservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "AttributeServiceNew", 
                  wsdlLocation = "file:/G:/gwtui/src/com/branerix/gwtui/server/ifs/ce/AttributeService.wsdl",
                  targetNamespace = "http://tempuri.org/") 
public class AttributeServiceNew extends Service {

    /**
     * Null when the URL string failed to parse; ATTRIBUTESERVICENEW_EXCEPTION then holds the
     * cause.
     */
    private final static URL ATTRIBUTESERVICENEW_WSDL_LOCATION;
    private final static WebServiceException ATTRIBUTESERVICENEW_EXCEPTION;
    private final static QName ATTRIBUTESERVICENEW_QNAME = new QName("http://tempuri.org/", "AttributeServiceNew");

    static {
        // Locals let each static final field be assigned exactly once, whether parsing succeeds or
        // throws.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/G:/gwtui/src/com/branerix/gwtui/server/ifs/ce/AttributeService.wsdl");
        } catch (MalformedURLException ex) {
            // Wrapping rather than rethrowing keeps class loading from failing; the error surfaces
            // only when a default-location constructor runs.
            e = new WebServiceException(ex);
        }
        ATTRIBUTESERVICENEW_WSDL_LOCATION = url;
        ATTRIBUTESERVICENEW_EXCEPTION = e;
    }

    /**
     * Throws the stored WebServiceException if the default URL could not be built.
     */
    public AttributeServiceNew() {
        super(__getWsdlLocation(), ATTRIBUTESERVICENEW_QNAME);
    }
    
    public AttributeServiceNew(WebServiceFeature ... features) {
        super(__getWsdlLocation(), ATTRIBUTESERVICENEW_QNAME, features);
    }

    /**
     * Skips the stored default entirely, so it works even when that URL failed to parse.
     */
    public AttributeServiceNew(URL wsdlLocation) {
        super(wsdlLocation, ATTRIBUTESERVICENEW_QNAME);
    }

    public AttributeServiceNew(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, ATTRIBUTESERVICENEW_QNAME, features);
    }

    /**
     * serviceName replaces the fixed QName and has to name a service that the given WSDL defines.
     */
    public AttributeServiceNew(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AttributeServiceNew(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }    

    /**
     *
     * @return
     *     returns IAttributeServiceNew
     */
    @WebEndpoint(name = "WSHttpBinding_IAttributeServiceNew")
    public IAttributeServiceNew getWSHttpBindingIAttributeServiceNew() {
        return super.getPort(new QName("http://tempuri.org/", "WSHttpBinding_IAttributeServiceNew"), IAttributeServiceNew.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IAttributeServiceNew
     */
    @WebEndpoint(name = "WSHttpBinding_IAttributeServiceNew")
    public IAttributeServiceNew getWSHttpBindingIAttributeServiceNew(WebServiceFeature... features) {
        return super.getPort(new QName("http://tempuri.org/", "WSHttpBinding_IAttributeServiceNew"), IAttributeServiceNew.class, features);
    }

    // Rethrows the failure from building the default WSDL URL, if any.
    private static URL __getWsdlLocation() {
        // Throwing here passes on the original parse cause instead of handing Service a null
        // location.
        if (ATTRIBUTESERVICENEW_EXCEPTION != null) {
            throw ATTRIBUTESERVICENEW_EXCEPTION;
        }
        return ATTRIBUTESERVICENEW_WSDL_LOCATION;
    }

}
