package com.branerix.ifs.ce.attributeservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfDocumentAuthorization complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfDocumentAuthorization">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DocumentAuthorization" type="{http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels}DocumentAuthorization" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfDocumentAuthorization", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", propOrder = {
    "documentAuthorization"
})
public class ArrayOfDocumentAuthorization {

    // JAXB binds this field directly. The element is nillable, so a null entry in the list is
    // written as a DocumentAuthorization element carrying xsi:nil. The element count is unbounded
    // and may be zero.
    @XmlElement(name = "DocumentAuthorization", nillable = true)
    protected List<DocumentAuthorization> documentAuthorization;

    /**
     * Gets the value of the documentAuthorization property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the documentAuthorization property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDocumentAuthorization().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DocumentAuthorization }
     * 
     * 
     */
    public List<DocumentAuthorization> getDocumentAuthorization() {
        // The getter allocates the list lazily and so never returns null. Calling it has the side
        // effect of creating the list, but an empty list still marshals to no elements, the same
        // as a null field.
        if (documentAuthorization == null) {
            documentAuthorization = new ArrayList<DocumentAuthorization>();
        }
        return this.documentAuthorization;
    }

}
