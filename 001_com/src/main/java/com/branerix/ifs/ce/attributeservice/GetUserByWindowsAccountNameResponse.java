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
    "getUserByWindowsAccountNameResult"
})
@XmlRootElement(name = "GetUserByWindowsAccountNameResponse")
public class GetUserByWindowsAccountNameResponse {

    // This element is optional. An absent result leaves the field null, while a nil result gives a
    // JAXBElement whose isNil() is true.
    @XmlElementRef(name = "GetUserByWindowsAccountNameResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<User> getUserByWindowsAccountNameResult;

    /**
     * Gets the value of the getUserByWindowsAccountNameResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link User }{@code >}
     *     
     */
    public JAXBElement<User> getGetUserByWindowsAccountNameResult() {
        // Returns the stored wrapper itself, so a change to its value is seen by this response
        // object.
        return getUserByWindowsAccountNameResult;
    }

    /**
     * Sets the value of the getUserByWindowsAccountNameResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link User }{@code >}
     *     
     */
    public void setGetUserByWindowsAccountNameResult(JAXBElement<User> value) {
        this.getUserByWindowsAccountNameResult = value;
    }

}
