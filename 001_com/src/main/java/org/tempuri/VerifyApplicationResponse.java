package org.tempuri;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;

/**
 * The propOrder entry uses the Java field name, which differs in case from the element name in the
 * annotation below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "verifyApplicationResult"
})
@XmlRootElement(name = "VerifyApplicationResponse")
public class VerifyApplicationResponse {

    // The element name is capitalized, unlike the field name, and must match the response schema.
    // A missing element leaves the field null, and a nil element gives a JAXBElement whose value
    // is null.
    @XmlElementRef(name = "VerifyApplicationResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<Application> verifyApplicationResult;

    /**
     * Gets the value of the verifyApplicationResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Application }{@code >}
     *     
     */
    public JAXBElement<Application> getVerifyApplicationResult() {
        return verifyApplicationResult;
    }

    /**
     * Sets the value of the verifyApplicationResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Application }{@code >}
     *     
     */
    public void setVerifyApplicationResult(JAXBElement<Application> value) {
        this.verifyApplicationResult = value;
    }

}
