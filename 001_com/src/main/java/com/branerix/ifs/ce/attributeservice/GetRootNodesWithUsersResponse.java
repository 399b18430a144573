/*
 * JAXB-bound root element GetRootNodesWithUsersResponse whose optional child,
 * GetRootNodesWithUsersResult, holds an ArrayOfNode, the same payload type as in
 * GetRootNodesResponse.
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
    "getRootNodesWithUsersResult"
})
@XmlRootElement(name = "GetRootNodesWithUsersResponse")
public class GetRootNodesWithUsersResponse {

    // When building a response, wrap the ArrayOfNode in a JAXBElement named
    // GetRootNodesWithUsersResult in the tempuri.org namespace. JAXB writes whatever QName the
    // JAXBElement carries.
    @XmlElementRef(name = "GetRootNodesWithUsersResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfNode> getRootNodesWithUsersResult;

    public JAXBElement<ArrayOfNode> getGetRootNodesWithUsersResult() {
        return this.getRootNodesWithUsersResult;
    }

    public void setGetRootNodesWithUsersResult(JAXBElement<ArrayOfNode> value) {
        this.getRootNodesWithUsersResult = value;
    }

}
