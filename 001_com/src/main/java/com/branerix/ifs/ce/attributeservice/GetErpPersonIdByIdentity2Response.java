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
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://tempuri.org/}GetErpPersonIdByIdentity2Result" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getErpPersonIdByIdentity2Result"
})
@XmlRootElement(name = "GetErpPersonIdByIdentity2Response")
public class GetErpPersonIdByIdentity2Response {

    // The result type is an array, so callers must not assume exactly one entry for a given
    // identity2. A null field means the reply had no result element at all, which is not the same
    // as an empty array. Binding is by field.
    @XmlElementRef(name = "GetErpPersonIdByIdentity2Result", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfErpPerson> getErpPersonIdByIdentity2Result;

    /**
     * Gets the value of the getErpPersonIdByIdentity2Result property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfErpPerson }{@code >}
     *     
     */
    public JAXBElement<ArrayOfErpPerson> getGetErpPersonIdByIdentity2Result() {
        // Check for null before calling getValue().
        return getErpPersonIdByIdentity2Result;
    }

    /**
     * Sets the value of the getErpPersonIdByIdentity2Result property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfErpPerson }{@code >}
     *     
     */
    public void setGetErpPersonIdByIdentity2Result(JAXBElement<ArrayOfErpPerson> value) {
        // Keeps the passed reference.
        this.getErpPersonIdByIdentity2Result = ((JAXBElement<ArrayOfErpPerson> ) value);
    }

}
