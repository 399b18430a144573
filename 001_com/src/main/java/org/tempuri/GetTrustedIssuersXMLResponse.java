package org.tempuri;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element ref="{http://tempuri.org/}GetTrustedIssuersXMLResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"getTrustedIssuersXMLResult"
})
@XmlRootElement(name = "GetTrustedIssuersXMLResponse")
public class GetTrustedIssuersXMLResponse {
	
	// The issuers XML is carried as escaped text in a String, not as a parsed tree. Absence leaves
	// the field null, while xsi:nil gives a wrapper whose isNil() is true.
	@XmlElementRef(name = "GetTrustedIssuersXMLResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
	protected JAXBElement<String> getTrustedIssuersXMLResult;
	
	/**
	 * Gets the value of the getTrustedIssuersXMLResult property.
	 *
	 * @return possible object is
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public JAXBElement<String> getGetTrustedIssuersXMLResult() {
		// Check the wrapper for null and for isNil() before reading getValue().
		return getTrustedIssuersXMLResult;
	}
	
	/**
	 * Sets the value of the getTrustedIssuersXMLResult property.
	 *
	 * @param value allowed object is
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public void setGetTrustedIssuersXMLResult(JAXBElement<String> value) {
		// The wrapper is stored by reference, and with FIELD access JAXB skips this setter on
		// unmarshal.
		this.getTrustedIssuersXMLResult = value;
	}
	
}
