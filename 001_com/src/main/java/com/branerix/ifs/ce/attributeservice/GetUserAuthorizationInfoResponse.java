/*
 * JAXB-bound root element GetUserAuthorizationInfoResponse whose optional child,
 * GetUserAuthorizationInfoResult, carries a UserAuthorizationInfo object rather than a string.
 */
package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getUserAuthorizationInfoResult"
})
@XmlRootElement(name = "GetUserAuthorizationInfoResponse")
public class GetUserAuthorizationInfoResponse {

    // Reading the result takes two steps, getGetUserAuthorizationInfoResult() then getValue().
    // Either may return null when the element was omitted or sent as nil.
    @XmlElementRef(name = "GetUserAuthorizationInfoResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
    protected JAXBElement<UserAuthorizationInfo> getUserAuthorizationInfoResult;

    public JAXBElement<UserAuthorizationInfo> getGetUserAuthorizationInfoResult() {
        return this.getUserAuthorizationInfoResult;
    }

    public void setGetUserAuthorizationInfoResult(JAXBElement<UserAuthorizationInfo> value) {
        this.getUserAuthorizationInfoResult = value;
    }

}
