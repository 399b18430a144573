/*
 * Maps the GetV2ProvisioningServiceURLResponse root element onto one optional string result
 * wrapped in a JAXBElement. Field access lets JAXB bind the field directly, and the accessors pass
 * the wrapper through unchanged.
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
    "getV2ProvisioningServiceURLResult"
})
@XmlRootElement(name = "GetV2ProvisioningServiceURLResponse")
public class GetV2ProvisioningServiceURLResponse {

    // When this is null, the child element is left out on marshalling, which required=false
    // allows.
    @XmlElementRef(name = "GetV2ProvisioningServiceURLResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getV2ProvisioningServiceURLResult;

    public JAXBElement<String> getGetV2ProvisioningServiceURLResult() {
        return getV2ProvisioningServiceURLResult;
    }

    public void setGetV2ProvisioningServiceURLResult(JAXBElement<String> value) {
        this.getV2ProvisioningServiceURLResult = value;
    }

}
