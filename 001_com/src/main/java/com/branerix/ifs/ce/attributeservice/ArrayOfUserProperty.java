package com.branerix.ifs.ce.attributeservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfUserProperty complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfUserProperty">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="UserProperty" type="{http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels}UserProperty" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfUserProperty", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", propOrder = {
    "userProperty"
})
public class ArrayOfUserProperty {

    // JAXB binds this field directly. The element is nillable, so a null entry becomes a
    // UserProperty element marked xsi:nil rather than disappearing from the list.
    @XmlElement(name = "UserProperty", nillable = true)
    protected List<UserProperty> userProperty;

    /**
     * Gets the value of the userProperty property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the userProperty property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUserProperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link UserProperty }
     * 
     * 
     */
    public List<UserProperty> getUserProperty() {
        // The list is created on first call, so the getter never returns null. The field may still
        // be null after unmarshalling a message with no UserProperty elements, and null and empty
        // marshal alike.
        if (userProperty == null) {
            userProperty = new ArrayList<UserProperty>();
        }
        return this.userProperty;
    }

}
