package com.branerix.ifs.onprem.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GetUserByExampleResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"getUserByExampleResult"})
@XmlRootElement(name = "GetUserByExampleResponse")
public class GetUserByExampleResponse {

    // An absent result leaves this field null instead of raising an error, since required is
    // false, matching minOccurs 0.
    @XmlElementRef(name = "GetUserByExampleResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<User> getUserByExampleResult;

    /**
     * Gets the value of the getUserByExampleResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link User }{@code >}
     *     
     */
    public JAXBElement<User> getGetUserByExampleResult() {
        // Callers must handle both null and a wrapper with a null value. The same wrapper instance
        // is returned on every call.
        return getUserByExampleResult;
    }

    /**
     * Sets the value of the getUserByExampleResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link User }{@code >}
     *     
     */
    public void setGetUserByExampleResult(JAXBElement<User> value) {
        this.getUserByExampleResult = ((JAXBElement<User> ) value);
    }

}
