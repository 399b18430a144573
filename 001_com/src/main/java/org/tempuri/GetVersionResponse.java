/*
 * Binds the GetVersionResponse root element to a single optional string, GetVersionResult, held as
 * a JAXBElement and exposed through pass-through accessors. Under field access JAXB uses the field
 * directly.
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
    "getVersionResult"
})
@XmlRootElement(name = "GetVersionResponse")
public class GetVersionResponse {

    // A null field omits the child when marshalling; the wrapper keeps a nil value distinct from
    // that case.
    @XmlElementRef(name = "GetVersionResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getVersionResult;

    public JAXBElement<String> getGetVersionResult() {
        return getVersionResult;
    }

    public void setGetVersionResult(JAXBElement<String> value) {
        this.getVersionResult = value;
    }

}
