package org.datacontract.schemas._2004._07.inforfaauser;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AdoptionTypeEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="AdoptionTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="None"/>
 *     &lt;enumeration value="WSFed"/>
 *     &lt;enumeration value="SAMLP"/>
 *     &lt;enumeration value="Dependent"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "AdoptionTypeEnum", namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web")
@XmlEnum
public enum AdoptionTypeEnum {

    @XmlEnumValue("None")
    NONE("None"),
    @XmlEnumValue("WSFed")
    WS_FED("WSFed"),
    SAMLP("SAMLP"),
    @XmlEnumValue("Dependent")
    DEPENDENT("Dependent");
    private final String value;

    AdoptionTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive against the schema literal. An unknown value or null
     * throws IllegalArgumentException, because no constant's value equals null.
     */
    public static AdoptionTypeEnum fromValue(String v) {
        for (AdoptionTypeEnum c: AdoptionTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
