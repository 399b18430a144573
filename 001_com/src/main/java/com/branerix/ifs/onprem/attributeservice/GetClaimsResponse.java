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
 *         &lt;element name="GetClaimsResult" type="{http://schemas.datacontract.org/2004/07/System.Collections.Generic}ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1" minOccurs="0"/>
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
    "getClaimsResult"
})
@XmlRootElement(name = "GetClaimsResponse")
public class GetClaimsResponse {

    // The result element is in the service namespace even though its type comes from the
    // System.Collections.Generic namespace. A JAXBElement set here must be named GetClaimsResult
    // in the service namespace.
    @XmlElementRef(name = "GetClaimsResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1> getClaimsResult;

    /**
     * Gets the value of the getClaimsResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 }{@code >}
     *     
     */
    public JAXBElement<ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1> getGetClaimsResult() {
        // This returns null when the response carried no GetClaimsResult element. Otherwise the
        // pairs are read through getValue(), whose list is never null.
        return getClaimsResult;
    }

    /**
     * Sets the value of the getClaimsResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 }{@code >}
     *     
     */
    public void setGetClaimsResult(JAXBElement<ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1> value) {
        // Passing null omits GetClaimsResult from the marshalled response.
        this.getClaimsResult = ((JAXBElement<ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1> ) value);
    }

}
