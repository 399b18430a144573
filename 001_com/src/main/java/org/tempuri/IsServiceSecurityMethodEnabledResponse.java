package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element names come from the annotations, so FIELD access makes the "isIs" getter prefix
 * irrelevant to binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "isServiceSecurityMethodEnabledResult"
})
@XmlRootElement(name = "IsServiceSecurityMethodEnabledResponse")
public class IsServiceSecurityMethodEnabledResponse {

    // The element name is capitalized while the field is not, and the annotation must match the
    // response schema. An absent element leaves the field null, which is why the type is a boxed
    // Boolean.
    @XmlElement(name = "IsServiceSecurityMethodEnabledResult")
    protected Boolean isServiceSecurityMethodEnabledResult;

    /**
     * Gets the value of the isServiceSecurityMethodEnabledResult property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsServiceSecurityMethodEnabledResult() {
        return isServiceSecurityMethodEnabledResult;
    }

    /**
     * Sets the value of the isServiceSecurityMethodEnabledResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsServiceSecurityMethodEnabledResult(Boolean value) {
        this.isServiceSecurityMethodEnabledResult = value;
    }

}
