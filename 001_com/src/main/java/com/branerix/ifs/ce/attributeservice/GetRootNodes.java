/*
 * JAXB-bound root element GetRootNodes carrying one optional string child, masterDataType, in the
 * tempuri.org namespace.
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
    "masterDataType"
})
@XmlRootElement(name = "GetRootNodes")
public class GetRootNodes {

    // Wrapping the string in JAXBElement lets a reader tell an omitted masterDataType (field null)
    // from one that is present but nil or empty.
    @XmlElementRef(name = "masterDataType", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> masterDataType;

    public JAXBElement<String> getMasterDataType() {
        return this.masterDataType;
    }

    public void setMasterDataType(JAXBElement<String> value) {
        this.masterDataType = value;
    }

}
