package com.branerix.ifs.onprem.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists Java field names and fixes the serialized element sequence. Renaming a field
 * such as upn or identity2 without updating this list makes JAXB context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "User", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", propOrder = {
    "commonName",
    "emailAddress",
    "identity2",
    "isMobileUser",
    "personIdentifier",
    "upn",
    "userIdentifier",
    "windowsAccountName"
})
public class User {

    // Each string property is a JAXBElement, so a null field omits the element, while a set one
    // always writes it under the name given here.
    @XmlElementRef(name = "CommonName", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> commonName;
    @XmlElementRef(name = "EmailAddress", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> emailAddress;
    @XmlElementRef(name = "Identity2", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> identity2;
    // IsMobileUser is the only plain element in this type. As a Boolean, null simply omits it, and
    // absent cannot be told apart from any other empty form.
    @XmlElement(name = "IsMobileUser")
    protected Boolean isMobileUser;
    @XmlElementRef(name = "PersonIdentifier", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> personIdentifier;
    // Field upn maps to element UPN. The accessors keep the upper-case form, getUPN and setUPN.
    @XmlElementRef(name = "UPN", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> upn;
    @XmlElementRef(name = "UserIdentifier", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> userIdentifier;
    @XmlElementRef(name = "WindowsAccountName", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", type = JAXBElement.class, required = false)
    protected JAXBElement<String> windowsAccountName;

    /**
     * Gets the value of the commonName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getCommonName() {
        return commonName;
    }

    /**
     * Sets the value of the commonName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setCommonName(JAXBElement<String> value) {
        this.commonName = value;
    }

    /**
     * Gets the value of the emailAddress property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getEmailAddress() {
        return emailAddress;
    }

    /**
     * Sets the value of the emailAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setEmailAddress(JAXBElement<String> value) {
        this.emailAddress = value;
    }

    /**
     * Gets the value of the identity2 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getIdentity2() {
        return identity2;
    }

    /**
     * Sets the value of the identity2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setIdentity2(JAXBElement<String> value) {
        this.identity2 = value;
    }

    /**
     * Gets the value of the isMobileUser property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsMobileUser() {
        return isMobileUser;
    }

    /**
     * Sets the value of the isMobileUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsMobileUser(Boolean value) {
        this.isMobileUser = value;
    }

    /**
     * Gets the value of the personIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPersonIdentifier() {
        return personIdentifier;
    }

    /**
     * Sets the value of the personIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPersonIdentifier(JAXBElement<String> value) {
        this.personIdentifier = value;
    }

    /**
     * Gets the value of the upn property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getUPN() {
        return upn;
    }

    /**
     * Sets the value of the upn property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setUPN(JAXBElement<String> value) {
        this.upn = value;
    }

    /**
     * Gets the value of the userIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getUserIdentifier() {
        return userIdentifier;
    }

    /**
     * Sets the value of the userIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setUserIdentifier(JAXBElement<String> value) {
        this.userIdentifier = value;
    }

    /**
     * Gets the value of the windowsAccountName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getWindowsAccountName() {
        return windowsAccountName;
    }

    /**
     * Sets the value of the windowsAccountName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setWindowsAccountName(JAXBElement<String> value) {
        this.windowsAccountName = value;
    }

}
