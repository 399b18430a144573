package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 *         &lt;element name="CanActivateApplicationResult" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"canActivateApplicationResult"
})
@XmlRootElement(name = "CanActivateApplicationResponse")
public class CanActivateApplicationResponse {
	
	// Integer rather than int, so a missing CanActivateApplicationResult element can be told apart
	// from a returned 0; null means the element was absent. The name must match the schema
	// exactly, including the capital C.
	@XmlElement(name = "CanActivateApplicationResult")
	protected Integer canActivateApplicationResult;
	
	/**
	 * Gets the value of the canActivateApplicationResult property.
	 *
	 * @return possible object is
	 * {@link Integer }
	 */
	public Integer getCanActivateApplicationResult() {
		// Callers must handle null before unboxing, or they get a NullPointerException.
		return canActivateApplicationResult;
	}
	
	/**
	 * Sets the value of the canActivateApplicationResult property.
	 *
	 * @param value allowed object is
	 *              {@link Integer }
	 */
	public void setCanActivateApplicationResult(Integer value) {
		this.canActivateApplicationResult = value;
	}
	
}
