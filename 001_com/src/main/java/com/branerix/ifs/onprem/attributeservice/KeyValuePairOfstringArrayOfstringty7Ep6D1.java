package com.branerix.ifs.onprem.attributeservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour KeyValuePairOfstringArrayOfstringty7Ep6D1 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyValuePairOfstringArrayOfstringty7Ep6D1", namespace = "http://schemas.datacontract.org/2004/07/System.Collections.Generic", propOrder = {
    "key",
    "value"
})
public class KeyValuePairOfstringArrayOfstringty7Ep6D1 {

    // Required and nillable mean the key element is always written; a null key goes out as an
    // xsi:nil element rather than being dropped, and propOrder keeps it before value.
    @XmlElement(required = true, nillable = true)
    protected String key;
    // The same rule applies here: a null ArrayOfstring is sent as a nil element, so a missing list
    // and an empty one stay distinct on the wire.
    @XmlElement(required = true, nillable = true)
    protected ArrayOfstring value;

    /**
     * Obtient la valeur de la propriété key.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        return key;
    }

    /**
     * Définit la valeur de la propriété key.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Obtient la valeur de la propriété value.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfstring }
     *     
     */
    public ArrayOfstring getValue() {
        return value;
    }

    /**
     * Définit la valeur de la propriété value.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfstring }
     *     
     */
    public void setValue(ArrayOfstring value) {
        this.value = value;
    }

}
