/*
 * JAXB-bound root element GetTopFilteredRootNodesResponse whose optional child,
 * GetTopFilteredRootNodesResult, holds an ArrayOfNode, the same payload type as the other
 * root-node responses.
 */
package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getTopFilteredRootNodesResult"
})
@XmlRootElement(name = "GetTopFilteredRootNodesResponse")
public class GetTopFilteredRootNodesResponse {

    // A missing result arrives as a null field, and a nil one as a JAXBElement with a null value.
    // Readers should handle both cases.
    @XmlElementRef(name = "GetTopFilteredRootNodesResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfNode> getTopFilteredRootNodesResult;

    public JAXBElement<ArrayOfNode> getGetTopFilteredRootNodesResult() {
        return this.getTopFilteredRootNodesResult;
    }

    public void setGetTopFilteredRootNodesResult(JAXBElement<ArrayOfNode> value) {
        this.getTopFilteredRootNodesResult = value;
    }

}
