package org.tempuri;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.inforfaauser_web.ArrayOfApplication;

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
 *         &lt;element ref="{http://tempuri.org/}GetApplicationsResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"getApplicationsResult"
})
@XmlRootElement(name = "GetApplicationsResponse")
public class GetApplicationsResponse {
	
	// The applications come as an ArrayOfApplication inside a JAXBElement. Because required=false,
	// the element may be missing, which leaves this field null instead of holding an empty array.
	@XmlElementRef(name = "GetApplicationsResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
	protected JAXBElement<ArrayOfApplication> getApplicationsResult;
	
	/**
	 * Gets the value of the getApplicationsResult property.
	 *
	 * @return possible object is
	 * {@link JAXBElement }{@code <}{@link ArrayOfApplication }{@code >}
	 */
	public JAXBElement<ArrayOfApplication> getGetApplicationsResult() {
		// Check for a null wrapper and a nil value before iterating; neither case yields an empty
		// collection.
		return getApplicationsResult;
	}
	
	/**
	 * Sets the value of the getApplicationsResult property.
	 *
	 * @param value allowed object is
	 *              {@link JAXBElement }{@code <}{@link ArrayOfApplication }{@code >}
	 */
	public void setGetApplicationsResult(JAXBElement<ArrayOfApplication> value) {
		this.getApplicationsResult = value;
	}
	
}
