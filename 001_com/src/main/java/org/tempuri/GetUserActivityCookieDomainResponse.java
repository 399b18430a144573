package org.tempuri;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB bind the field itself, so propOrder must name the field exactly.
 * Renaming the field without updating propOrder breaks building the JAXB context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getUserActivityCookieDomainResult"
})
@XmlRootElement(name = "GetUserActivityCookieDomainResponse")
public class GetUserActivityCookieDomainResponse {

    // Optional element. This is null when the response omits it. When the element is sent as nil,
    // it is a JAXBElement whose value is null.
    @XmlElementRef(name = "GetUserActivityCookieDomainResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getUserActivityCookieDomainResult;

    /**
     * Obtiene el valor de la propiedad getUserActivityCookieDomainResult.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getGetUserActivityCookieDomainResult() {
        return getUserActivityCookieDomainResult;
    }

    /**
     * Define el valor de la propiedad getUserActivityCookieDomainResult.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setGetUserActivityCookieDomainResult(JAXBElement<String> value) {
        this.getUserActivityCookieDomainResult = value;
    }

}
