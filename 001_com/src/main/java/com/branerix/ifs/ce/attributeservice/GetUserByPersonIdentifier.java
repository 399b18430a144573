/*
 * JAXB-bound root element GetUserByPersonIdentifier carrying one optional string child,
 * personIdentifier, in the tempuri.org namespace.
 */
package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The anonymous type and single-entry propOrder mean the marshalled root element holds at most the
 * personIdentifier child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "personIdentifier"
})
@XmlRootElement(name = "GetUserByPersonIdentifier")
public class GetUserByPersonIdentifier {

    @XmlElementRef(name = "personIdentifier", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> personIdentifier;

    public JAXBElement<String> getPersonIdentifier() {
        return this.personIdentifier;
    }

    public void setPersonIdentifier(JAXBElement<String> value) {
        this.personIdentifier = value;
    }

}
