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
 *         &lt;element ref="{http://tempuri.org/}GetIDPXMLContentResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"getIDPXMLContentResult"
})
@XmlRootElement(name = "GetIDPXMLContentResponse")
public class GetIDPXMLContentResponse {
	
	// The XML content travels as a string, so JAXB escapes it on marshalling and returns it as
	// text, not as parsed elements. A null field omits the element; a nil wrapper writes xsi:nil.
	@XmlElementRef(name = "GetIDPXMLContentResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
	protected JAXBElement<String> getIDPXMLContentResult;
	
	/**
	 * Gets the value of the getIDPXMLContentResult property.
	 *
	 * @return possible object is
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public JAXBElement<String> getGetIDPXMLContentResult() {
		// Any parsing of the returned text is left to the caller.
		return getIDPXMLContentResult;
	}
	
	/**
	 * Sets the value of the getIDPXMLContentResult property.
	 *
	 * @param value allowed object is
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public void setGetIDPXMLContentResult(JAXBElement<String> value) {
		this.getIDPXMLContentResult = value;
	}
	
}
