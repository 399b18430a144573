/*
 * JAXB-bound root element GetUserByBodPersonIdResponse whose optional child,
 * GetUserByBodPersonIdResult, carries a User object.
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
    "getUserByBodPersonIdResult"
})
@XmlRootElement(name = "GetUserByBodPersonIdResponse")
public class GetUserByBodPersonIdResponse {

    // The other GetUserBy responses share this User-typed result shape and differ only in element
    // name, so code that unwraps one of them can unwrap the others the same way.
    @XmlElementRef(name = "GetUserByBodPersonIdResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<User> getUserByBodPersonIdResult;

    public JAXBElement<User> getGetUserByBodPersonIdResult() {
        return this.getUserByBodPersonIdResult;
    }

    public void setGetUserByBodPersonIdResult(JAXBElement<User> value) {
        this.getUserByBodPersonIdResult = value;
    }

}
