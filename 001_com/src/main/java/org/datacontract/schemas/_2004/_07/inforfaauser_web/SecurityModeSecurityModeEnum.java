package org.datacontract.schemas._2004._07.inforfaauser_web;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SecurityMode.SecurityModeEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SecurityMode.SecurityModeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Windows"/>
 *     &lt;enumeration value="SAMLTokenAllowingWindowsForWebServices"/>
 *     &lt;enumeration value="SAMLToken"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SecurityMode.SecurityModeEnum", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.Security")
@XmlEnum
public enum SecurityModeSecurityModeEnum {

    /**
     * "Windows" and "SAMLToken" also appear in ServiceSecurityMethod, but the two enums are
     * separate types in different namespaces and never convert into each other.
     */
    @XmlEnumValue("Windows")
    WINDOWS("Windows"),
    @XmlEnumValue("SAMLTokenAllowingWindowsForWebServices")
    SAML_TOKEN_ALLOWING_WINDOWS_FOR_WEB_SERVICES("SAMLTokenAllowingWindowsForWebServices"),
    @XmlEnumValue("SAMLToken")
    SAML_TOKEN("SAMLToken");
    private final String value;

    /**
     * Each constant holds its exact schema literal.
     */
    SecurityModeSecurityModeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive. Null or an unlisted string throws
     * IllegalArgumentException.
     */
    public static SecurityModeSecurityModeEnum fromValue(String v) {
        for (SecurityModeSecurityModeEnum c: SecurityModeSecurityModeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
