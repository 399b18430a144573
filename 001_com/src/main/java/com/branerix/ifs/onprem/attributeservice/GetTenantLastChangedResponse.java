package com.branerix.ifs.onprem.attributeservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GetTenantLastChangedResult" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getTenantLastChangedResult"
})
@XmlRootElement(name = "GetTenantLastChangedResponse")
public class GetTenantLastChangedResponse {

    // The explicit name is needed because, without it, JAXB would use the lowercase field name
    // instead of GetTenantLastChangedResult. Since there is no JAXBElement wrapper, null means the
    // element was omitted and nil cannot be told apart. @XmlSchemaType pins the xs:dateTime
    // lexical form, and XMLGregorianCalendar keeps the timezone undefined when none is given.
    @XmlElement(name = "GetTenantLastChangedResult")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar getTenantLastChangedResult;

    /**
     * Gets the value of the getTenantLastChangedResult property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getGetTenantLastChangedResult() {
        // Null when the response carried no timestamp.
        return getTenantLastChangedResult;
    }

    /**
     * Sets the value of the getTenantLastChangedResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setGetTenantLastChangedResult(XMLGregorianCalendar value) {
        this.getTenantLastChangedResult = value;
    }

}
