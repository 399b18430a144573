package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentTypePermission complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DocumentTypePermission">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AccountingEntities" type="ArrayOfstring" minOccurs="0"/>
 *         &lt;element name="AllAccountingEntities" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="AllLocations" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="DocumentType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Locations" type="ArrayOfstring" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentTypePermission", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", propOrder = {
    "accountingEntities",
    "allAccountingEntities",
    "allLocations",
    "documentType",
    "locations"
})
public class DocumentTypePermission {

    // propOrder gives the wire order AccountingEntities, AllAccountingEntities, AllLocations,
    // DocumentType, Locations, the same as the schema sequence. A field added without a matching
    // propOrder entry makes JAXB reject the class when the context is created. The optional values
    // are wrapped in JAXBElement so that absent stays distinct from nil.
    @XmlElementRef(name = "AccountingEntities", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfstring> accountingEntities;
    // The field is a nullable Boolean. The schema requires this element, so a null value leaves a
    // required element out of the message.
    @XmlElement(name = "AllAccountingEntities")
    protected Boolean allAccountingEntities;
    @XmlElement(name = "AllLocations")
    protected Boolean allLocations;
    @XmlElementRef(name = "DocumentType", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> documentType;
    // Locations and AccountingEntities are separate wrapped arrays. No code here ties them to the
    // AllLocations or AllAccountingEntities flags, so the class accepts any combination of list
    // and flag.
    @XmlElementRef(name = "Locations", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfstring> locations;

    /**
     * Gets the value of the accountingEntities property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public JAXBElement<ArrayOfstring> getAccountingEntities() {
        // Null means AccountingEntities was absent. Otherwise getValue may still be nil, so check
        // both before reading the strings.
        return accountingEntities;
    }

    /**
     * Sets the value of the accountingEntities property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public void setAccountingEntities(JAXBElement<ArrayOfstring> value) {
        this.accountingEntities = value;
    }

    /**
     * Gets the value of the allAccountingEntities property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAllAccountingEntities() {
        // Returns null when the element was missing. Unboxing it directly throws
        // NullPointerException.
        return allAccountingEntities;
    }

    /**
     * Sets the value of the allAccountingEntities property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAllAccountingEntities(Boolean value) {
        this.allAccountingEntities = value;
    }

    /**
     * Gets the value of the allLocations property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAllLocations() {
        // Returns null when the element was missing. Compare against Boolean.TRUE instead of
        // unboxing.
        return allLocations;
    }

    /**
     * Sets the value of the allLocations property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAllLocations(Boolean value) {
        this.allLocations = value;
    }

    /**
     * Gets the value of the documentType property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDocumentType() {
        return documentType;
    }

    /**
     * Sets the value of the documentType property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDocumentType(JAXBElement<String> value) {
        this.documentType = value;
    }

    /**
     * Gets the value of the locations property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public JAXBElement<ArrayOfstring> getLocations() {
        // Null means Locations was absent, which is not the same as an empty array that was sent.
        return locations;
    }

    /**
     * Sets the value of the locations property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
     *     
     */
    public void setLocations(JAXBElement<ArrayOfstring> value) {
        // Null omits the Locations element. The JAXBElement's QName decides the element name that
        // is written.
        this.locations = value;
    }

}
