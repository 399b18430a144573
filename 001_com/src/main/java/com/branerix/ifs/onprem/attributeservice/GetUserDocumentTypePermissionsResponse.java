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
 *         &lt;element name="GetUserDocumentTypePermissionsResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"getUserDocumentTypePermissionsResult"})
@XmlRootElement(name = "GetUserDocumentTypePermissionsResponse")
public class GetUserDocumentTypePermissionsResponse {

    // Required false lets the result element be absent, which leaves this field null. An empty
    // result element still produces a non-null wrapper, so absent and empty are different cases.
    @XmlElementRef(name = "GetUserDocumentTypePermissionsResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfDocumentTypePermission> getUserDocumentTypePermissionsResult;

    /**
     * Gets the value of the getUserDocumentTypePermissionsResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfDocumentTypePermission }{@code >}
     *     
     */
    public JAXBElement<ArrayOfDocumentTypePermission> getGetUserDocumentTypePermissionsResult() {
        // Check for null first, then for a nil value inside the wrapper, before reading the
        // permissions.
        return getUserDocumentTypePermissionsResult;
    }

    /**
     * Sets the value of the getUserDocumentTypePermissionsResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfDocumentTypePermission }{@code >}
     *     
     */
    public void setGetUserDocumentTypePermissionsResult(JAXBElement<ArrayOfDocumentTypePermission> value) {
        this.getUserDocumentTypePermissionsResult = ((JAXBElement<ArrayOfDocumentTypePermission> ) value);
    }

}
