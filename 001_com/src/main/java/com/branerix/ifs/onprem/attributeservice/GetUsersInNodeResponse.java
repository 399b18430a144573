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
 *         &lt;element name="GetUsersInNodeResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"getUsersInNodeResult"})
@XmlRootElement(name = "GetUsersInNodeResponse")
public class GetUsersInNodeResponse {

    // Required false matches minOccurs 0. A reply with no result element leaves this field null
    // instead of failing to unmarshal.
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
        // Null means the element was absent. A non-null wrapper can still hold a nil user array,
        // so check getValue too.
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
        this.getUsersInNodeResult = ((JAXBElement<ArrayOfUser> ) value);
    }

}
