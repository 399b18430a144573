package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.inforfaauser_web.ServiceSecurityMethod;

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
 *         &lt;element name="securityMethod" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"securityMethod"
})
@XmlRootElement(name = "GetAttributeServiceURL")
public class GetAttributeServiceURL {
	
	// Without @XmlElement, the element name is taken from the field name, so renaming this field
	// changes the XML the service receives. Leaving it null omits securityMethod from the request.
	protected ServiceSecurityMethod securityMethod;
	
	/**
	 * Gets the value of the securityMethod property.
	 *
	 * @return possible object is
	 * {@link ServiceSecurityMethod }
	 */
	public ServiceSecurityMethod getSecurityMethod() {
		return securityMethod;
	}
	
	/**
	 * Sets the value of the securityMethod property.
	 *
	 * @param value allowed object is
	 *              {@link ServiceSecurityMethod }
	 */
	public void setSecurityMethod(ServiceSecurityMethod value) {
		// No validation runs here, and FIELD access also bypasses this setter during
		// unmarshalling.
		this.securityMethod = value;
	}
	
}
