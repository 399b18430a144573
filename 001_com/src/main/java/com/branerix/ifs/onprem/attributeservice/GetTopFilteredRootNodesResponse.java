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
 *         &lt;element name="GetTopFilteredRootNodesResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"getTopFilteredRootNodesResult"})
@XmlRootElement(name = "GetTopFilteredRootNodesResponse")
public class GetTopFilteredRootNodesResponse {

    // Name and namespace must match an element declaration known to the JAXBContext, or the field
    // cannot be bound. Required false matches minOccurs 0, so a reply without a result element
    // still unmarshals.
    @XmlElementRef(name = "GetTopFilteredRootNodesResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfNode> getTopFilteredRootNodesResult;

    /**
     * Gets the value of the getTopFilteredRootNodesResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}
     *     
     */
    public JAXBElement<ArrayOfNode> getGetTopFilteredRootNodesResult() {
        // Null means the response carried no result element. A non-null wrapper can still hold a
        // nil value, so check getValue as well.
        return getTopFilteredRootNodesResult;
    }

    /**
     * Sets the value of the getTopFilteredRootNodesResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}
     *     
     */
    public void setGetTopFilteredRootNodesResult(JAXBElement<ArrayOfNode> value) {
        this.getTopFilteredRootNodesResult = ((JAXBElement<ArrayOfNode> ) value);
    }

}
