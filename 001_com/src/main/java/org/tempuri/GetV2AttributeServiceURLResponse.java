/*
 * Maps the GetV2AttributeServiceURLResponse root element to one optional string result held in a
 * JAXBElement. The getter and setter pass the wrapper through unchanged, and field access lets
 * JAXB bind the field without them.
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
    "getV2AttributeServiceURLResult"
})
@XmlRootElement(name = "GetV2AttributeServiceURLResponse")
public class GetV2AttributeServiceURLResponse {

    // When this is null, the child element is omitted on marshalling, as required=false allows.
    @XmlElementRef(name = "GetV2AttributeServiceURLResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getV2AttributeServiceURLResult;

    public JAXBElement<String> getGetV2AttributeServiceURLResult() {
        return getV2AttributeServiceURLResult;
    }

    public void setGetV2AttributeServiceURLResult(JAXBElement<String> value) {
        this.getV2AttributeServiceURLResult = value;
    }

}
