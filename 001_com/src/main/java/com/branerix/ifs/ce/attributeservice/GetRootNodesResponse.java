/*
 * JAXB-bound root element GetRootNodesResponse whose single optional child, GetRootNodesResult,
 * holds an ArrayOfNode.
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
    "getRootNodesResult"
})
@XmlRootElement(name = "GetRootNodesResponse")
public class GetRootNodesResponse {

    // Check both the JAXBElement and its getValue() for null before reading any ArrayOfNode. The
    // element may be absent, or present but nil.
    @XmlElementRef(name = "GetRootNodesResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfNode> getRootNodesResult;

    public JAXBElement<ArrayOfNode> getGetRootNodesResult() {
        return this.getRootNodesResult;
    }

    public void setGetRootNodesResult(JAXBElement<ArrayOfNode> value) {
        this.getRootNodesResult = value;
    }

}
