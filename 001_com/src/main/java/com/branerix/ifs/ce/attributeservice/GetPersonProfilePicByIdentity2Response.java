/*
 * JAXB-bound root element GetPersonProfilePicByIdentity2Response with one optional child,
 * GetPersonProfilePicByIdentity2Result, which carries the result as a string. The child name
 * starts with a capital letter, unlike the request's identity2.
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
    "getPersonProfilePicByIdentity2Result"
})
@XmlRootElement(name = "GetPersonProfilePicByIdentity2Response")
public class GetPersonProfilePicByIdentity2Response {

    // A null field leaves the element out. A JAXBElement is written under its own QName, so it
    // must use this name and namespace to match the annotation.
    @XmlElementRef(name = "GetPersonProfilePicByIdentity2Result", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getPersonProfilePicByIdentity2Result;

    public JAXBElement<String> getGetPersonProfilePicByIdentity2Result() {
        return this.getPersonProfilePicByIdentity2Result;
    }

    public void setGetPersonProfilePicByIdentity2Result(JAXBElement<String> value) {
        this.getPersonProfilePicByIdentity2Result = value;
    }

}
