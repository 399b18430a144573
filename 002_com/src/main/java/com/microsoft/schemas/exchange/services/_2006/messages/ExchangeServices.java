/*
 * JAX-WS client service for the Exchange messages namespace. The no-argument constructor binds to
 * a WSDL location fixed when the class loads, while the other constructor takes the caller's WSDL
 * and service name. Both getExchangeServicePort methods build a proxy for the ExchangeServicePort
 * port; one also accepts WebServiceFeature settings.
 */
package com.microsoft.schemas.exchange.services._2006.messages;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Client stub for Exchange web services. 
 * 
 **/
@WebServiceClient(name = "ExchangeServices", targetNamespace = "http://schemas.microsoft.com/exchange/services/2006/messages", wsdlLocation = "file:/C:/Temp/exchange/services.wsdl")
public class ExchangeServices
    extends Service
{
    private final static URL EXCHANGESERVICES_WSDL_LOCATION;
    
    private static final Logger LOGGER = ESAPI.getLogger(ExchangeServices.class);
    
    static {
        // If the fixed file URL fails to parse, the error is only logged and the location stays
        // null, so class loading still succeeds.
        URL url = null;
        try {
            url = new URL("file:/C:/Temp/exchange/services.wsdl");
        } catch (MalformedURLException e) {
			LOGGER.error(Logger.EVENT_FAILURE, "Exception constructing the URL", e);
        }
        // Assigning once after the try ensures the final field is definitely set on every path.
        EXCHANGESERVICES_WSDL_LOCATION = url;
    }

    public ExchangeServices(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ExchangeServices() {
        super(EXCHANGESERVICES_WSDL_LOCATION, new QName("http://schemas.microsoft.com/exchange/services/2006/messages", "ExchangeServices"));
    }

    /**
     * @return
     *     returns ExchangeServicePortType
     */
    @WebEndpoint(name = "ExchangeServicePort")
    public ExchangeServicePortType getExchangeServicePort() {
        // With no features passed, the proxy uses the defaults for every feature.
        return super.getPort(new QName("http://schemas.microsoft.com/exchange/services/2006/messages", "ExchangeServicePort"), ExchangeServicePortType.class);
    }

    /**
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ExchangeServicePortType
     */
    @WebEndpoint(name = "ExchangeServicePort")
    public ExchangeServicePortType getExchangeServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://schemas.microsoft.com/exchange/services/2006/messages", "ExchangeServicePort"), ExchangeServicePortType.class, features);
    }

}
