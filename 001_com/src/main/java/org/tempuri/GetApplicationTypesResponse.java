package org.tempuri;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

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
 *         &lt;element ref="{http://tempuri.org/}GetApplicationTypesResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"getApplicationTypesResult"
})
@XmlRootElement(name = "GetApplicationTypesResponse")
public class GetApplicationTypesResponse {
	
	// The list arrives inside an ArrayOfstring wrapped in a JAXBElement. A null field means the
	// element was missing and a nil wrapper means it was sent as xsi:nil; in either case there is
	// no ArrayOfstring to read.
	@XmlElementRef(name = "GetApplicationTypesResult", namespace = "http://tempuri.org/", type = JAXBElement.class, required = false)
	protected JAXBElement<ArrayOfstring> getApplicationTypesResult;
	
	/**
	 * Gets the value of the getApplicationTypesResult property.
	 *
	 * @return possible object is
	 * {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
	 */
	public JAXBElement<ArrayOfstring> getGetApplicationTypesResult() {
		// Guard both this return and its getValue() against null before reading the list.
		return getApplicationTypesResult;
	}
	
	/**
	 * Sets the value of the getApplicationTypesResult property.
	 *
	 * @param value allowed object is
	 *              {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}
	 */
	public void setGetApplicationTypesResult(JAXBElement<ArrayOfstring> value) {
		this.getApplicationTypesResult = value;
	}
	
}
