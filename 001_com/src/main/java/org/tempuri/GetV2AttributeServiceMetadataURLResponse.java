/*
 * Maps the GetV2AttributeServiceMetadataURLResponse root element onto a single optional string
 * result. Field access means JAXB binds the field itself, so the accessor pair below passes values
 * through without validation.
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
    "getV2AttributeServiceMetadataURLResult"
})
@XmlRootElement(name = "GetV2AttributeServiceMetadataURLResponse")
public class GetV2AttributeServiceMetadataURLResponse {

    // A null field leaves the GetV2AttributeServiceMetadataURLResult child out on marshalling,
    // which required=false permits; the JAXBElement wrapper keeps an explicit nil distinct from
    // that absence.
    @XmlElementRef(name = "GetV2AttributeServiceMetadataURLResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getV2AttributeServiceMetadataURLResult;

    public JAXBElement<String> getGetV2AttributeServiceMetadataURLResult() {
        return getV2AttributeServiceMetadataURLResult;
    }

    public void setGetV2AttributeServiceMetadataURLResult(JAXBElement<String> value) {
        this.getV2AttributeServiceMetadataURLResult = value;
    }

}
