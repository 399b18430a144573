/*
 * Checked exception carrying a message plus a SoapException detail object. Through @WebFault,
 * JAX-WS maps a SOAP fault whose detail element is SoapException in the given namespace onto this
 * class.
 */
package com.branerix.ifs.onprem.attributeservice;

import javax.xml.ws.WebFault;

/**
 * JAX-WS compares the fault detail's element name and namespace against these values to choose
 * this exception class.
 */
@WebFault(name = "SoapException", targetNamespace = "http://schemas.datacontract.org/2004/07/System.Web.Services.Protocols")
public class IAttributeServiceGetContactsInContactGroupSoapExceptionFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private SoapException faultInfo;

    public IAttributeServiceGetContactsInContactGroupSoapExceptionFaultFaultMessage(String message, SoapException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public IAttributeServiceGetContactsInContactGroupSoapExceptionFaultFaultMessage(String message, SoapException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.branerix.ifs.onprem.attributeservice.SoapException
     */
    public SoapException getFaultInfo() {
        // Returns the detail object given at construction. It is private with no setter, so it
        // never changes, and it is null if null was passed.
        return faultInfo;
    }

}
