package com.branerix.ifs.onprem.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="bodPersonId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="accountingEntity" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"bodPersonId", "accountingEntity"})
@XmlRootElement(name = "GetUserByBodPersonId")
public class GetUserByBodPersonId {

    // The wrapper keeps an omitted argument (null field) apart from one sent as nil. Name and
    // namespace must match a declared element or the field cannot be bound.
    @XmlElementRef(name = "bodPersonId", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> bodPersonId;
    // propOrder puts accountingEntity after bodPersonId on the wire. Moving the field declarations
    // does not change that order, but editing propOrder does.
    @XmlElementRef(name = "accountingEntity", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> accountingEntity;

    /**
     * Gets the value of the bodPersonId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getBodPersonId() {
        return bodPersonId;
    }

    /**
     * Sets the value of the bodPersonId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setBodPersonId(JAXBElement<String> value) {
        // Stores the caller's wrapper itself, not a copy. Null drops the element from the
        // marshalled request.
        this.bodPersonId = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the accountingEntity property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getAccountingEntity() {
        return accountingEntity;
    }

    /**
     * Sets the value of the accountingEntity property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setAccountingEntity(JAXBElement<String> value) {
        this.accountingEntity = ((JAXBElement<String> ) value);
    }

}
