/*
 * Registry through which JAXB creates SoapException objects and wraps them as the global
 * SoapException element of the System.Web.Services.Protocols namespace.
 */
package org.datacontract.schemas._2004._07.system_web_services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _SoapException_QNAME = new QName("http://schemas.datacontract.org/2004/07/System.Web.Services.Protocols", "SoapException");

    public ObjectFactory() {
    }

    public SoapException createSoapException() {
        return new SoapException();
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/System.Web.Services.Protocols", name = "SoapException")
    public JAXBElement<SoapException> createSoapException(SoapException value) {
        // A null scope makes the element global, so it is not tied to one enclosing type.
        return new JAXBElement<SoapException>(_SoapException_QNAME, SoapException.class, null, value);
    }

}
