/*
 * Registers the SystemException data contract with JAXB and creates it either bare or wrapped as
 * the global SystemException element.
 */
package org.datacontract.schemas._2004._07.system;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _SystemException_QNAME = new QName("http://schemas.datacontract.org/2004/07/System", "SystemException");

    public ObjectFactory() {
    }

    public SystemException createSystemException() {
        return new SystemException();
    }

    /**
     * The wrapper's name comes from the constant QName, which repeats this declaration's namespace
     * and local name; the null scope marks it global.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/System", name = "SystemException")
    public JAXBElement<SystemException> createSystemException(SystemException value) {
        return new JAXBElement<SystemException>(_SystemException_QNAME, SystemException.class, null, value);
    }

}
