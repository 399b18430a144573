package org.datacontract.schemas._2004._07.inforfaauser_web;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ServiceSecurityMethod.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="ServiceSecurityMethod">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="SAMLToken"/>
 *     &lt;enumeration value="WindowsOverSSL"/>
 *     &lt;enumeration value="Windows"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ServiceSecurityMethod", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.Services")
@XmlEnum
public enum ServiceSecurityMethod {

    /**
     * The literals match the schema strings exactly, including case, as in "WindowsOverSSL".
     */
    @XmlEnumValue("SAMLToken")
    SAML_TOKEN("SAMLToken"),
    @XmlEnumValue("WindowsOverSSL")
    WINDOWS_OVER_SSL("WindowsOverSSL"),
    @XmlEnumValue("Windows")
    WINDOWS("Windows");
    private final String value;

    /**
     * Each constant holds its exact schema literal.
     */
    ServiceSecurityMethod(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The first exact, case-sensitive match wins. Null, a different case or an unlisted value
     * throws IllegalArgumentException.
     */
    public static ServiceSecurityMethod fromValue(String v) {
        for (ServiceSecurityMethod c: ServiceSecurityMethod.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
