package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB binds the field directly, so the "isIs" getter name plays no part in how
 * the element is read or written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "isADFSConfiguredResult"
})
@XmlRootElement(name = "IsADFSConfiguredResponse")
public class IsADFSConfiguredResponse {

    // The result is a boxed Boolean, so a missing result element unmarshals to null rather than
    // false, and unboxing it without a null check throws.
    @XmlElement(name = "IsADFSConfiguredResult")
    protected Boolean isADFSConfiguredResult;

    /**
     * Gets the value of the isADFSConfiguredResult property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsADFSConfiguredResult() {
        return isADFSConfiguredResult;
    }

    /**
     * Sets the value of the isADFSConfiguredResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsADFSConfiguredResult(Boolean value) {
        this.isADFSConfiguredResult = value;
    }

}
