package org.tempuri;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element order on the wire as applicationName, url, relyingPartyIdentifier,
 * then encryptionCertificatePublicKey. Reordering or renaming fields without updating this list
 * changes the request, or makes JAXB reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "applicationName",
    "url",
    "relyingPartyIdentifier",
    "encryptionCertificatePublicKey"
})
@XmlRootElement(name = "UpdateRelyingPartyTrustInformation")
public class UpdateRelyingPartyTrustInformation {

    // Each field is a JAXBElement, so a null field omits its element entirely, while a JAXBElement
    // marked nil sends the element with xsi:nil. The name and namespace in each annotation must
    // match the request schema, otherwise the service will not see the value.
    @XmlElementRef(name = "applicationName", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> applicationName;
    @XmlElementRef(name = "url", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> url;
    @XmlElementRef(name = "relyingPartyIdentifier", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> relyingPartyIdentifier;
    // The key travels as a plain string element. It is passed through exactly as set, with no
    // conversion or check in this class.
    @XmlElementRef(name = "encryptionCertificatePublicKey", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> encryptionCertificatePublicKey;

    /**
     * Gets the value of the applicationName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getApplicationName() {
        return applicationName;
    }

    /**
     * Sets the value of the applicationName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setApplicationName(JAXBElement<String> value) {
        this.applicationName = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setUrl(JAXBElement<String> value) {
        this.url = value;
    }

    /**
     * Gets the value of the relyingPartyIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRelyingPartyIdentifier() {
        return relyingPartyIdentifier;
    }

    /**
     * Sets the value of the relyingPartyIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRelyingPartyIdentifier(JAXBElement<String> value) {
        this.relyingPartyIdentifier = value;
    }

    /**
     * Gets the value of the encryptionCertificatePublicKey property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getEncryptionCertificatePublicKey() {
        return encryptionCertificatePublicKey;
    }

    /**
     * Sets the value of the encryptionCertificatePublicKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setEncryptionCertificatePublicKey(JAXBElement<String> value) {
        this.encryptionCertificatePublicKey = value;
    }

}
