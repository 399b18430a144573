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
 *         &lt;element ref="{http://tempuri.org/}GetFilteredRootNodesResult" minOccurs="0"/>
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
    "getFilteredRootNodesResult"
})
@XmlRootElement(name = "GetFilteredRootNodesResponse")
public class GetFilteredRootNodesResponse {

    // A null field means GetFilteredRootNodesResult was missing from the response. A present
    // wrapper may still be nil, in which case getValue() yields no ArrayOfNode.
    @XmlElementRef(name = "GetFilteredRootNodesResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfNode> getFilteredRootNodesResult;

    /**
     * Gets the value of the getFilteredRootNodesResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}
     *     
     */
    public JAXBElement<ArrayOfNode> getGetFilteredRootNodesResult() {
        // Callers must handle three cases: null, a nil wrapper, and a wrapper holding a node
        // array.
        return getFilteredRootNodesResult;
    }

    /**
     * Sets the value of the getFilteredRootNodesResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}
     *     
     */
    public void setGetFilteredRootNodesResult(JAXBElement<ArrayOfNode> value) {
        this.getFilteredRootNodesResult = value;
    }

}
