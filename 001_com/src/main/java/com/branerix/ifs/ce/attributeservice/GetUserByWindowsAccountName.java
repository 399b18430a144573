package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "windowsAccountName"
})
@XmlRootElement(name = "GetUserByWindowsAccountName")
public class GetUserByWindowsAccountName {

    // Field access means JAXB reads and writes this field directly. Logic added to the getter or
    // setter is therefore bypassed during marshalling.
    @XmlElementRef(name = "windowsAccountName", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> windowsAccountName;

    /**
     * Gets the value of the windowsAccountName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getWindowsAccountName() {
        return windowsAccountName;
    }

    /**
     * Sets the value of the windowsAccountName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setWindowsAccountName(JAXBElement<String> value) {
        // Passing null leaves the account name element out of the request.
        this.windowsAccountName = value;
    }

}
