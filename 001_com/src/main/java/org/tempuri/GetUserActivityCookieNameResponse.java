/*
 * Binds the GetUserActivityCookieNameResponse root element to one optional string child,
 * GetUserActivityCookieNameResult. Because of field access, JAXB reads and writes the field
 * directly, so the getter and setter serve only callers and add no checks.
 */
package org.tempuri;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getUserActivityCookieNameResult"
})
@XmlRootElement(name = "GetUserActivityCookieNameResponse")
public class GetUserActivityCookieNameResponse {

    // Wrapped in JAXBElement so that a missing child (field null) can be told apart from one that
    // is present but nil.
    @XmlElementRef(name = "GetUserActivityCookieNameResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getUserActivityCookieNameResult;

    public JAXBElement<String> getGetUserActivityCookieNameResult() {
        return getUserActivityCookieNameResult;
    }

    public void setGetUserActivityCookieNameResult(JAXBElement<String> value) {
        this.getUserActivityCookieNameResult = value;
    }

}
