package com.branerix.ifs.onprem.attributeservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfNodeType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfNodeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="NodeType" type="{http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels}NodeType" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfNodeType", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", propOrder = {
    "nodeType"
})
public class ArrayOfNodeType {

    // Items may be nil in the XML, so this list can contain null entries as well as NodeType
    // objects, and readers must check each item.
    @XmlElement(name = "NodeType", nillable = true)
    protected List<NodeType> nodeType;

    /**
     * Gets the value of the nodeType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nodeType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNodeType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NodeType }
     * 
     * 
     */
    public List<NodeType> getNodeType() {
        // The list is created on first access, so a message with no NodeType elements still gives
        // an empty list and not null. Later calls return this same list, and callers add to it
        // directly since there is no setter.
        if (nodeType == null) {
            nodeType = new ArrayList<NodeType>();
        }
        return this.nodeType;
    }

}
