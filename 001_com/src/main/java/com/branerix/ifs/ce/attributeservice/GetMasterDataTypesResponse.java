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
 *         &lt;element ref="{http://tempuri.org/}GetMasterDataTypesResult" minOccurs="0"/>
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
    "getMasterDataTypesResult"
})
@XmlRootElement(name = "GetMasterDataTypesResponse")
public class GetMasterDataTypesResponse {

    // The reply lists types as ArrayOfNodeType, which is a different type from the ArrayOfNode
    // used by the node lookups. A null field means the result element was missing, and an empty
    // array is a separate state.
    @XmlElementRef(name = "GetMasterDataTypesResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfNodeType> getMasterDataTypesResult;

    /**
     * Gets the value of the getMasterDataTypesResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfNodeType }{@code >}
     *     
     */
    public JAXBElement<ArrayOfNodeType> getGetMasterDataTypesResult() {
        // May be null; check before unwrapping.
        return getMasterDataTypesResult;
    }

    /**
     * Sets the value of the getMasterDataTypesResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfNodeType }{@code >}
     *     
     */
    public void setGetMasterDataTypesResult(JAXBElement<ArrayOfNodeType> value) {
        // Keeps the passed reference.
        this.getMasterDataTypesResult = ((JAXBElement<ArrayOfNodeType> ) value);
    }

}
