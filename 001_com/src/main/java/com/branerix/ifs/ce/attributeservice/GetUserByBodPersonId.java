/*
 * JAXB-bound root element GetUserByBodPersonId with two optional string children, bodPersonId
 * followed by accountingEntity, each wrapped in JAXBElement.
 */
package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder puts bodPersonId before accountingEntity in the marshalled XML. Setting one without
 * the other writes only that element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "bodPersonId",
    "accountingEntity"
})
@XmlRootElement(name = "GetUserByBodPersonId")
public class GetUserByBodPersonId {

    @XmlElementRef(name = "bodPersonId", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> bodPersonId;
    // accountingEntity is declared optional, like bodPersonId, so the binding itself does not
    // require both values to be set.
    @XmlElementRef(name = "accountingEntity", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> accountingEntity;

    public JAXBElement<String> getBodPersonId() {
        return this.bodPersonId;
    }

    public void setBodPersonId(JAXBElement<String> value) {
        this.bodPersonId = value;
    }

    public JAXBElement<String> getAccountingEntity() {
        return this.accountingEntity;
    }

    public void setAccountingEntity(JAXBElement<String> value) {
        this.accountingEntity = value;
    }

}
