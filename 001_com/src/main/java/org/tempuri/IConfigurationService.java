/*
 * Declares the SOAP contract a JAX-WS client or endpoint uses to call a configuration service.
 * Each method maps to one remote operation: a SOAP action URI, request and response wrapper
 * classes in this package, and its own checked fault exception. Reads return strings, booleans, an
 * integer, an enum, an application or an application list. The three void operations send data
 * without a result element: a user identity, application trust details, or an application record.
 * The interface holds no state and requires no call order; each call is an independent request and
 * response.
 */
package org.tempuri;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;
import org.datacontract.schemas._2004._07.inforfaauser_web.ArrayOfApplication;
import org.datacontract.schemas._2004._07.inforfaauser_web.SecurityModeSecurityModeEnum;
import org.datacontract.schemas._2004._07.inforfaauser_web.ServiceSecurityMethod;

/**
 * The name and namespace given here, together with each method's operationName, action and
 * WebParam names, are the wire contract and must match the remote service, while Java method and
 * parameter names can change freely. Wrapped style means each operation's arguments travel as
 * child elements of its request wrapper in the tempuri namespace. XmlSeeAlso lists the
 * ObjectFactory classes so the JAXB context built for this interface also knows the data-contract
 * and array types, such as Application, ArrayOfApplication and ArrayOfstring, that the wrappers
 * refer to. Dropping one can leave those types unbindable at runtime.
 */
@WebService(targetNamespace = "http://tempuri.org/", name = "IConfigurationService")
@XmlSeeAlso({org.datacontract.schemas._2004._07.system_web_services.ObjectFactory.class, org.datacontract.schemas._2004._07.inforfaauser_web.ObjectFactory.class, com.microsoft.schemas._2003._10.serialization.ObjectFactory.class, org.datacontract.schemas._2004._07.inforfaauser.ObjectFactory.class, com.microsoft.schemas._2003._10.serialization.arrays.ObjectFactory.class, org.datacontract.schemas._2004._07.system.ObjectFactory.class, ObjectFactory.class})
public interface IConfigurationService
{


