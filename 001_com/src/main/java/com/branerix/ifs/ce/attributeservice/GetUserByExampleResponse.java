/*
 * JAXB-bound root element GetUserByExampleResponse whose optional child, GetUserByExampleResult,
 * returns a single User, the same type accepted as the example in GetUserByExample.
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
    "getUserByExampleResult"
})
@XmlRootElement(name = "GetUserByExampleResponse")
public class GetUserByExampleResponse {

    // The result type is one User, not a collection. The binding can express only one User or
    // none.
    @XmlElementRef(name = "GetUserByExampleResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<User> getUserByExampleResult;

    public JAXBElement<User> getGetUserByExampleResult() {
        return this.getUserByExampleResult;
    }

    public void setGetUserByExampleResult(JAXBElement<User> value) {
        this.getUserByExampleResult = value;
    }

}
