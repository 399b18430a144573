package com.branerix.ifs.ce.attributeservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfContactGroup complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfContactGroup">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ContactGroup" type="{http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels}ContactGroup" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfContactGroup", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", propOrder = {
    "contactGroup"
})
public class ArrayOfContactGroup {

    // JAXB binds this field directly. The element is nillable, so a null entry in the list becomes
    // a ContactGroup element marked xsi:nil instead of vanishing from the message.
    @XmlElement(name = "ContactGroup", nillable = true)
    protected List<ContactGroup> contactGroup;

    /**
     * Gets the value of the contactGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contactGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContactGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ContactGroup }
     * 
     * 
     */
    public List<ContactGroup> getContactGroup() {
        // Created on first access so the getter never returns null. Until then the field can be
        // null after unmarshalling a message with no ContactGroup elements, and null and empty
        // marshal the same way.
        if (contactGroup == null) {
            contactGroup = new ArrayList<ContactGroup>();
        }
        return this.contactGroup;
    }

}
