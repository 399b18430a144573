package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "isBootstrapNecessaryResult"
})
@XmlRootElement(name = "IsBootstrapNecessaryResponse")
public class IsBootstrapNecessaryResponse {

    // The result is a boxed Boolean, so null means the element was absent. Check for null before
    // unboxing to avoid a NullPointerException.
    @XmlElement(name = "IsBootstrapNecessaryResult")
    protected Boolean isBootstrapNecessaryResult;

    /**
     * Gets the value of the isBootstrapNecessaryResult property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsBootstrapNecessaryResult() {
        return isBootstrapNecessaryResult;
    }

    /**
     * Sets the value of the isBootstrapNecessaryResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsBootstrapNecessaryResult(Boolean value) {
        this.isBootstrapNecessaryResult = value;
    }

}
