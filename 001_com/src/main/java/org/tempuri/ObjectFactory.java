/*
 * Creates the request and response message objects of this package and the JAXBElement wrappers
 * that JAXB uses for their child elements, so a JAXBContext built over the package can map each
 * message to XML and back. The plain create methods only call each class's no-argument constructor
 * and return a fresh instance. The annotated create methods take a caller's value and wrap it in a
 * JAXBElement, pairing a fixed QName from the static table with a declared value type and the
 * message class that scopes the element. The only shared state is that table of immutable QName
 * constants. Some constants are reused where the same element name appears under more than one
 * message class.
 */
package org.tempuri;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;
import org.datacontract.schemas._2004._07.inforfaauser_web.ArrayOfApplication;

/**
 * XmlRegistry marks this class as the JAXB factory for the package. Its XmlElementDecl methods
 * tell JAXB which element name, inside which enclosing message class, maps to which value type,
 * and a JAXBContext built from this package or class reads them.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Every QName below uses the same namespace as the XmlElementDecl annotations further down. A
	 * constant's local part must equal the name attribute of each method that passes it. Otherwise
	 * a marshalled wrapper would carry a different element name from the one the annotation
	 * declares, and JAXB would not map it back to the same declaration when reading.
	 */
	private final static QName _GetADFSSigningCertificateResponseGetADFSSigningCertificateResult_QNAME = new QName("http://tempuri.org/", "GetADFSSigningCertificateResult");
	private final static QName _GetVersionResponseGetVersionResult_QNAME = new QName("http://tempuri.org/", "GetVersionResult");
	private final static QName _GetV2AttributeServiceMetadataURLResponseGetV2AttributeServiceMetadataURLResult_QNAME = new QName("http://tempuri.org/", "GetV2AttributeServiceMetadataURLResult");
	private final static QName _GetProvisioningServiceMetadataURLResponseGetProvisioningServiceMetadataURLResult_QNAME = new QName("http://tempuri.org/", "GetProvisioningServiceMetadataURLResult");
	private final static QName _GetApplicationVersionResponseGetApplicationVersionResult_QNAME = new QName("http://tempuri.org/", "GetApplicationVersionResult");
	private final static QName _GetADFSEncryptionCertificateResponseGetADFSEncryptionCertificateResult_QNAME = new QName("http://tempuri.org/", "GetADFSEncryptionCertificateResult");
	/**
	 * Local part application is shared: createAddOrReplaceApplicationApplication and
	 * createVerifyApplicationApplication both pass this one constant. Their elements differ only
	 * in the scope class each passes, so renaming this constant's local part changes both messages
	 * at once.
	 */
	private final static QName _AddOrReplaceApplicationApplication_QNAME = new QName("http://tempuri.org/", "application");
	/**
	 * Also shared: createCanActivateApplicationApplicationName and
	 * createUpdateRelyingPartyTrustInformationApplicationName both use this constant. Any change
	 * to it affects the applicationName child of both request classes.
	 */
	private final static QName _CanActivateApplicationApplicationName_QNAME = new QName("http://tempuri.org/", "applicationName");
	private final static QName _GetDomainResponseGetDomainResult_QNAME = new QName("http://tempuri.org/", "GetDomainResult");
	private final static QName _GetAttributeServiceURLResponseGetAttributeServiceURLResult_QNAME = new QName("http://tempuri.org/", "GetAttributeServiceURLResult");
	private final static QName _GetAttributeServiceMetadataURLResponseGetAttributeServiceMetadataURLResult_QNAME = new QName("http://tempuri.org/", "GetAttributeServiceMetadataURLResult");
	/**
	 * Names a child of the PerformBootstrap request rather than of a response. Like the other
	 * parameter constants (application, applicationName, url and the two after it), its local part
	 * is lower case, while the Result constants mirror their response type names.
	 */
	private final static QName _PerformBootstrapUserIdentity_QNAME = new QName("http://tempuri.org/", "userIdentity");
	private final static QName _GetV2ProvisioningServiceMetadataURLResponseGetV2ProvisioningServiceMetadataURLResult_QNAME = new QName("http://tempuri.org/", "GetV2ProvisioningServiceMetadataURLResult");
	private final static QName _GetTokenIssuerURLResponseGetTokenIssuerURLResult_QNAME = new QName("http://tempuri.org/", "GetTokenIssuerURLResult");
	private final static QName _GetProvisioningServiceURLResponseGetProvisioningServiceURLResult_QNAME = new QName("http://tempuri.org/", "GetProvisioningServiceURLResult");
	private final static QName _GetUserActivityCookieNameResponseGetUserActivityCookieNameResult_QNAME = new QName("http://tempuri.org/", "GetUserActivityCookieNameResult");
	private final static QName _GetIDPXMLContentResponseGetIDPXMLContentResult_QNAME = new QName("http://tempuri.org/", "GetIDPXMLContentResult");
	private final static QName _GetV2AttributeServiceURLResponseGetV2AttributeServiceURLResult_QNAME = new QName("http://tempuri.org/", "GetV2AttributeServiceURLResult");
	private final static QName _GetTrustedIssuersXMLResponseGetTrustedIssuersXMLResult_QNAME = new QName("http://tempuri.org/", "GetTrustedIssuersXMLResult");
	private final static QName _GetComputerNameResponseGetComputerNameResult_QNAME = new QName("http://tempuri.org/", "GetComputerNameResult");
	private final static QName _GetApplicationURLResponseGetApplicationURLResult_QNAME = new QName("http://tempuri.org/", "GetApplicationURLResult");
	private final static QName _GetV2ProvisioningServiceURLResponseGetV2ProvisioningServiceURLResult_QNAME = new QName("http://tempuri.org/", "GetV2ProvisioningServiceURLResult");
	private final static QName _VerifyApplicationResponseVerifyApplicationResult_QNAME = new QName("http://tempuri.org/", "VerifyApplicationResult");
	private final static QName _GetApplicationsResponseGetApplicationsResult_QNAME = new QName("http://tempuri.org/", "GetApplicationsResult");
	private final static QName _GetUserActivityCookieDomainResponseGetUserActivityCookieDomainResult_QNAME = new QName("http://tempuri.org/", "GetUserActivityCookieDomainResult");
	/**
	 * With the shared applicationName constant, these three make up the child element names that
	 * the four UpdateRelyingPartyTrustInformation wrapper methods at the end of the class use.
	 * Each method must keep passing its own constant, since all four share one scope and differ
	 * only by QName.
	 */
	private final static QName _UpdateRelyingPartyTrustInformationUrl_QNAME = new QName("http://tempuri.org/", "url");
	private final static QName _UpdateRelyingPartyTrustInformationEncryptionCertificatePublicKey_QNAME = new QName("http://tempuri.org/", "encryptionCertificatePublicKey");
	private final static QName _UpdateRelyingPartyTrustInformationRelyingPartyIdentifier_QNAME = new QName("http://tempuri.org/", "relyingPartyIdentifier");
	/**
	 * Its wrapper carries an ArrayOfstring value from the second imported package rather than a
	 * plain String, so the declared type passed alongside it must be ArrayOfstring.class.
	 */
	private final static QName _GetApplicationTypesResponseGetApplicationTypesResult_QNAME = new QName("http://tempuri.org/", "GetApplicationTypesResult");

    /**
     * JAXB needs a public no-argument constructor to instantiate the registry. The factory has no
     * instance fields, so any one object can serve every call and from any caller.
     */
    public ObjectFactory() {
    }

    /**
     * Each plain create method returns a new message object from its class's default constructor
     * and caches nothing, so two calls never hand out the same instance. The order of these
     * methods has no effect on how JAXB reads the registry.
     */
    public IsADFSConfiguredResponse createIsADFSConfiguredResponse() {
        return new IsADFSConfiguredResponse();
    }

    public GetApplications createGetApplications() {
        return new GetApplications();
    }

    public GetSecurityModeResponse createGetSecurityModeResponse() {
        return new GetSecurityModeResponse();
    }

    public GetDomain createGetDomain() {
        return new GetDomain();
    }

    public GetV2AttributeServiceURLResponse createGetV2AttributeServiceURLResponse() {
        return new GetV2AttributeServiceURLResponse();
    }

    public IsADFSConfigured createIsADFSConfigured() {
        return new IsADFSConfigured();
    }

    public GetADFSEncryptionCertificate createGetADFSEncryptionCertificate() {
        return new GetADFSEncryptionCertificate();
    }

    public GetAttributeServiceMetadataURLResponse createGetAttributeServiceMetadataURLResponse() {
        return new GetAttributeServiceMetadataURLResponse();
    }

    public GetDomainResponse createGetDomainResponse() {
        return new GetDomainResponse();
    }

    public GetAttributeServiceMetadataURL createGetAttributeServiceMetadataURL() {
        return new GetAttributeServiceMetadataURL();
    }

    public GetUserActivityCookieName createGetUserActivityCookieName() {
        return new GetUserActivityCookieName();
    }

    public GetProvisioningServiceMetadataURL createGetProvisioningServiceMetadataURL() {
        return new GetProvisioningServiceMetadataURL();
    }

    /**
     * The PerformBootstrap request pairs with createPerformBootstrapUserIdentity further down,
     * which builds the wrapper for its userIdentity child.
     */
    public PerformBootstrap createPerformBootstrap() {
        return new PerformBootstrap();
    }

    public GetTrustedIssuersXML createGetTrustedIssuersXML() {
        return new GetTrustedIssuersXML();
    }

    public CanActivateApplication createCanActivateApplication() {
        return new CanActivateApplication();
    }

    public GetApplicationTypes createGetApplicationTypes() {
        return new GetApplicationTypes();
    }

    public GetADFSSigningCertificate createGetADFSSigningCertificate() {
        return new GetADFSSigningCertificate();
    }

    public PerformBootstrapResponse createPerformBootstrapResponse() {
        return new PerformBootstrapResponse();
    }

    public UpdateRelyingPartyTrustInformationResponse createUpdateRelyingPartyTrustInformationResponse() {
        return new UpdateRelyingPartyTrustInformationResponse();
    }

    public GetComputerNameResponse createGetComputerNameResponse() {
        return new GetComputerNameResponse();
    }

    public GetV2ProvisioningServiceURL createGetV2ProvisioningServiceURL() {
        return new GetV2ProvisioningServiceURL();
    }

    public GetApplicationTypesResponse createGetApplicationTypesResponse() {
        return new GetApplicationTypesResponse();
    }

    public GetUserActivityCookieDomain createGetUserActivityCookieDomain() {
        return new GetUserActivityCookieDomain();
    }

    /**
     * The AddOrReplaceApplication request pairs with createAddOrReplaceApplicationApplication,
     * which wraps an Application value under the scope of this same class.
     */
    public AddOrReplaceApplication createAddOrReplaceApplication() {
        return new AddOrReplaceApplication();
    }

    public GetV2AttributeServiceMetadataURLResponse createGetV2AttributeServiceMetadataURLResponse() {
        return new GetV2AttributeServiceMetadataURLResponse();
    }

    public GetV2AttributeServiceMetadataURL createGetV2AttributeServiceMetadataURL() {
        return new GetV2AttributeServiceMetadataURL();
    }

    public GetApplicationURLResponse createGetApplicationURLResponse() {
        return new GetApplicationURLResponse();
    }

    public GetProvisioningServiceURL createGetProvisioningServiceURL() {
        return new GetProvisioningServiceURL();
    }

    public GetV2ProvisioningServiceMetadataURL createGetV2ProvisioningServiceMetadataURL() {
        return new GetV2ProvisioningServiceMetadataURL();
    }

    public IsBootstrapNecessaryResponse createIsBootstrapNecessaryResponse() {
        return new IsBootstrapNecessaryResponse();
    }

    public GetApplicationsResponse createGetApplicationsResponse() {
        return new GetApplicationsResponse();
    }

    public GetApplicationVersion createGetApplicationVersion() {
        return new GetApplicationVersion();
    }

    public GetApplicationVersionResponse createGetApplicationVersionResponse() {
        return new GetApplicationVersionResponse();
    }

    public GetUserActivityCookieNameResponse createGetUserActivityCookieNameResponse() {
        return new GetUserActivityCookieNameResponse();
    }

    public GetComputerName createGetComputerName() {
        return new GetComputerName();
    }

    public GetTrustedIssuersXMLResponse createGetTrustedIssuersXMLResponse() {
        return new GetTrustedIssuersXMLResponse();
    }

    public GetV2ProvisioningServiceMetadataURLResponse createGetV2ProvisioningServiceMetadataURLResponse() {
        return new GetV2ProvisioningServiceMetadataURLResponse();
    }

    public GetUserActivityCookieDomainResponse createGetUserActivityCookieDomainResponse() {
        return new GetUserActivityCookieDomainResponse();
    }

    public GetIDPXMLContent createGetIDPXMLContent() {
        return new GetIDPXMLContent();
    }

    public GetSecurityMode createGetSecurityMode() {
        return new GetSecurityMode();
    }

    public CanActivateApplicationResponse createCanActivateApplicationResponse() {
        return new CanActivateApplicationResponse();
    }

    public IsBootstrapNecessary createIsBootstrapNecessary() {
        return new IsBootstrapNecessary();
    }

    public GetADFSEncryptionCertificateResponse createGetADFSEncryptionCertificateResponse() {
        return new GetADFSEncryptionCertificateResponse();
    }

    public GetAttributeServiceURL createGetAttributeServiceURL() {
        return new GetAttributeServiceURL();
    }

    public IsServiceSecurityMethodEnabledResponse createIsServiceSecurityMethodEnabledResponse() {
        return new IsServiceSecurityMethodEnabledResponse();
    }

    public GetADFSSigningCertificateResponse createGetADFSSigningCertificateResponse() {
        return new GetADFSSigningCertificateResponse();
    }

    public GetVersion createGetVersion() {
        return new GetVersion();
    }

    public GetProvisioningServiceURLResponse createGetProvisioningServiceURLResponse() {
        return new GetProvisioningServiceURLResponse();
    }

    public GetAttributeServiceURLResponse createGetAttributeServiceURLResponse() {
        return new GetAttributeServiceURLResponse();
    }

    public GetV2ProvisioningServiceURLResponse createGetV2ProvisioningServiceURLResponse() {
        return new GetV2ProvisioningServiceURLResponse();
    }

    public GetV2AttributeServiceURL createGetV2AttributeServiceURL() {
        return new GetV2AttributeServiceURL();
    }

    public VerifyApplicationResponse createVerifyApplicationResponse() {
        return new VerifyApplicationResponse();
    }

    public GetTokenIssuerURL createGetTokenIssuerURL() {
        return new GetTokenIssuerURL();
    }

    public GetTokenIssuerURLResponse createGetTokenIssuerURLResponse() {
        return new GetTokenIssuerURLResponse();
    }

    public IsServiceSecurityMethodEnabled createIsServiceSecurityMethodEnabled() {
        return new IsServiceSecurityMethodEnabled();
    }

    public GetProvisioningServiceMetadataURLResponse createGetProvisioningServiceMetadataURLResponse() {
        return new GetProvisioningServiceMetadataURLResponse();
    }

    public AddOrReplaceApplicationResponse createAddOrReplaceApplicationResponse() {
        return new AddOrReplaceApplicationResponse();
    }

    public VerifyApplication createVerifyApplication() {
        return new VerifyApplication();
    }

    public GetIDPXMLContentResponse createGetIDPXMLContentResponse() {
        return new GetIDPXMLContentResponse();
    }

    /**
     * The UpdateRelyingPartyTrustInformation request pairs with four wrapper methods near the end,
     * one per child element: applicationName, url, encryptionCertificatePublicKey and
     * relyingPartyIdentifier.
     */
    public UpdateRelyingPartyTrustInformation createUpdateRelyingPartyTrustInformation() {
        return new UpdateRelyingPartyTrustInformation();
    }

    public GetVersionResponse createGetVersionResponse() {
        return new GetVersionResponse();
    }

    /**
     * No XmlElementDecl method in this class uses GetApplicationURL as its scope. Only the
     * GetApplicationURLResult child of its response gets a wrapper, built by
     * createGetApplicationURLResponseGetApplicationURLResult.
     */
    public GetApplicationURL createGetApplicationURL() {
    	return new GetApplicationURL();
    }

    /**
     * Builds the GetADFSSigningCertificateResult child of a GetADFSSigningCertificateResponse. The
     * QName gives the element name, String.class gives the declared type, and the response class
     * gives the scope, so the declaration is local to that message rather than global. A null
     * value is accepted: the JAXBElement then reports isNil() as true and is written as an element
     * marked xsi:nil. Leaving the wrapper itself null is a different case, because then no element
     * is written at all.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetADFSSigningCertificateResult", scope = GetADFSSigningCertificateResponse.class)
    public JAXBElement<String> createGetADFSSigningCertificateResponseGetADFSSigningCertificateResult(String value) {
        return new JAXBElement<String>(_GetADFSSigningCertificateResponseGetADFSSigningCertificateResult_QNAME, String.class, GetADFSSigningCertificateResponse.class, value);
    }

    /**
     * Same pattern as above. The scope argument must name the same class as the annotation's
     * scope, because JAXB keys a local element declaration on both its name and its enclosing
     * type.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetVersionResult", scope = GetVersionResponse.class)
    public JAXBElement<String> createGetVersionResponseGetVersionResult(String value) {
        return new JAXBElement<String>(_GetVersionResponseGetVersionResult_QNAME, String.class, GetVersionResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetV2AttributeServiceMetadataURLResult", scope = GetV2AttributeServiceMetadataURLResponse.class)
    public JAXBElement<String> createGetV2AttributeServiceMetadataURLResponseGetV2AttributeServiceMetadataURLResult(String value) {
        return new JAXBElement<String>(_GetV2AttributeServiceMetadataURLResponseGetV2AttributeServiceMetadataURLResult_QNAME, String.class, GetV2AttributeServiceMetadataURLResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetProvisioningServiceMetadataURLResult", scope = GetProvisioningServiceMetadataURLResponse.class)
    public JAXBElement<String> createGetProvisioningServiceMetadataURLResponseGetProvisioningServiceMetadataURLResult(String value) {
        return new JAXBElement<String>(_GetProvisioningServiceMetadataURLResponseGetProvisioningServiceMetadataURLResult_QNAME, String.class, GetProvisioningServiceMetadataURLResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetApplicationVersionResult", scope = GetApplicationVersionResponse.class)
    public JAXBElement<String> createGetApplicationVersionResponseGetApplicationVersionResult(String value) {
        return new JAXBElement<String>(_GetApplicationVersionResponseGetApplicationVersionResult_QNAME, String.class, GetApplicationVersionResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetADFSEncryptionCertificateResult", scope = GetADFSEncryptionCertificateResponse.class)
    public JAXBElement<String> createGetADFSEncryptionCertificateResponseGetADFSEncryptionCertificateResult(String value) {
        return new JAXBElement<String>(_GetADFSEncryptionCertificateResponseGetADFSEncryptionCertificateResult_QNAME, String.class, GetADFSEncryptionCertificateResponse.class, value);
    }

    /**
     * Wraps a complex Application value rather than a String. Because Application.class is the
     * declared type, JAXB writes an xsi:type attribute when the runtime value is a subclass of
     * Application, so the reader can rebuild the right class.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "application", scope = AddOrReplaceApplication.class)
    public JAXBElement<Application> createAddOrReplaceApplicationApplication(Application value) {
        return new JAXBElement<Application>(_AddOrReplaceApplicationApplication_QNAME, Application.class, AddOrReplaceApplication.class, value);
    }

    /**
     * Same String pattern, scoped to the CanActivateApplication request. The value is the
     * application name that the request carries.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "applicationName", scope = CanActivateApplication.class)
    public JAXBElement<String> createCanActivateApplicationApplicationName(String value) {
        return new JAXBElement<String>(_CanActivateApplicationApplicationName_QNAME, String.class, CanActivateApplication.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetDomainResult", scope = GetDomainResponse.class)
    public JAXBElement<String> createGetDomainResponseGetDomainResult(String value) {
        return new JAXBElement<String>(_GetDomainResponseGetDomainResult_QNAME, String.class, GetDomainResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetAttributeServiceURLResult", scope = GetAttributeServiceURLResponse.class)
    public JAXBElement<String> createGetAttributeServiceURLResponseGetAttributeServiceURLResult(String value) {
        return new JAXBElement<String>(_GetAttributeServiceURLResponseGetAttributeServiceURLResult_QNAME, String.class, GetAttributeServiceURLResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetAttributeServiceMetadataURLResult", scope = GetAttributeServiceMetadataURLResponse.class)
    public JAXBElement<String> createGetAttributeServiceMetadataURLResponseGetAttributeServiceMetadataURLResult(String value) {
        return new JAXBElement<String>(_GetAttributeServiceMetadataURLResponseGetAttributeServiceMetadataURLResult_QNAME, String.class, GetAttributeServiceMetadataURLResponse.class, value);
    }

    /**
     * Wraps the caller's userIdentity string for a PerformBootstrap request. A null value yields a
     * nil element, as explained at
     * createGetADFSSigningCertificateResponseGetADFSSigningCertificateResult.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "userIdentity", scope = PerformBootstrap.class)
    public JAXBElement<String> createPerformBootstrapUserIdentity(String value) {
        return new JAXBElement<String>(_PerformBootstrapUserIdentity_QNAME, String.class, PerformBootstrap.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetV2ProvisioningServiceMetadataURLResult", scope = GetV2ProvisioningServiceMetadataURLResponse.class)
    public JAXBElement<String> createGetV2ProvisioningServiceMetadataURLResponseGetV2ProvisioningServiceMetadataURLResult(String value) {
        return new JAXBElement<String>(_GetV2ProvisioningServiceMetadataURLResponseGetV2ProvisioningServiceMetadataURLResult_QNAME, String.class, GetV2ProvisioningServiceMetadataURLResponse.class, value);
    }

    /**
     * Each Result wrapper from here on follows the same three-part pattern. Only the QName
     * constant, the declared type and the scope class change, and all three must match the
     * annotation above the method.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetTokenIssuerURLResult", scope = GetTokenIssuerURLResponse.class)
    public JAXBElement<String> createGetTokenIssuerURLResponseGetTokenIssuerURLResult(String value) {
        return new JAXBElement<String>(_GetTokenIssuerURLResponseGetTokenIssuerURLResult_QNAME, String.class, GetTokenIssuerURLResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetProvisioningServiceURLResult", scope = GetProvisioningServiceURLResponse.class)
    public JAXBElement<String> createGetProvisioningServiceURLResponseGetProvisioningServiceURLResult(String value) {
        return new JAXBElement<String>(_GetProvisioningServiceURLResponseGetProvisioningServiceURLResult_QNAME, String.class, GetProvisioningServiceURLResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserActivityCookieNameResult", scope = GetUserActivityCookieNameResponse.class)
    public JAXBElement<String> createGetUserActivityCookieNameResponseGetUserActivityCookieNameResult(String value) {
        return new JAXBElement<String>(_GetUserActivityCookieNameResponseGetUserActivityCookieNameResult_QNAME, String.class, GetUserActivityCookieNameResponse.class, value);
    }

    /**
     * Declares application a second time, now in the VerifyApplication scope. A local name may
     * appear once per scope, so this does not clash with the AddOrReplaceApplication declaration.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "application", scope = VerifyApplication.class)
    public JAXBElement<Application> createVerifyApplicationApplication(Application value) {
        // Reusing the AddOrReplaceApplication constant works because QName equality depends only
        // on namespace and local part. The scope argument is what ties this wrapper to
        // VerifyApplication, so passing AddOrReplaceApplication.class here would attach it to the
        // wrong message.
        return new JAXBElement<Application>(_AddOrReplaceApplicationApplication_QNAME, Application.class, VerifyApplication.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetIDPXMLContentResult", scope = GetIDPXMLContentResponse.class)
    public JAXBElement<String> createGetIDPXMLContentResponseGetIDPXMLContentResult(String value) {
        return new JAXBElement<String>(_GetIDPXMLContentResponseGetIDPXMLContentResult_QNAME, String.class, GetIDPXMLContentResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetV2AttributeServiceURLResult", scope = GetV2AttributeServiceURLResponse.class)
    public JAXBElement<String> createGetV2AttributeServiceURLResponseGetV2AttributeServiceURLResult(String value) {
        return new JAXBElement<String>(_GetV2AttributeServiceURLResponseGetV2AttributeServiceURLResult_QNAME, String.class, GetV2AttributeServiceURLResponse.class, value);
    }

    /**
     * The result is a String wrapper even though its element name mentions XML. Any markup it
     * holds travels as escaped text content of the element, not as child elements.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetTrustedIssuersXMLResult", scope = GetTrustedIssuersXMLResponse.class)
    public JAXBElement<String> createGetTrustedIssuersXMLResponseGetTrustedIssuersXMLResult(String value) {
        return new JAXBElement<String>(_GetTrustedIssuersXMLResponseGetTrustedIssuersXMLResult_QNAME, String.class, GetTrustedIssuersXMLResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetComputerNameResult", scope = GetComputerNameResponse.class)
    public JAXBElement<String> createGetComputerNameResponseGetComputerNameResult(String value) {
        return new JAXBElement<String>(_GetComputerNameResponseGetComputerNameResult_QNAME, String.class, GetComputerNameResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetApplicationURLResult", scope = GetApplicationURLResponse.class)
    public JAXBElement<String> createGetApplicationURLResponseGetApplicationURLResult(String value) {
        return new JAXBElement<String>(_GetApplicationURLResponseGetApplicationURLResult_QNAME, String.class, GetApplicationURLResponse.class, value);
    }

    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetV2ProvisioningServiceURLResult", scope = GetV2ProvisioningServiceURLResponse.class)
    public JAXBElement<String> createGetV2ProvisioningServiceURLResponseGetV2ProvisioningServiceURLResult(String value) {
        return new JAXBElement<String>(_GetV2ProvisioningServiceURLResponseGetV2ProvisioningServiceURLResult_QNAME, String.class, GetV2ProvisioningServiceURLResponse.class, value);
    }

    /**
     * Unlike most Result wrappers, this one declares Application as its type. The
     * VerifyApplication response therefore returns a structured object under the same
     * declared-type and xsi:type rules as the application request element.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "VerifyApplicationResult", scope = VerifyApplicationResponse.class)
    public JAXBElement<Application> createVerifyApplicationResponseVerifyApplicationResult(Application value) {
        return new JAXBElement<Application>(_VerifyApplicationResponseVerifyApplicationResult_QNAME, Application.class, VerifyApplicationResponse.class, value);
    }

    /**
     * Wraps an ArrayOfApplication, the list-shaped container from the datacontract package, so
     * GetApplicationsResult holds many Application entries inside one element. A null value gives
     * a nil element, which is distinct from an empty container value.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetApplicationsResult", scope = GetApplicationsResponse.class)
    public JAXBElement<ArrayOfApplication> createGetApplicationsResponseGetApplicationsResult(ArrayOfApplication value) {
        return new JAXBElement<ArrayOfApplication>(_GetApplicationsResponseGetApplicationsResult_QNAME, ArrayOfApplication.class, GetApplicationsResponse.class, value);
    }

    /**
     * String wrapper scoped to GetUserActivityCookieDomainResponse. It sits next to
     * GetUserActivityCookieNameResult in the table, but each has its own constant and scope.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserActivityCookieDomainResult", scope = GetUserActivityCookieDomainResponse.class)
    public JAXBElement<String> createGetUserActivityCookieDomainResponseGetUserActivityCookieDomainResult(String value) {
        return new JAXBElement<String>(_GetUserActivityCookieDomainResponseGetUserActivityCookieDomainResult_QNAME, String.class, GetUserActivityCookieDomainResponse.class, value);
    }

    /**
     * Second use of the applicationName QName, here scoped to UpdateRelyingPartyTrustInformation.
     * It reuses the CanActivateApplication constant, so both requests always serialize the name
     * under the same element tag.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "applicationName", scope = UpdateRelyingPartyTrustInformation.class)
    public JAXBElement<String> createUpdateRelyingPartyTrustInformationApplicationName(String value) {
        return new JAXBElement<String>(_CanActivateApplicationApplicationName_QNAME, String.class, UpdateRelyingPartyTrustInformation.class, value);
    }

    /**
     * Wraps the url child of UpdateRelyingPartyTrustInformation. The value goes out as plain text,
     * with no URL parsing or checks in this factory.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "url", scope = UpdateRelyingPartyTrustInformation.class)
    public JAXBElement<String> createUpdateRelyingPartyTrustInformationUrl(String value) {
        return new JAXBElement<String>(_UpdateRelyingPartyTrustInformationUrl_QNAME, String.class, UpdateRelyingPartyTrustInformation.class, value);
    }

    /**
     * Wraps encryptionCertificatePublicKey as a String. Whatever encoding the caller uses is
     * passed through unchanged inside the element.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "encryptionCertificatePublicKey", scope = UpdateRelyingPartyTrustInformation.class)
    public JAXBElement<String> createUpdateRelyingPartyTrustInformationEncryptionCertificatePublicKey(String value) {
        return new JAXBElement<String>(_UpdateRelyingPartyTrustInformationEncryptionCertificatePublicKey_QNAME, String.class, UpdateRelyingPartyTrustInformation.class, value);
    }

    /**
     * Last of the four UpdateRelyingPartyTrustInformation wrappers. All four share the same scope
     * class and are told apart only by their QName constants, so the constant passed must match
     * the annotation's name.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "relyingPartyIdentifier", scope = UpdateRelyingPartyTrustInformation.class)
    public JAXBElement<String> createUpdateRelyingPartyTrustInformationRelyingPartyIdentifier(String value) {
        return new JAXBElement<String>(_UpdateRelyingPartyTrustInformationRelyingPartyIdentifier_QNAME, String.class, UpdateRelyingPartyTrustInformation.class, value);
    }

    /**
     * Final wrapper, whose declared type ArrayOfstring must agree with both the generic parameter
     * and the value argument. A mismatch there would fail to compile, or would surface when JAXB
     * checks the declared type.
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetApplicationTypesResult", scope = GetApplicationTypesResponse.class)
    public JAXBElement<ArrayOfstring> createGetApplicationTypesResponseGetApplicationTypesResult(ArrayOfstring value) {
        return new JAXBElement<ArrayOfstring>(_GetApplicationTypesResponseGetApplicationTypesResult_QNAME, ArrayOfstring.class, GetApplicationTypesResponse.class, value);
    }

}
