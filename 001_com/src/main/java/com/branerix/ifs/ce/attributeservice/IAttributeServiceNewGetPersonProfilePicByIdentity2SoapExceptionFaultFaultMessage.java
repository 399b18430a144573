/*
 * Checked exception carrying a SoapException fault bean for a SOAP fault mapped by @WebFault;
 * JAX-WS fills the bean when a fault arrives and calls getFaultInfo to obtain it when producing
 * one.
 */
package com.branerix.ifs.ce.attributeservice;

import javax.xml.ws.WebFault;

@WebFault(name = "SoapException", targetNamespace = "http://schemas.datacontract.org/2004/07/System.Web.Services.Protocols")
public class IAttributeServiceNewGetPersonProfilePicByIdentity2SoapExceptionFaultFaultMessage
    extends java.lang.Exception
{

    private SoapException faultInfo;

    public IAttributeServiceNewGetPersonProfilePicByIdentity2SoapExceptionFaultFaultMessage(String message, SoapException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IAttributeServiceNewGetPersonProfilePicByIdentity2SoapExceptionFaultFaultMessage(String message, SoapException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.branerix.ifs.ce.attributeservice.SoapException
     */
    public SoapException getFaultInfo() {
        // Hands back the stored bean itself, possibly null, without validation or copy.
        return faultInfo;
    }

}
