/*
 * JAXB-bound root element GetTenantLastChangedResponse carrying one dateTime child,
 * GetTenantLastChangedResult, as an XMLGregorianCalendar.
 */
package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getTenantLastChangedResult"
})
@XmlRootElement(name = "GetTenantLastChangedResponse")
public class GetTenantLastChangedResponse {

    // Unlike the JAXBElement fields elsewhere, this plain XmlElement cannot express nil: a null
    // field just omits the element. A value that is present is written in xs:dateTime form, with a
    // timezone only if the calendar has one.
    @XmlElement(name = "GetTenantLastChangedResult")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar getTenantLastChangedResult;

    public XMLGregorianCalendar getGetTenantLastChangedResult() {
        return this.getTenantLastChangedResult;
    }

    public void setGetTenantLastChangedResult(XMLGregorianCalendar value) {
        this.getTenantLastChangedResult = value;
    }

}
