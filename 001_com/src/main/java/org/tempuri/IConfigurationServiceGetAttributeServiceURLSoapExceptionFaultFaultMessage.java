/*
 * Checked exception that JAX-WS maps a SoapException SOAP fault onto. The fault detail is kept in
 * faultInfo and returned by getFaultInfo, alongside the usual message and an optional cause.
 */
package org.tempuri;

import javax.xml.ws.WebFault;

import org.datacontract.schemas._2004._07.system_web_services.SoapException;

@WebFault(name = "SoapException", targetNamespace = "http://schemas.datacontract.org/2004/07/System.Web.Services.Protocols")
public class IConfigurationServiceGetAttributeServiceURLSoapExceptionFaultFaultMessage
    extends Exception
{

    private SoapException faultInfo;

    public IConfigurationServiceGetAttributeServiceURLSoapExceptionFaultFaultMessage(String message, SoapException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IConfigurationServiceGetAttributeServiceURLSoapExceptionFaultFaultMessage(String message, SoapException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public SoapException getFaultInfo() {
        return faultInfo;
    }

}
