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
    "getUserByRelationshipResult"
})
@XmlRootElement(name = "GetUserByRelationshipResponse")
public class GetUserByRelationshipResponse {

    // The result element is capitalised and sits in the same namespace as the request fields. On
    // output, the element name is taken from the JAXBElement itself.
    @XmlElementRef(name = "GetUserByRelationshipResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<User> getUserByRelationshipResult;

    /**
     * Gets the value of the getUserByRelationshipResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link User }{@code >}
     *     
     */
    public JAXBElement<User> getGetUserByRelationshipResult() {
        // Check for null before calling getValue(), since an absent result leaves this field null.
        return getUserByRelationshipResult;
    }

    /**
     * Sets the value of the getUserByRelationshipResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link User }{@code >}
     *     
     */
    public void setGetUserByRelationshipResult(JAXBElement<User> value) {
        this.getUserByRelationshipResult = value;
    }

}
