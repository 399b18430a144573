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
 *         &lt;element name="GetContactsInContactGroupResult" type="{http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels}ArrayOfContact" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getContactsInContactGroupResult"
})
@XmlRootElement(name = "GetContactsInContactGroupResponse")
public class GetContactsInContactGroupResponse {

    // The result element is in the service namespace while its ArrayOfContact type is in the model
    // namespace. A JAXBElement set here must be named GetContactsInContactGroupResult in the
    // service namespace.
    @XmlElementRef(name = "GetContactsInContactGroupResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfContact> getContactsInContactGroupResult;

    /**
     * Gets the value of the getContactsInContactGroupResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfContact }{@code >}
     *     
     */
    public JAXBElement<ArrayOfContact> getGetContactsInContactGroupResult() {
        // This returns null when no result element was sent. Otherwise the contacts come from
        // getValue().getContact(), which may contain null entries.
        return getContactsInContactGroupResult;
    }

    /**
     * Sets the value of the getContactsInContactGroupResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfContact }{@code >}
     *     
     */
    public void setGetContactsInContactGroupResult(JAXBElement<ArrayOfContact> value) {
        this.getContactsInContactGroupResult = ((JAXBElement<ArrayOfContact> ) value);
    }

}
