/*
 * Holds the element declarations JAXB needs to read and write this package's types: plain
 * constructors for the Application and ArrayOfApplication beans, global wrappers for four root
 * elements, and Application-scoped wrappers for its eight optional string children. The scoped
 * wrappers are how callers fill Application's JAXBElement<String> fields. Each one carries
 * Application.class as scope, matching the @XmlElementRef fields there, so the element is written
 * under the ServiceModels namespace with the right local name. The root elements span three
 * namespaces (Services, ServiceModels and Security), so each QName must match its declaration
 * exactly.
 */
package org.datacontract.schemas._2004._07.inforfaauser_web;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _ServiceSecurityMethod_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.Services", "ServiceSecurityMethod");
    private final static QName _ArrayOfApplication_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "ArrayOfApplication");
    private final static QName _SecurityModeSecurityModeEnum_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.Security", "SecurityMode.SecurityModeEnum");
    private final static QName _Application_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Application");
    private final static QName _ApplicationSigningCertificate_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "SigningCertificate");
    private final static QName _ApplicationRelyingPartyIdentifier_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "RelyingPartyIdentifier");
    private final static QName _ApplicationEncryptionCertificatePublicKey_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "EncryptionCertificatePublicKey");
    private final static QName _ApplicationDescription_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Description");
    private final static QName _ApplicationName_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Name");
    private final static QName _ApplicationLogoutURL_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "LogoutURL");
    private final static QName _ApplicationApplicationType_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "ApplicationType");
    private final static QName _ApplicationSPNameQualifier_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "SPNameQualifier");
    private final static QName _ApplicationURL_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "URL");

    /**
     * JAXB instantiates the registry reflectively, which needs this public no-argument
     * constructor.
     */
    public ObjectFactory() {
    }

    /**
     * Returns a bean with every field null. Status is a plain enum element rather than a wrapper,
     * so it is set directly with setStatus and has no factory method here.
     */
    public Application createApplication() {
        return new Application();
    }

    public ArrayOfApplication createArrayOfApplication() {
        return new ArrayOfApplication();
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.Services", name = "ServiceSecurityMethod")
    public JAXBElement<ServiceSecurityMethod> createServiceSecurityMethod(ServiceSecurityMethod value) {
        return new JAXBElement<ServiceSecurityMethod>(_ServiceSecurityMethod_QNAME, ServiceSecurityMethod.class, null, value);
    }

    /**
     * Overloads the no-argument method: that one builds the bean, while this one wraps an existing
     * bean as the ArrayOfApplication root element, with a null scope that makes it global.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "ArrayOfApplication")
    public JAXBElement<ArrayOfApplication> createArrayOfApplication(ArrayOfApplication value) {
        return new JAXBElement<ArrayOfApplication>(_ArrayOfApplication_QNAME, ArrayOfApplication.class, null, value);
    }

    /**
     * The XML local name contains a dot (SecurityMode.SecurityModeEnum), while the Java type drops
     * it; the QName keeps the dotted form.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.Security", name = "SecurityMode.SecurityModeEnum")
    public JAXBElement<SecurityModeSecurityModeEnum> createSecurityModeSecurityModeEnum(SecurityModeSecurityModeEnum value) {
        return new JAXBElement<SecurityModeSecurityModeEnum>(_SecurityModeSecurityModeEnum_QNAME, SecurityModeSecurityModeEnum.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Application")
    public JAXBElement<Application> createApplication(Application value) {
        return new JAXBElement<Application>(_Application_QNAME, Application.class, null, value);
    }

    /**
     * Passing Application.class as the third argument scopes the element to Application, so JAXB
     * uses this declaration only for Application's SigningCertificate child and not as a global
     * element. A null value gives a JAXBElement whose isNil() is true.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "SigningCertificate", scope = Application.class)
    public JAXBElement<String> createApplicationSigningCertificate(String value) {
        return new JAXBElement<String>(_ApplicationSigningCertificate_QNAME, String.class, Application.class, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "RelyingPartyIdentifier", scope = Application.class)
    public JAXBElement<String> createApplicationRelyingPartyIdentifier(String value) {
        return new JAXBElement<String>(_ApplicationRelyingPartyIdentifier_QNAME, String.class, Application.class, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "EncryptionCertificatePublicKey", scope = Application.class)
    public JAXBElement<String> createApplicationEncryptionCertificatePublicKey(String value) {
        return new JAXBElement<String>(_ApplicationEncryptionCertificatePublicKey_QNAME, String.class, Application.class, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Description", scope = Application.class)
    public JAXBElement<String> createApplicationDescription(String value) {
        return new JAXBElement<String>(_ApplicationDescription_QNAME, String.class, Application.class, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Name", scope = Application.class)
    public JAXBElement<String> createApplicationName(String value) {
        // Typical use is setName(factory.createApplicationName("x")). Leaving the field null
        // instead omits the Name element, since that @XmlElementRef is not required.
        return new JAXBElement<String>(_ApplicationName_QNAME, String.class, Application.class, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "LogoutURL", scope = Application.class)
    public JAXBElement<String> createApplicationLogoutURL(String value) {
        return new JAXBElement<String>(_ApplicationLogoutURL_QNAME, String.class, Application.class, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "ApplicationType", scope = Application.class)
    public JAXBElement<String> createApplicationApplicationType(String value) {
        return new JAXBElement<String>(_ApplicationApplicationType_QNAME, String.class, Application.class, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "SPNameQualifier", scope = Application.class)
    public JAXBElement<String> createApplicationSPNameQualifier(String value) {
        return new JAXBElement<String>(_ApplicationSPNameQualifier_QNAME, String.class, Application.class, value);
    }

    /**
     * This is the last of the eight scoped wrappers; like the others it differs only in QName,
     * with String as the declared type and Application as scope.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "URL", scope = Application.class)
    public JAXBElement<String> createApplicationURL(String value) {
        return new JAXBElement<String>(_ApplicationURL_QNAME, String.class, Application.class, value);
    }

}