    /**
     * 
     * @throws IConfigurationServiceGetSecurityModeSoapExceptionFaultFaultMessage
     * @return
     *     returns org.datacontract.schemas._2004._07.inforfaauser_web.SecurityModeSecurityModeEnum
     */
    @WebMethod(operationName = "GetSecurityMode", action = "http://tempuri.org/IConfigurationService/GetSecurityMode")
    @WebResult(name = "GetSecurityModeResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetSecurityMode", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetSecurityMode")
    @ResponseWrapper(localName = "GetSecurityModeResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetSecurityModeResponse")
    public SecurityModeSecurityModeEnum getSecurityMode()
        throws IConfigurationServiceGetSecurityModeSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param applicationName
     * @throws IConfigurationServiceCanActivateApplicationSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.Integer
     */
    @WebMethod(operationName = "CanActivateApplication", action = "http://tempuri.org/IConfigurationService/CanActivateApplication")
    @WebResult(name = "CanActivateApplicationResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "CanActivateApplication", targetNamespace = "http://tempuri.org/", className = "org.tempuri.CanActivateApplication")
    @ResponseWrapper(localName = "CanActivateApplicationResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.CanActivateApplicationResponse")
    public Integer canActivateApplication(
        @WebParam(name = "applicationName", targetNamespace = "http://tempuri.org/")
        String applicationName)
        throws IConfigurationServiceCanActivateApplicationSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServicePerformBootstrapSoapExceptionFaultFaultMessage
     * @param userIdentity
     */
    @WebMethod(operationName = "PerformBootstrap", action = "http://tempuri.org/IConfigurationService/PerformBootstrap")
    @RequestWrapper(localName = "PerformBootstrap", targetNamespace = "http://tempuri.org/", className = "org.tempuri.PerformBootstrap")
    @ResponseWrapper(localName = "PerformBootstrapResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.PerformBootstrapResponse")
    public void performBootstrap(
        @WebParam(name = "userIdentity", targetNamespace = "http://tempuri.org/")
        String userIdentity)
        throws IConfigurationServicePerformBootstrapSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param securityMethod
     * @throws IConfigurationServiceGetV2ProvisioningServiceURLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetV2ProvisioningServiceURL", action = "http://tempuri.org/IConfigurationService/GetV2ProvisioningServiceURL")
    @WebResult(name = "GetV2ProvisioningServiceURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetV2ProvisioningServiceURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetV2ProvisioningServiceURL")
    @ResponseWrapper(localName = "GetV2ProvisioningServiceURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetV2ProvisioningServiceURLResponse")
    public String getV2ProvisioningServiceURL(
        @WebParam(name = "securityMethod", targetNamespace = "http://tempuri.org/")
        ServiceSecurityMethod securityMethod)
        throws IConfigurationServiceGetV2ProvisioningServiceURLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetUserActivityCookieDomainSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetUserActivityCookieDomain", action = "http://tempuri.org/IConfigurationService/GetUserActivityCookieDomain")
    @WebResult(name = "GetUserActivityCookieDomainResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserActivityCookieDomain", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetUserActivityCookieDomain")
    @ResponseWrapper(localName = "GetUserActivityCookieDomainResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetUserActivityCookieDomainResponse")
    public String getUserActivityCookieDomain()
        throws IConfigurationServiceGetUserActivityCookieDomainSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetProvisioningServiceURLSoapExceptionFaultFaultMessage
     * @param securityMethod
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetProvisioningServiceURL", action = "http://tempuri.org/IConfigurationService/GetProvisioningServiceURL")
    @WebResult(name = "GetProvisioningServiceURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetProvisioningServiceURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetProvisioningServiceURL")
    @ResponseWrapper(localName = "GetProvisioningServiceURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetProvisioningServiceURLResponse")
    public String getProvisioningServiceURL(
        @WebParam(name = "securityMethod", targetNamespace = "http://tempuri.org/")
        ServiceSecurityMethod securityMethod)
        throws IConfigurationServiceGetProvisioningServiceURLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param applicationName
     * @param relyingPartyIdentifier
     * @param encryptionCertificatePublicKey
     * @param url
     * @throws IConfigurationServiceUpdateRelyingPartyTrustInformationSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "UpdateRelyingPartyTrustInformation", action = "http://tempuri.org/IConfigurationService/UpdateRelyingPartyTrustInformation")
    @RequestWrapper(localName = "UpdateRelyingPartyTrustInformation", targetNamespace = "http://tempuri.org/", className = "org.tempuri.UpdateRelyingPartyTrustInformation")
    @ResponseWrapper(localName = "UpdateRelyingPartyTrustInformationResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.UpdateRelyingPartyTrustInformationResponse")
    public void updateRelyingPartyTrustInformation(
        @WebParam(name = "applicationName", targetNamespace = "http://tempuri.org/")
        String applicationName,
        @WebParam(name = "url", targetNamespace = "http://tempuri.org/")
        String url,
        @WebParam(name = "relyingPartyIdentifier", targetNamespace = "http://tempuri.org/")
        String relyingPartyIdentifier,
        @WebParam(name = "encryptionCertificatePublicKey", targetNamespace = "http://tempuri.org/")
        String encryptionCertificatePublicKey)
        throws IConfigurationServiceUpdateRelyingPartyTrustInformationSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceIsADFSConfiguredSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.Boolean
     */
    @WebMethod(operationName = "IsADFSConfigured", action = "http://tempuri.org/IConfigurationService/IsADFSConfigured")
    @WebResult(name = "IsADFSConfiguredResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "IsADFSConfigured", targetNamespace = "http://tempuri.org/", className = "org.tempuri.IsADFSConfigured")
    @ResponseWrapper(localName = "IsADFSConfiguredResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.IsADFSConfiguredResponse")
    public Boolean isADFSConfigured()
        throws IConfigurationServiceIsADFSConfiguredSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param stripped
     * @throws IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetIDPXMLContent", action = "http://tempuri.org/IConfigurationService/GetIDPXMLContent")
    @WebResult(name = "GetIDPXMLContentResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetIDPXMLContent", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetIDPXMLContent")
    @ResponseWrapper(localName = "GetIDPXMLContentResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetIDPXMLContentResponse")
    public String getIDPXMLContent(
        @WebParam(name = "stripped", targetNamespace = "http://tempuri.org/")
        Boolean stripped)
        throws IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param securityMethod
     * @throws IConfigurationServiceGetAttributeServiceURLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetAttributeServiceURL", action = "http://tempuri.org/IConfigurationService/GetAttributeServiceURL")
    @WebResult(name = "GetAttributeServiceURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetAttributeServiceURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetAttributeServiceURL")
    @ResponseWrapper(localName = "GetAttributeServiceURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetAttributeServiceURLResponse")
    public String getAttributeServiceURL(
        @WebParam(name = "securityMethod", targetNamespace = "http://tempuri.org/")
        ServiceSecurityMethod securityMethod)
        throws IConfigurationServiceGetAttributeServiceURLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param formatted
     * @throws IConfigurationServiceGetADFSEncryptionCertificateSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetADFSEncryptionCertificate", action = "http://tempuri.org/IConfigurationService/GetADFSEncryptionCertificate")
    @WebResult(name = "GetADFSEncryptionCertificateResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetADFSEncryptionCertificate", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetADFSEncryptionCertificate")
    @ResponseWrapper(localName = "GetADFSEncryptionCertificateResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetADFSEncryptionCertificateResponse")
    public String getADFSEncryptionCertificate(
        @WebParam(name = "formatted", targetNamespace = "http://tempuri.org/")
        Boolean formatted)
        throws IConfigurationServiceGetADFSEncryptionCertificateSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetVersion", action = "http://tempuri.org/IConfigurationService/GetVersion")
    @WebResult(name = "GetVersionResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetVersion", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetVersion")
    @ResponseWrapper(localName = "GetVersionResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetVersionResponse")
    public String getVersion()
        throws IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param securityMethod
     * @throws IConfigurationServiceIsServiceSecurityMethodEnabledSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.Boolean
     */
    @WebMethod(operationName = "IsServiceSecurityMethodEnabled", action = "http://tempuri.org/IConfigurationService/IsServiceSecurityMethodEnabled")
    @WebResult(name = "IsServiceSecurityMethodEnabledResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "IsServiceSecurityMethodEnabled", targetNamespace = "http://tempuri.org/", className = "org.tempuri.IsServiceSecurityMethodEnabled")
    @ResponseWrapper(localName = "IsServiceSecurityMethodEnabledResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.IsServiceSecurityMethodEnabledResponse")
    public Boolean isServiceSecurityMethodEnabled(
        @WebParam(name = "securityMethod", targetNamespace = "http://tempuri.org/")
        ServiceSecurityMethod securityMethod)
        throws IConfigurationServiceIsServiceSecurityMethodEnabledSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param application
     * @throws IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "AddOrReplaceApplication", action = "http://tempuri.org/IConfigurationService/AddOrReplaceApplication")
    @RequestWrapper(localName = "AddOrReplaceApplication", targetNamespace = "http://tempuri.org/", className = "org.tempuri.AddOrReplaceApplication")
    @ResponseWrapper(localName = "AddOrReplaceApplicationResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.AddOrReplaceApplicationResponse")
    public void addOrReplaceApplication(
        @WebParam(name = "application", targetNamespace = "http://tempuri.org/")
        Application application)
        throws IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetV2AttributeServiceMetadataURLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetV2AttributeServiceMetadataURL", action = "http://tempuri.org/IConfigurationService/GetV2AttributeServiceMetadataURL")
    @WebResult(name = "GetV2AttributeServiceMetadataURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetV2AttributeServiceMetadataURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetV2AttributeServiceMetadataURL")
    @ResponseWrapper(localName = "GetV2AttributeServiceMetadataURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetV2AttributeServiceMetadataURLResponse")
    public String getV2AttributeServiceMetadataURL()
        throws IConfigurationServiceGetV2AttributeServiceMetadataURLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetUserActivityCookieNameSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetUserActivityCookieName", action = "http://tempuri.org/IConfigurationService/GetUserActivityCookieName")
    @WebResult(name = "GetUserActivityCookieNameResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserActivityCookieName", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetUserActivityCookieName")
    @ResponseWrapper(localName = "GetUserActivityCookieNameResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetUserActivityCookieNameResponse")
    public String getUserActivityCookieName()
        throws IConfigurationServiceGetUserActivityCookieNameSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param formatted
     * @throws IConfigurationServiceGetADFSSigningCertificateSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetADFSSigningCertificate", action = "http://tempuri.org/IConfigurationService/GetADFSSigningCertificate")
    @WebResult(name = "GetADFSSigningCertificateResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetADFSSigningCertificate", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetADFSSigningCertificate")
    @ResponseWrapper(localName = "GetADFSSigningCertificateResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetADFSSigningCertificateResponse")
    public String getADFSSigningCertificate(
        @WebParam(name = "formatted", targetNamespace = "http://tempuri.org/")
        Boolean formatted)
        throws IConfigurationServiceGetADFSSigningCertificateSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns org.datacontract.schemas._2004._07.inforfaauser_web.ArrayOfApplication
     * @throws IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetApplications", action = "http://tempuri.org/IConfigurationService/GetApplications")
    @WebResult(name = "GetApplicationsResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetApplications", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetApplications")
    @ResponseWrapper(localName = "GetApplicationsResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetApplicationsResponse")
    public ArrayOfApplication getApplications()
        throws IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring
     * @throws IConfigurationServiceGetApplicationTypesSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetApplicationTypes", action = "http://tempuri.org/IConfigurationService/GetApplicationTypes")
    @WebResult(name = "GetApplicationTypesResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetApplicationTypes", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetApplicationTypes")
    @ResponseWrapper(localName = "GetApplicationTypesResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetApplicationTypesResponse")
    public ArrayOfstring getApplicationTypes()
        throws IConfigurationServiceGetApplicationTypesSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetTokenIssuerURLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetTokenIssuerURL", action = "http://tempuri.org/IConfigurationService/GetTokenIssuerURL")
    @WebResult(name = "GetTokenIssuerURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetTokenIssuerURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetTokenIssuerURL")
    @ResponseWrapper(localName = "GetTokenIssuerURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetTokenIssuerURLResponse")
    public String getTokenIssuerURL()
        throws IConfigurationServiceGetTokenIssuerURLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetV2ProvisioningServiceMetadataURLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetV2ProvisioningServiceMetadataURL", action = "http://tempuri.org/IConfigurationService/GetV2ProvisioningServiceMetadataURL")
    @WebResult(name = "GetV2ProvisioningServiceMetadataURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetV2ProvisioningServiceMetadataURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetV2ProvisioningServiceMetadataURL")
    @ResponseWrapper(localName = "GetV2ProvisioningServiceMetadataURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetV2ProvisioningServiceMetadataURLResponse")
    public String getV2ProvisioningServiceMetadataURL()
        throws IConfigurationServiceGetV2ProvisioningServiceMetadataURLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns org.datacontract.schemas._2004._07.inforfaauser_web.Application
     * @throws IConfigurationServiceVerifyApplicationSoapExceptionFaultFaultMessage
     * @param application
     */
    @WebMethod(operationName = "VerifyApplication", action = "http://tempuri.org/IConfigurationService/VerifyApplication")
    @WebResult(name = "VerifyApplicationResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "VerifyApplication", targetNamespace = "http://tempuri.org/", className = "org.tempuri.VerifyApplication")
    @ResponseWrapper(localName = "VerifyApplicationResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.VerifyApplicationResponse")
    public Application verifyApplication(
        @WebParam(name = "application", targetNamespace = "http://tempuri.org/")
        Application application)
        throws IConfigurationServiceVerifyApplicationSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetComputerNameSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetComputerName", action = "http://tempuri.org/IConfigurationService/GetComputerName")
    @WebResult(name = "GetComputerNameResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetComputerName", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetComputerName")
    @ResponseWrapper(localName = "GetComputerNameResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetComputerNameResponse")
    public String getComputerName()
        throws IConfigurationServiceGetComputerNameSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetTrustedIssuersXMLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetTrustedIssuersXML", action = "http://tempuri.org/IConfigurationService/GetTrustedIssuersXML")
    @WebResult(name = "GetTrustedIssuersXMLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetTrustedIssuersXML", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetTrustedIssuersXML")
    @ResponseWrapper(localName = "GetTrustedIssuersXMLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetTrustedIssuersXMLResponse")
    public String getTrustedIssuersXML()
        throws IConfigurationServiceGetTrustedIssuersXMLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns java.lang.Boolean
     * @throws IConfigurationServiceIsBootstrapNecessarySoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "IsBootstrapNecessary", action = "http://tempuri.org/IConfigurationService/IsBootstrapNecessary")
    @WebResult(name = "IsBootstrapNecessaryResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "IsBootstrapNecessary", targetNamespace = "http://tempuri.org/", className = "org.tempuri.IsBootstrapNecessary")
    @ResponseWrapper(localName = "IsBootstrapNecessaryResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.IsBootstrapNecessaryResponse")
    public Boolean isBootstrapNecessary()
        throws IConfigurationServiceIsBootstrapNecessarySoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetAttributeServiceMetadataURLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetAttributeServiceMetadataURL", action = "http://tempuri.org/IConfigurationService/GetAttributeServiceMetadataURL")
    @WebResult(name = "GetAttributeServiceMetadataURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetAttributeServiceMetadataURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetAttributeServiceMetadataURL")
    @ResponseWrapper(localName = "GetAttributeServiceMetadataURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetAttributeServiceMetadataURLResponse")
    public String getAttributeServiceMetadataURL()
        throws IConfigurationServiceGetAttributeServiceMetadataURLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetDomainSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetDomain", action = "http://tempuri.org/IConfigurationService/GetDomain")
    @WebResult(name = "GetDomainResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetDomain", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetDomain")
    @ResponseWrapper(localName = "GetDomainResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetDomainResponse")
    public String getDomain()
        throws IConfigurationServiceGetDomainSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetApplicationURLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetApplicationURL", action = "http://tempuri.org/IConfigurationService/GetApplicationURL")
    @WebResult(name = "GetApplicationURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetApplicationURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetApplicationURL")
    @ResponseWrapper(localName = "GetApplicationURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetApplicationURLResponse")
    public String getApplicationURL()
        throws IConfigurationServiceGetApplicationURLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetApplicationVersionSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetApplicationVersion", action = "http://tempuri.org/IConfigurationService/GetApplicationVersion")
    @WebResult(name = "GetApplicationVersionResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetApplicationVersion", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetApplicationVersion")
    @ResponseWrapper(localName = "GetApplicationVersionResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetApplicationVersionResponse")
    public String getApplicationVersion()
        throws IConfigurationServiceGetApplicationVersionSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @throws IConfigurationServiceGetProvisioningServiceMetadataURLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetProvisioningServiceMetadataURL", action = "http://tempuri.org/IConfigurationService/GetProvisioningServiceMetadataURL")
    @WebResult(name = "GetProvisioningServiceMetadataURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetProvisioningServiceMetadataURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetProvisioningServiceMetadataURL")
    @ResponseWrapper(localName = "GetProvisioningServiceMetadataURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetProvisioningServiceMetadataURLResponse")
    public String getProvisioningServiceMetadataURL()
        throws IConfigurationServiceGetProvisioningServiceMetadataURLSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param securityMethod
     * @throws IConfigurationServiceGetV2AttributeServiceURLSoapExceptionFaultFaultMessage
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetV2AttributeServiceURL", action = "http://tempuri.org/IConfigurationService/GetV2AttributeServiceURL")
    @WebResult(name = "GetV2AttributeServiceURLResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetV2AttributeServiceURL", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetV2AttributeServiceURL")
    @ResponseWrapper(localName = "GetV2AttributeServiceURLResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetV2AttributeServiceURLResponse")
    public String getV2AttributeServiceURL(
        @WebParam(name = "securityMethod", targetNamespace = "http://tempuri.org/")
        ServiceSecurityMethod securityMethod)
        throws IConfigurationServiceGetV2AttributeServiceURLSoapExceptionFaultFaultMessage
    ;

}
