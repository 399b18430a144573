/*
 * JAXB-bound root element GetUserByClientPrincipalName carrying one optional string child,
 * clientPrincipalName, in the tempuri.org namespace.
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
    "clientPrincipalName"
})
@XmlRootElement(name = "GetUserByClientPrincipalName")
public class GetUserByClientPrincipalName {

    // The string is sent exactly as given, since the binding neither trims nor validates it. A
    // null field omits the element.
    @XmlElementRef(name = "clientPrincipalName", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> clientPrincipalName;

    public JAXBElement<String> getClientPrincipalName() {
        return this.clientPrincipalName;
    }

    public void setClientPrincipalName(JAXBElement<String> value) {
        this.clientPrincipalName = value;
    }

}
