/*
 * JAXB-bound root element GetTopFilteredRootNodes with two optional string children,
 * masterDataType and filter, each wrapped in JAXBElement.
 */
package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder writes masterDataType before filter. Reordering this list changes the element sequence
 * in the marshalled XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "masterDataType",
    "filter"
})
@XmlRootElement(name = "GetTopFilteredRootNodes")
public class GetTopFilteredRootNodes {

    @XmlElementRef(name = "masterDataType", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> masterDataType;
    // filter does not depend on masterDataType. Either may be null, and then only the other
    // element is written.
    @XmlElementRef(name = "filter", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> filter;

    public JAXBElement<String> getMasterDataType() {
        return this.masterDataType;
    }

    public void setMasterDataType(JAXBElement<String> value) {
        this.masterDataType = value;
    }

    public JAXBElement<String> getFilter() {
        return this.filter;
    }

    public void setFilter(JAXBElement<String> value) {
        this.filter = value;
    }

}
