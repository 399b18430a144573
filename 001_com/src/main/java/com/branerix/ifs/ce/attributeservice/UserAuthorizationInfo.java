package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			Holds information about user authorization
 * 		
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserAuthorizationInfo", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", propOrder = {
    "accountingEntities",
    "documentAuthorizations",
    "locations"
})
public class UserAuthorizationInfo {

    // Accounting entities and locations are plain string lists; document authorizations have their
    // own list type. All three are optional and wrapped, so a null field means the element was
    // absent.
    @XmlElementRef(name = "AccountingEntities", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfstring> accountingEntities;
    @XmlElementRef(name = "DocumentAuthorizations", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfDocumentAuthorization> documentAuthorizations;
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
        // The wrapper passed in is kept as is, so its QName decides the element name written.
        // Build it for AccountingEntities in the service-models namespace.
        this.accountingEntities = value;
    }

    /**
     * Gets the value of the documentAuthorizations property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfDocumentAuthorization }{@code >}
     *     
     */
    public JAXBElement<ArrayOfDocumentAuthorization> getDocumentAuthorizations() {
        // A null wrapper and a nil wrapper are distinct cases, and neither holds a list to read.
        // Code that checks authorizations must handle both before calling getValue().
        return documentAuthorizations;
    }

    /**
     * Sets the value of the documentAuthorizations property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfDocumentAuthorization }{@code >}
     *     
     */
    public void setDocumentAuthorizations(JAXBElement<ArrayOfDocumentAuthorization> value) {
        this.documentAuthorizations = value;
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
        this.locations = value;
    }

}
