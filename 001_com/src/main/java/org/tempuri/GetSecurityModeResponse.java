package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.inforfaauser_web.SecurityModeSecurityModeEnum;

/**
 * <p>Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GetSecurityModeResult" type="SecurityModeSecurityModeEnum" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"getSecurityModeResult"
})
@XmlRootElement(name = "GetSecurityModeResponse")
public class GetSecurityModeResponse {
	
	// Unlike the string results, this is a plain enum field, so an element sent as xsi:nil and a
	// missing element both leave it null. The element name keeps the capital G used by the schema.
	@XmlElement(name = "GetSecurityModeResult")
	protected SecurityModeSecurityModeEnum getSecurityModeResult;
	
	/**
	 * Gets the value of the getSecurityModeResult property.
	 *
	 * @return possible object is
	 * {@link SecurityModeSecurityModeEnum }
	 */
	public SecurityModeSecurityModeEnum getGetSecurityModeResult() {
		// Callers need a null branch before switching on the result, since a switch on null throws
		// NullPointerException.
		return getSecurityModeResult;
	}
	
	/**
	 * Sets the value of the getSecurityModeResult property.
	 *
	 * @param value allowed object is
	 *              {@link SecurityModeSecurityModeEnum }
	 */
	public void setGetSecurityModeResult(SecurityModeSecurityModeEnum value) {
		this.getSecurityModeResult = value;
	}
	
}
