/*
 * JAXB-bound root element GetUserByIdentity2Response whose optional child,
 * GetUserByIdentity2Result, carries a User object.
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
    "getUserByIdentity2Result"
})
@XmlRootElement(name = "GetUserByIdentity2Response")
public class GetUserByIdentity2Response {

    // getGetUserByIdentity2Result() returns the wrapper, not the User. Check it is non-null before
    // calling getValue(), since an omitted element leaves the field null.
    @XmlElementRef(name = "GetUserByIdentity2Result", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<User> getUserByIdentity2Result;

    public JAXBElement<User> getGetUserByIdentity2Result() {
        return this.getUserByIdentity2Result;
    }

    public void setGetUserByIdentity2Result(JAXBElement<User> value) {
        this.getUserByIdentity2Result = value;
    }

}
