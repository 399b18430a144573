/*
 * Wraps values of the two InforFaaUser.Web enums in JAXBElement instances so they can be
 * marshalled as standalone XML elements. The @XmlRegistry marker lets a JAXBContext built on this
 * package find the two element declarations below.
 */
package org.datacontract.schemas._2004._07.inforfaauser;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _ApplicationStatusEnum_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web", "ApplicationStatusEnum");
    private final static QName _AdoptionTypeEnum_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web", "AdoptionTypeEnum");

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web", name = "ApplicationStatusEnum")
    public JAXBElement<ApplicationStatusEnum> createApplicationStatusEnum(ApplicationStatusEnum value) {
        return new JAXBElement<ApplicationStatusEnum>(_ApplicationStatusEnum_QNAME, ApplicationStatusEnum.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web", name = "AdoptionTypeEnum")
    public JAXBElement<AdoptionTypeEnum> createAdoptionTypeEnum(AdoptionTypeEnum value) {
        return new JAXBElement<AdoptionTypeEnum>(_AdoptionTypeEnum_QNAME, AdoptionTypeEnum.class, null, value);
    }

}
