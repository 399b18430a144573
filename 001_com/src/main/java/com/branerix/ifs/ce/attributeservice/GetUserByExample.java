/*
 * JAXB-bound root element GetUserByExample whose one optional child, example, is a whole User
 * object rather than a single identifier string.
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
    "example"
})
@XmlRootElement(name = "GetUserByExample")
public class GetUserByExample {

    // The example element carries the same User type that the GetUserBy response classes return as
    // their result.
    @XmlElementRef(name = "example", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<User> example;

    public JAXBElement<User> getExample() {
        return this.example;
    }

    public void setExample(JAXBElement<User> value) {
        this.example = value;
    }

}
