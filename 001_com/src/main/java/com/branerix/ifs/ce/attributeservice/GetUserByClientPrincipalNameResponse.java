/*
 * JAXB-bound root element GetUserByClientPrincipalNameResponse whose optional child,
 * GetUserByClientPrincipalNameResult, carries a User object.
 */
package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB fills getUserByClientPrincipalNameResult during unmarshalling without
 * calling the setter, so logic put in the setter would not run for incoming XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getUserByClientPrincipalNameResult"
})
@XmlRootElement(name = "GetUserByClientPrincipalNameResponse")
public class GetUserByClientPrincipalNameResponse {

    // A JAXBElement stored here must carry this element name and namespace to marshal as the
    // expected child.
    @XmlElementRef(name = "GetUserByClientPrincipalNameResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<User> getUserByClientPrincipalNameResult;

    public JAXBElement<User> getGetUserByClientPrincipalNameResult() {
        return this.getUserByClientPrincipalNameResult;
    }

    public void setGetUserByClientPrincipalNameResult(JAXBElement<User> value) {
        this.getUserByClientPrincipalNameResult = value;
    }

}
