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
    "getUserByPersonIdentifierResult"
})
@XmlRootElement(name = "GetUserByPersonIdentifierResponse")
public class GetUserByPersonIdentifierResponse {

    // The XML element name is capitalised, unlike the field, and this name and namespace decide
    // what is read and written. required=false lets the element be left out.
    @XmlElementRef(name = "GetUserByPersonIdentifierResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<User> getUserByPersonIdentifierResult;

    /**
     * Gets the value of the getUserByPersonIdentifierResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link User }{@code >}
     *     
     */
    public JAXBElement<User> getGetUserByPersonIdentifierResult() {
        // Null means the element was absent. A present but nil result gives a JAXBElement whose
        // value is null.
        return getUserByPersonIdentifierResult;
    }

    /**
     * Sets the value of the getUserByPersonIdentifierResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link User }{@code >}
     *     
     */
    public void setGetUserByPersonIdentifierResult(JAXBElement<User> value) {
        this.getUserByPersonIdentifierResult = value;
    }

}
