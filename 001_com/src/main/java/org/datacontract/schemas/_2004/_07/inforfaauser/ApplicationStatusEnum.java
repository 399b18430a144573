package org.datacontract.schemas._2004._07.inforfaauser;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ApplicationStatusEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="ApplicationStatusEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Pending"/>
 *     &lt;enumeration value="Active"/>
 *     &lt;enumeration value="ActiveInIFSandADFS"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ApplicationStatusEnum", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web")
@XmlEnum
public enum ApplicationStatusEnum {

    /**
     * The XML literals here are what goes on the wire; the constant names are only the Java side.
     */
    @XmlEnumValue("Pending")
    PENDING("Pending"),
    @XmlEnumValue("Active")
    ACTIVE("Active"),
    /**
     * The constant name is derived from the literal and stays as it is. Only the quoted string
     * must match the schema.
     */
    @XmlEnumValue("ActiveInIFSandADFS")
    ACTIVE_IN_IF_SAND_ADFS("ActiveInIFSandADFS");
    private final String value;

    ApplicationStatusEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The lookup is exact and case-sensitive, so "active" is rejected. Null, or any string outside
     * the three literals, throws IllegalArgumentException carrying that string.
     */
    public static ApplicationStatusEnum fromValue(String v) {
        for (ApplicationStatusEnum c: ApplicationStatusEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
