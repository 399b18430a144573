/*
 * JAXB root element GetV2ProvisioningServiceURL with one securityMethod child of type
 * ServiceSecurityMethod; the accessors copy the reference in and out without any checks.
 */
package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.inforfaauser_web.ServiceSecurityMethod;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "securityMethod"
})
@XmlRootElement(name = "GetV2ProvisioningServiceURL")
public class GetV2ProvisioningServiceURL {

    // The sole entry in propOrder; with field access JAXB reads and writes this field directly,
    // not through the accessors.
    protected ServiceSecurityMethod securityMethod;

    public ServiceSecurityMethod getSecurityMethod() {
        return securityMethod;
    }

    public void setSecurityMethod(ServiceSecurityMethod value) {
        this.securityMethod = value;
    }

}
