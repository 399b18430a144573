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
    "getUserPropertiesByIdentity2Result"
})
@XmlRootElement(name = "GetUserPropertiesByIdentity2Response")
public class GetUserPropertiesByIdentity2Response {

    // The JAXBElement wrapper keeps an absent result, where the field is null, distinct from an
    // explicitly nil one, where the wrapper holds a null value.
    @XmlElementRef(name = "GetUserPropertiesByIdentity2Result", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfUserProperty> getUserPropertiesByIdentity2Result;

    /**
     * Gets the value of the getUserPropertiesByIdentity2Result property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfUserProperty }{@code >}
     *     
     */
    public JAXBElement<ArrayOfUserProperty> getGetUserPropertiesByIdentity2Result() {
        // Null when the element was absent; test before reading the ArrayOfUserProperty.
        return getUserPropertiesByIdentity2Result;
    }

    /**
     * Sets the value of the getUserPropertiesByIdentity2Result property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfUserProperty }{@code >}
     *     
     */
    public void setGetUserPropertiesByIdentity2Result(JAXBElement<ArrayOfUserProperty> value) {
        this.getUserPropertiesByIdentity2Result = value;
    }

}
