package org.tempuri;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;

/**
 * propOrder must name the field exactly. A rename that misses this list makes JAXB reject the
 * class at context creation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "application"
})
@XmlRootElement(name = "VerifyApplication")
public class VerifyApplication {

    // A null field omits the application element. A JAXBElement marked nil sends xsi:nil instead,
    // so callers can tell the two cases apart.
    @XmlElementRef(name = "application", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<Application> application;

    /**
     * Gets the value of the application property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Application }{@code >}
     *     
     */
    public JAXBElement<Application> getApplication() {
        return application;
    }

    /**
     * Sets the value of the application property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Application }{@code >}
     *     
     */
    public void setApplication(JAXBElement<Application> value) {
        this.application = value;
    }

}
