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
    "getUsersInNodeResult"
})
@XmlRootElement(name = "GetUsersInNodeResponse")
public class GetUsersInNodeResponse {

    // Null when the result element is absent. Check before calling getValue() to reach the
    // ArrayOfUser.
    @XmlElementRef(name = "GetUsersInNodeResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfUser> getUsersInNodeResult;

    /**
     * Gets the value of the getUsersInNodeResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfUser }{@code >}
     *     
     */
    public JAXBElement<ArrayOfUser> getGetUsersInNodeResult() {
        return getUsersInNodeResult;
    }

    /**
     * Sets the value of the getUsersInNodeResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfUser }{@code >}
     *     
     */
    public void setGetUsersInNodeResult(JAXBElement<ArrayOfUser> value) {
        this.getUsersInNodeResult = value;
    }

}
