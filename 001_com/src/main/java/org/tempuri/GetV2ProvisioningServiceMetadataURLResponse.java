/*
 * Binds the GetV2ProvisioningServiceMetadataURLResponse root element to a single optional string
 * child. JAXB fills the field directly because of field access, so the accessors below simply hand
 * the JAXBElement wrapper in and out.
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
    "getV2ProvisioningServiceMetadataURLResult"
})
@XmlRootElement(name = "GetV2ProvisioningServiceMetadataURLResponse")
public class GetV2ProvisioningServiceMetadataURLResponse {

    // Held as a JAXBElement rather than a String so that absence (a null field, with the child
    // omitted under required=false) differs from a present nil value.
    @XmlElementRef(name = "GetV2ProvisioningServiceMetadataURLResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getV2ProvisioningServiceMetadataURLResult;

    public JAXBElement<String> getGetV2ProvisioningServiceMetadataURLResult() {
        return getV2ProvisioningServiceMetadataURLResult;
    }

    public void setGetV2ProvisioningServiceMetadataURLResult(JAXBElement<String> value) {
        this.getV2ProvisioningServiceMetadataURLResult = value;
    }

}
