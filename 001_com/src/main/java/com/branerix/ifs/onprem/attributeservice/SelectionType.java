/*
 * Maps the SelectionType schema enumeration to Java constants, and converts between each constant
 * and its exact wire string.
 */
package com.branerix.ifs.onprem.attributeservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SelectionType", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.Services")
@XmlEnum
public enum SelectionType {

    @XmlEnumValue("All")
    ALL("All"),
    @XmlEnumValue("User")
    USER("User"),
    @XmlEnumValue("NotUser")
    NOT_USER("NotUser");
    /**
     * Holds the literal string written to XML for this constant.
     */
    private final String value;

    SelectionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive match on the wire string, so "user" or null finds nothing and throws
     * IllegalArgumentException carrying the input.
     */
    public static SelectionType fromValue(String v) {
        for (SelectionType c: SelectionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
