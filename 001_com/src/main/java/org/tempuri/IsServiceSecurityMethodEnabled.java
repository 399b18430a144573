package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.inforfaauser_web.ServiceSecurityMethod;

/**
 * propOrder must list every bound field by its Java name. If the field is renamed without updating
 * this list, JAXB rejects the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "securityMethod"
})
@XmlRootElement(name = "IsServiceSecurityMethodEnabled")
public class IsServiceSecurityMethodEnabled {

    // There is no @XmlElement, so the element name defaults to the field name. A null value leaves
    // the element out of the request.
    protected ServiceSecurityMethod securityMethod;

    /**
     * Gets the value of the securityMethod property.
     * 
     * @return
     *     possible object is
     *     {@link ServiceSecurityMethod }
     *     
     */
    public ServiceSecurityMethod getSecurityMethod() {
        return securityMethod;
    }

    /**
     * Sets the value of the securityMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link ServiceSecurityMethod }
     *     
     */
    public void setSecurityMethod(ServiceSecurityMethod value) {
        this.securityMethod = value;
    }

}
