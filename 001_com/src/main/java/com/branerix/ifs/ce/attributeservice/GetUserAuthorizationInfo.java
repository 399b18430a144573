/*
 * JAXB-bound root element GetUserAuthorizationInfo holding one optional string child, identity2.
 * GetUserByIdentity2 and GetPersonProfilePicByIdentity2 use the same child name and type.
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
    "identity2"
})
@XmlRootElement(name = "GetUserAuthorizationInfo")
public class GetUserAuthorizationInfo {

    // The element is bound by the local name identity2 in the tempuri.org namespace, so renaming
    // the field alone does not change the XML.
    @XmlElementRef(name = "identity2", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> identity2;

    public JAXBElement<String> getIdentity2() {
        return this.identity2;
    }

    public void setIdentity2(JAXBElement<String> value) {
        this.identity2 = value;
    }

}
