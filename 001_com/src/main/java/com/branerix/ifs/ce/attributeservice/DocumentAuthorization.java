package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentAuthorization complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DocumentAuthorization">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DocumentType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="EnforceAccountingEntities" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="EnforceLocations" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentAuthorization", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", propOrder = {
    "documentType",
    "enforceAccountingEntities",
    "enforceLocations"
})
public class DocumentAuthorization {

    @XmlElementRef(name = "DocumentType", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> documentType;
    @XmlElement(name = "EnforceAccountingEntities")
    protected boolean enforceAccountingEntities;
    @XmlElement(name = "EnforceLocations")
    protected boolean enforceLocations;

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
     * Gets the value of the enforceAccountingEntities property.
     * 
     */
    public boolean isEnforceAccountingEntities() {
        return enforceAccountingEntities;
    }

    /**
     * Sets the value of the enforceAccountingEntities property.
     * 
     */
    public void setEnforceAccountingEntities(boolean value) {
        this.enforceAccountingEntities = value;
    }

    /**
     * Gets the value of the enforceLocations property.
     * 
     */
    public boolean isEnforceLocations() {
        return enforceLocations;
    }

    /**
     * Sets the value of the enforceLocations property.
     * 
     */
    public void setEnforceLocations(boolean value) {
        this.enforceLocations = value;
    }

}
