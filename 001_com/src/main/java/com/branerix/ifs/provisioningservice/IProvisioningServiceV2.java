/*
 * JAX-WS service endpoint interface for the provisioning service, with two document/literal
 * wrapped operations. Callers get an implementing proxy from ProvisioningServiceV2 and call a
 * method. The runtime marshals the arguments into the named request wrapper class and sends it
 * with the given SOAP action. It then unmarshals the response wrapper back into the return value.
 * A SoapException fault from the service surfaces as that operation's checked fault exception.
 */
package com.branerix.ifs.provisioningservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "IProvisioningServiceV2", targetNamespace = "http://ifs.branerix.com")
@XmlSeeAlso({
    // Adds ObjectFactory to the JAXB context, so its element factories are known when the wrappers
    // are marshalled.
    ObjectFactory.class
})
public interface IProvisioningServiceV2 {


    // Each of the three strings becomes a child element of the request wrapper, and the void
    // return matches the empty response wrapper.
    @WebMethod(operationName = "AddMasterdataToMasterDatatype", action = "http://ifs.branerix.com/IProvisioningServiceV2/AddMasterdataToMasterDatatype")
    @RequestWrapper(localName = "AddMasterdataToMasterDatatype", targetNamespace = "http://ifs.branerix.com", className = "com.branerix.ifs.provisioningservice.AddMasterdataToMasterDatatype")
    @ResponseWrapper(localName = "AddMasterdataToMasterDatatypeResponse", targetNamespace = "http://ifs.branerix.com", className = "com.branerix.ifs.provisioningservice.AddMasterdataToMasterDatatypeResponse")
    public void addMasterdataToMasterDatatype(
        @WebParam(name = "masterDataTypeName", targetNamespace = "http://ifs.branerix.com")
        String masterDataTypeName,
        @WebParam(name = "masterDataItemName", targetNamespace = "http://ifs.branerix.com")
        String masterDataItemName,
        @WebParam(name = "masterDataItemDescription", targetNamespace = "http://ifs.branerix.com")
        String masterDataItemDescription)
        throws IProvisioningServiceV2AddMasterdataToMasterDatatypeSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns java.lang.String
     * @throws IProvisioningServiceV2GetVersionSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetVersion", action = "http://ifs.branerix.com/IProvisioningServiceV2/GetVersion")
    @WebResult(name = "GetVersionResult", targetNamespace = "http://ifs.branerix.com")
    @RequestWrapper(localName = "GetVersion", targetNamespace = "http://ifs.branerix.com", className = "com.branerix.ifs.provisioningservice.GetVersion")
    @ResponseWrapper(localName = "GetVersionResponse", targetNamespace = "http://ifs.branerix.com", className = "com.branerix.ifs.provisioningservice.GetVersionResponse")
    public String getVersion()
        throws IProvisioningServiceV2GetVersionSoapExceptionFaultFaultMessage
    ;

}
