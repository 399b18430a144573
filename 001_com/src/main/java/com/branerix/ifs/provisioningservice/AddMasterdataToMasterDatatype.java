package com.branerix.ifs.provisioningservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty type name makes this an anonymous type used as the request wrapper element for
 * AddMasterdataToMasterDatatype. propOrder gives the XML sequence of the three parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "masterDataTypeName",
    "masterDataItemName",
    "masterDataItemDescription"
})
@XmlRootElement(name = "AddMasterdataToMasterDatatype")
public class AddMasterdataToMasterDatatype {

    // Every parameter is optional on the wire. A null field omits that element from the request
    // instead of sending an empty one.
    @XmlElementRef(name = "masterDataTypeName", namespace = "http://ifs.branerix.com", type = JAXBElement.class, required = false)
    protected JAXBElement<String> masterDataTypeName;
    @XmlElementRef(name = "masterDataItemName", namespace = "http://ifs.branerix.com", type = JAXBElement.class, required = false)
    protected JAXBElement<String> masterDataItemName;
    @XmlElementRef(name = "masterDataItemDescription", namespace = "http://ifs.branerix.com", type = JAXBElement.class, required = false)
    protected JAXBElement<String> masterDataItemDescription;

    /**
     * Gets the value of the masterDataTypeName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMasterDataTypeName() {
        return masterDataTypeName;
    }

    /**
     * Sets the value of the masterDataTypeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMasterDataTypeName(JAXBElement<String> value) {
        this.masterDataTypeName = value;
    }

    /**
     * Gets the value of the masterDataItemName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMasterDataItemName() {
        return masterDataItemName;
    }

    /**
     * Sets the value of the masterDataItemName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMasterDataItemName(JAXBElement<String> value) {
        this.masterDataItemName = value;
    }

    /**
     * Gets the value of the masterDataItemDescription property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMasterDataItemDescription() {
        return masterDataItemDescription;
    }

    /**
     * Sets the value of the masterDataItemDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMasterDataItemDescription(JAXBElement<String> value) {
        this.masterDataItemDescription = value;
    }

}
