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
 *         &lt;element ref="{http://tempuri.org/}GetProvisioningServiceMetadataURLResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"getProvisioningServiceMetadataURLResult"
})
@XmlRootElement(name = "GetProvisioningServiceMetadataURLResponse")
public class GetProvisioningServiceMetadataURLResponse {
	
	@XmlElementRef(name = "GetProvisioningServiceMetadataURLResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
	protected JAXBElement<String> getProvisioningServiceMetadataURLResult;
	
	/**
	 * Gets the value of the getProvisioningServiceMetadataURLResult property.
	 *
	 * @return possible object is
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public JAXBElement<String> getGetProvisioningServiceMetadataURLResult() {
		return getProvisioningServiceMetadataURLResult;
	}
	
	/**
	 * Sets the value of the getProvisioningServiceMetadataURLResult property.
	 *
	 * @param value allowed object is
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public void setGetProvisioningServiceMetadataURLResult(JAXBElement<String> value) {
		// Setting null drops the element from marshalled output. With FIELD access, unmarshalling
		// writes the field without calling this method.
		this.getProvisioningServiceMetadataURLResult = value;
	}
	
}
