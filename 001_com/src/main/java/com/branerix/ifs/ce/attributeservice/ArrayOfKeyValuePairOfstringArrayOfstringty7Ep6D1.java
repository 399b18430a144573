package com.branerix.ifs.ce.attributeservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="KeyValuePairOfstringArrayOfstringty7Ep6D1" type="{http://schemas.datacontract.org/2004/07/System.Collections.Generic}KeyValuePairOfstringArrayOfstringty7Ep6D1" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1", namespace = "http://schemas.datacontract.org/2004/07/System.Collections.Generic", propOrder = {
    "keyValuePairOfstringArrayOfstringty7Ep6D1"
})
public class ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 {

    // This type sits in the System.Collections.Generic namespace, not the service-model namespace
    // used by the other arrays, and its element is not declared nillable, so no entry here has an
    // xsi:nil form. GetClaimsResponse carries its result in this type.
    @XmlElement(name = "KeyValuePairOfstringArrayOfstringty7Ep6D1")
    protected List<KeyValuePairOfstringArrayOfstringty7Ep6D1> keyValuePairOfstringArrayOfstringty7Ep6D1;

    /**
     * Gets the value of the keyValuePairOfstringArrayOfstringty7Ep6D1 property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the keyValuePairOfstringArrayOfstringty7Ep6D1 property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getKeyValuePairOfstringArrayOfstringty7Ep6D1().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link KeyValuePairOfstringArrayOfstringty7Ep6D1 }
     * 
     * 
     */
    public List<KeyValuePairOfstringArrayOfstringty7Ep6D1> getKeyValuePairOfstringArrayOfstringty7Ep6D1() {
        // The list is created lazily, so the getter never returns null even when the claims
        // response held no pairs. An empty list and a null field both marshal to no pair elements.
        if (keyValuePairOfstringArrayOfstringty7Ep6D1 == null) {
            keyValuePairOfstringArrayOfstringty7Ep6D1 = new ArrayList<KeyValuePairOfstringArrayOfstringty7Ep6D1>();
        }
        return this.keyValuePairOfstringArrayOfstringty7Ep6D1;
    }

}
