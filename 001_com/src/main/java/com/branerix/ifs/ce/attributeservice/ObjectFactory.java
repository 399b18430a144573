package com.branerix.ifs.ce.attributeservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;


/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.branerix.ifs.ce.attributeservice package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ContactCommonName_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "CommonName");
    private final static QName _ContactContactId_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "ContactId");
    private final static QName _ContactEmailAddress_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "EmailAddress");
    private final static QName _ContactGroupContacts_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Contacts");
    private final static QName _ContactGroupDescription_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Description");
    private final static QName _ContactGroupName_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Name");
    private final static QName _DocumentAuthorizationDocumentType_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "DocumentType");
    private final static QName _DocumentTypePermissionAccountingEntities_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "AccountingEntities");
    private final static QName _DocumentTypePermissionDocumentType_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "DocumentType");
    private final static QName _DocumentTypePermissionLocations_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Locations");
    private final static QName _ErpPersonAccountingEntity_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "AccountingEntity");
    private final static QName _ErpPersonLogicalId_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "LogicalId");
    private final static QName _ErpPersonPersonID_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "PersonID");
    private final static QName _GetClaimsResponseGetClaimsResult_QNAME = new QName("http://tempuri.org/", "GetClaimsResult");
    private final static QName _GetContactByContactIdContactId_QNAME = new QName("http://tempuri.org/", "contactId");
    private final static QName _GetContactByContactIdResponseGetContactByContactIdResult_QNAME = new QName("http://tempuri.org/", "GetContactByContactIdResult");
    private final static QName _GetContactGroupsResponseGetContactGroupsResult_QNAME = new QName("http://tempuri.org/", "GetContactGroupsResult");
    private final static QName _GetContactsInContactGroupContactGroupName_QNAME = new QName("http://tempuri.org/", "contactGroupName");
    private final static QName _GetContactsInContactGroupResponseGetContactsInContactGroupResult_QNAME = new QName("http://tempuri.org/", "GetContactsInContactGroupResult");
    private final static QName _GetContactsResponseGetContactsResult_QNAME = new QName("http://tempuri.org/", "GetContactsResult");
    private final static QName _GetErpPersonIdByIdentity2Identity2_QNAME = new QName("http://tempuri.org/", "identity2");
    private final static QName _GetErpPersonIdByIdentity2ResponseGetErpPersonIdByIdentity2Result_QNAME = new QName("http://tempuri.org/", "GetErpPersonIdByIdentity2Result");
    private final static QName _GetFilteredRootNodesMasterDataType_QNAME = new QName("http://tempuri.org/", "masterDataType");
    private final static QName _GetFilteredRootNodesFilter_QNAME = new QName("http://tempuri.org/", "filter");
    private final static QName _GetFilteredRootNodesResponseGetFilteredRootNodesResult_QNAME = new QName("http://tempuri.org/", "GetFilteredRootNodesResult");
    private final static QName _GetFilteredRootNodesWithUsersMasterDataType_QNAME = new QName("http://tempuri.org/", "masterDataType");
    private final static QName _GetFilteredRootNodesWithUsersFilter_QNAME = new QName("http://tempuri.org/", "filter");
    private final static QName _GetFilteredRootNodesWithUsersResponseGetFilteredRootNodesWithUsersResult_QNAME = new QName("http://tempuri.org/", "GetFilteredRootNodesWithUsersResult");
    private final static QName _GetFilteredUsersResponseGetFilteredUsersResult_QNAME = new QName("http://tempuri.org/", "GetFilteredUsersResult");
    private final static QName _GetManagerOfUserIdentity2_QNAME = new QName("http://tempuri.org/", "identity2");
    private final static QName _GetManagerOfUserResponseGetManagerOfUserResult_QNAME = new QName("http://tempuri.org/", "GetManagerOfUserResult");
    private final static QName _GetMasterDataTypesResponseGetMasterDataTypesResult_QNAME = new QName("http://tempuri.org/", "GetMasterDataTypesResult");
    private final static QName _GetMatchingUsersPattern_QNAME = new QName("http://tempuri.org/", "pattern");
    private final static QName _GetMatchingUsersResponseGetMatchingUsersResult_QNAME = new QName("http://tempuri.org/", "GetMatchingUsersResult");
    private final static QName _GetNodesContainingUserExample_QNAME = new QName("http://tempuri.org/", "example");
    private final static QName _GetNodesContainingUserMasterDataType_QNAME = new QName("http://tempuri.org/", "masterDataType");
    private final static QName _GetNodesContainingUserResponseGetNodesContainingUserResult_QNAME = new QName("http://tempuri.org/", "GetNodesContainingUserResult");
    private final static QName _GetPersonProfilePicByIdentity2Identity2_QNAME = new QName("http://tempuri.org/", "identity2");
    private final static QName _GetPersonProfilePicByIdentity2ResponseGetPersonProfilePicByIdentity2Result_QNAME = new QName("http://tempuri.org/", "GetPersonProfilePicByIdentity2Result");
    private final static QName _GetRootNodesMasterDataType_QNAME = new QName("http://tempuri.org/", "masterDataType");
    private final static QName _GetRootNodesResponseGetRootNodesResult_QNAME = new QName("http://tempuri.org/", "GetRootNodesResult");
    private final static QName _GetRootNodesWithUsersMasterDataType_QNAME = new QName("http://tempuri.org/", "masterDataType");
    private final static QName _GetRootNodesWithUsersResponseGetRootNodesWithUsersResult_QNAME = new QName("http://tempuri.org/", "GetRootNodesWithUsersResult");
    private final static QName _GetTopFilteredRootNodesMasterDataType_QNAME = new QName("http://tempuri.org/", "masterDataType");
    private final static QName _GetTopFilteredRootNodesFilter_QNAME = new QName("http://tempuri.org/", "filter");
    private final static QName _GetTopFilteredRootNodesResponseGetTopFilteredRootNodesResult_QNAME = new QName("http://tempuri.org/", "GetTopFilteredRootNodesResult");
    private final static QName _GetUserAuthorizationInfoIdentity2_QNAME = new QName("http://tempuri.org/", "identity2");
    private final static QName _GetUserAuthorizationInfoResponseGetUserAuthorizationInfoResult_QNAME = new QName("http://tempuri.org/", "GetUserAuthorizationInfoResult");
    private final static QName _GetUserByBodPersonIdBodPersonId_QNAME = new QName("http://tempuri.org/", "bodPersonId");
    private final static QName _GetUserByBodPersonIdAccountingEntity_QNAME = new QName("http://tempuri.org/", "accountingEntity");
    private final static QName _GetUserByBodPersonIdResponseGetUserByBodPersonIdResult_QNAME = new QName("http://tempuri.org/", "GetUserByBodPersonIdResult");
    private final static QName _GetUserByClientPrincipalNameClientPrincipalName_QNAME = new QName("http://tempuri.org/", "clientPrincipalName");
    private final static QName _GetUserByClientPrincipalNameResponseGetUserByClientPrincipalNameResult_QNAME = new QName("http://tempuri.org/", "GetUserByClientPrincipalNameResult");
    private final static QName _GetUserByExampleExample_QNAME = new QName("http://tempuri.org/", "example");
    private final static QName _GetUserByExampleResponseGetUserByExampleResult_QNAME = new QName("http://tempuri.org/", "GetUserByExampleResult");
    private final static QName _GetUserByIdentity2Identity2_QNAME = new QName("http://tempuri.org/", "identity2");
    private final static QName _GetUserByIdentity2ResponseGetUserByIdentity2Result_QNAME = new QName("http://tempuri.org/", "GetUserByIdentity2Result");
    private final static QName _GetUserByPersonIdentifierPersonIdentifier_QNAME = new QName("http://tempuri.org/", "personIdentifier");
    private final static QName _GetUserByPersonIdentifierResponseGetUserByPersonIdentifierResult_QNAME = new QName("http://tempuri.org/", "GetUserByPersonIdentifierResult");
    private final static QName _GetUserByRelationshipIdentity2_QNAME = new QName("http://tempuri.org/", "identity2");
    private final static QName _GetUserByRelationshipMasterDataType_QNAME = new QName("http://tempuri.org/", "masterDataType");
    private final static QName _GetUserByRelationshipResponseGetUserByRelationshipResult_QNAME = new QName("http://tempuri.org/", "GetUserByRelationshipResult");
    private final static QName _GetUserByWindowsAccountNameWindowsAccountName_QNAME = new QName("http://tempuri.org/", "windowsAccountName");
    private final static QName _GetUserByWindowsAccountNameResponseGetUserByWindowsAccountNameResult_QNAME = new QName("http://tempuri.org/", "GetUserByWindowsAccountNameResult");
    private final static QName _GetUserDocumentTypePermissionsIdentity2_QNAME = new QName("http://tempuri.org/", "identity2");
    private final static QName _GetUserDocumentTypePermissionsResponseGetUserDocumentTypePermissionsResult_QNAME = new QName("http://tempuri.org/", "GetUserDocumentTypePermissionsResult");
    private final static QName _GetUserPropertiesByIdentity2Identity2_QNAME = new QName("http://tempuri.org/", "identity2");
    private final static QName _GetUserPropertiesByIdentity2ResponseGetUserPropertiesByIdentity2Result_QNAME = new QName("http://tempuri.org/", "GetUserPropertiesByIdentity2Result");
    private final static QName _GetUsersInNodeMasterDataType_QNAME = new QName("http://tempuri.org/", "masterDataType");
    private final static QName _GetUsersInNodeNodeName_QNAME = new QName("http://tempuri.org/", "nodeName");
    private final static QName _GetUsersInNodeResponseGetUsersInNodeResult_QNAME = new QName("http://tempuri.org/", "GetUsersInNodeResult");
    private final static QName _GetVersionResponseGetVersionResult_QNAME = new QName("http://tempuri.org/", "GetVersionResult");
    private final static QName _NodeDescription_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Description");
    private final static QName _NodeName_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Name");
    private final static QName _NodeUsers_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Users");
    private final static QName _NodeTypeDescription_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Description");
    private final static QName _NodeTypeName_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Name");
    private final static QName _UserCommonName_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "CommonName");
    private final static QName _UserEmailAddress_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "EmailAddress");
    private final static QName _UserIdentity2_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Identity2");
    private final static QName _UserPersonIdentifier_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "PersonIdentifier");
    private final static QName _UserUpn_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "UPN");
    private final static QName _UserUserIdentifier_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "UserIdentifier");
    private final static QName _UserWindowsAccountName_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "WindowsAccountName");
    private final static QName _UserAuthorizationInfoAccountingEntities_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "AccountingEntities");
    private final static QName _UserAuthorizationInfoDocumentAuthorizations_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "DocumentAuthorizations");
    private final static QName _UserAuthorizationInfoLocations_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Locations");
    private final static QName _UserPropertyName_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Name");
    private final static QName _UserPropertyValue_QNAME = new QName("http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", "Value");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.branerix.ifs.ce.attributeservice
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ArrayOfContact }
     * 
     */
    public ArrayOfContact createArrayOfContact() {
        return new ArrayOfContact();
    }

    /**
     * Create an instance of {@link ArrayOfContactGroup }
     * 
     */
    public ArrayOfContactGroup createArrayOfContactGroup() {
        return new ArrayOfContactGroup();
    }

    /**
     * Create an instance of {@link ArrayOfDocumentAuthorization }
     * 
     */
    public ArrayOfDocumentAuthorization createArrayOfDocumentAuthorization() {
        return new ArrayOfDocumentAuthorization();
    }

    /**
     * Create an instance of {@link ArrayOfDocumentTypePermission }
     * 
     */
    public ArrayOfDocumentTypePermission createArrayOfDocumentTypePermission() {
        return new ArrayOfDocumentTypePermission();
    }

    /**
     * Create an instance of {@link ArrayOfErpPerson }
     * 
     */
    public ArrayOfErpPerson createArrayOfErpPerson() {
        return new ArrayOfErpPerson();
    }

    /**
     * Create an instance of {@link ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 }
     * 
     */
    public ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 createArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1() {
        return new ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1();
    }

    /**
     * Create an instance of {@link ArrayOfNode }
     * 
     */
    public ArrayOfNode createArrayOfNode() {
        return new ArrayOfNode();
    }

    /**
     * Create an instance of {@link ArrayOfNodeType }
     * 
     */
    public ArrayOfNodeType createArrayOfNodeType() {
        return new ArrayOfNodeType();
    }

    /**
     * Create an instance of {@link ArrayOfUser }
     * 
     */
    public ArrayOfUser createArrayOfUser() {
        return new ArrayOfUser();
    }

    /**
     * Create an instance of {@link ArrayOfUserProperty }
     * 
     */
    public ArrayOfUserProperty createArrayOfUserProperty() {
        return new ArrayOfUserProperty();
    }

    /**
     * Create an instance of {@link ArrayOfstring }
     * 
     */
    public ArrayOfstring createArrayOfstring() {
        return new ArrayOfstring();
    }

    /**
     * Create an instance of {@link Contact }
     * 
     */
    public Contact createContact() {
        return new Contact();
    }

    /**
     * Create an instance of {@link ContactGroup }
     * 
     */
    public ContactGroup createContactGroup() {
        return new ContactGroup();
    }

    /**
     * Create an instance of {@link DocumentAuthorization }
     * 
     */
    public DocumentAuthorization createDocumentAuthorization() {
        return new DocumentAuthorization();
    }

    /**
     * Create an instance of {@link DocumentTypePermission }
     * 
     */
    public DocumentTypePermission createDocumentTypePermission() {
        return new DocumentTypePermission();
    }

    /**
     * Create an instance of {@link ErpPerson }
     * 
     */
    public ErpPerson createErpPerson() {
        return new ErpPerson();
    }

    /**
     * Create an instance of {@link GetClaims }
     * 
     */
    public GetClaims createGetClaims() {
        return new GetClaims();
    }

    /**
     * Create an instance of {@link GetClaimsResponse }
     * 
     */
    public GetClaimsResponse createGetClaimsResponse() {
        return new GetClaimsResponse();
    }

    /**
     * Create an instance of {@link GetContactByContactId }
     * 
     */
    public GetContactByContactId createGetContactByContactId() {
        return new GetContactByContactId();
    }

    /**
     * Create an instance of {@link GetContactByContactIdResponse }
     * 
     */
    public GetContactByContactIdResponse createGetContactByContactIdResponse() {
        return new GetContactByContactIdResponse();
    }

    /**
     * Create an instance of {@link GetContactGroupsResponse }
     * 
     */
    public GetContactGroupsResponse createGetContactGroupsResponse() {
        return new GetContactGroupsResponse();
    }

    /**
     * Create an instance of {@link GetContactsInContactGroup }
     * 
     */
    public GetContactsInContactGroup createGetContactsInContactGroup() {
        return new GetContactsInContactGroup();
    }

    /**
     * Create an instance of {@link GetContactsInContactGroupResponse }
     * 
     */
    public GetContactsInContactGroupResponse createGetContactsInContactGroupResponse() {
        return new GetContactsInContactGroupResponse();
    }

    /**
     * Create an instance of {@link GetContactsResponse }
     * 
     */
    public GetContactsResponse createGetContactsResponse() {
        return new GetContactsResponse();
    }

    /**
     * Create an instance of {@link GetErpPersonIdByIdentity2 }
     * 
     */
    public GetErpPersonIdByIdentity2 createGetErpPersonIdByIdentity2() {
        return new GetErpPersonIdByIdentity2();
    }

    /**
     * Create an instance of {@link GetErpPersonIdByIdentity2Response }
     * 
     */
    public GetErpPersonIdByIdentity2Response createGetErpPersonIdByIdentity2Response() {
        return new GetErpPersonIdByIdentity2Response();
    }

    /**
     * Create an instance of {@link GetFilteredRootNodes }
     * 
     */
    public GetFilteredRootNodes createGetFilteredRootNodes() {
        return new GetFilteredRootNodes();
    }

    /**
     * Create an instance of {@link GetFilteredRootNodesResponse }
     * 
     */
    public GetFilteredRootNodesResponse createGetFilteredRootNodesResponse() {
        return new GetFilteredRootNodesResponse();
    }

    /**
     * Create an instance of {@link GetFilteredRootNodesWithUsers }
     * 
     */
    public GetFilteredRootNodesWithUsers createGetFilteredRootNodesWithUsers() {
        return new GetFilteredRootNodesWithUsers();
    }

    /**
     * Create an instance of {@link GetFilteredRootNodesWithUsersResponse }
     * 
     */
    public GetFilteredRootNodesWithUsersResponse createGetFilteredRootNodesWithUsersResponse() {
        return new GetFilteredRootNodesWithUsersResponse();
    }

    /**
     * Create an instance of {@link GetFilteredUsersResponse }
     * 
     */
    public GetFilteredUsersResponse createGetFilteredUsersResponse() {
        return new GetFilteredUsersResponse();
    }

    /**
     * Create an instance of {@link GetManagerOfUser }
     * 
     */
    public GetManagerOfUser createGetManagerOfUser() {
        return new GetManagerOfUser();
    }

    /**
     * Create an instance of {@link GetManagerOfUserResponse }
     * 
     */
    public GetManagerOfUserResponse createGetManagerOfUserResponse() {
        return new GetManagerOfUserResponse();
    }

    /**
     * Create an instance of {@link GetMasterDataTypes }
     * 
     */
    public GetMasterDataTypes createGetMasterDataTypes() {
        return new GetMasterDataTypes();
    }

    /**
     * Create an instance of {@link GetMasterDataTypesResponse }
     * 
     */
    public GetMasterDataTypesResponse createGetMasterDataTypesResponse() {
        return new GetMasterDataTypesResponse();
    }

    /**
     * Create an instance of {@link GetMatchingUsers }
     * 
     */
    public GetMatchingUsers createGetMatchingUsers() {
        return new GetMatchingUsers();
    }

    /**
     * Create an instance of {@link GetMatchingUsersResponse }
     * 
     */
    public GetMatchingUsersResponse createGetMatchingUsersResponse() {
        return new GetMatchingUsersResponse();
    }

    /**
     * Create an instance of {@link GetNodesContainingUser }
     * 
     */
    public GetNodesContainingUser createGetNodesContainingUser() {
        return new GetNodesContainingUser();
    }

    /**
     * Create an instance of {@link GetNodesContainingUserResponse }
     * 
     */
    public GetNodesContainingUserResponse createGetNodesContainingUserResponse() {
        return new GetNodesContainingUserResponse();
    }

    /**
     * Create an instance of {@link GetPersonProfilePicByIdentity2 }
     * 
     */
    public GetPersonProfilePicByIdentity2 createGetPersonProfilePicByIdentity2() {
        return new GetPersonProfilePicByIdentity2();
    }

    /**
     * Create an instance of {@link GetPersonProfilePicByIdentity2Response }
     * 
     */
    public GetPersonProfilePicByIdentity2Response createGetPersonProfilePicByIdentity2Response() {
        return new GetPersonProfilePicByIdentity2Response();
    }

    /**
     * Create an instance of {@link GetRootNodes }
     * 
     */
    public GetRootNodes createGetRootNodes() {
        return new GetRootNodes();
    }

    /**
     * Create an instance of {@link GetRootNodesResponse }
     * 
     */
    public GetRootNodesResponse createGetRootNodesResponse() {
        return new GetRootNodesResponse();
    }

    /**
     * Create an instance of {@link GetRootNodesWithUsers }
     * 
     */
    public GetRootNodesWithUsers createGetRootNodesWithUsers() {
        return new GetRootNodesWithUsers();
    }

    /**
     * Create an instance of {@link GetRootNodesWithUsersResponse }
     * 
     */
    public GetRootNodesWithUsersResponse createGetRootNodesWithUsersResponse() {
        return new GetRootNodesWithUsersResponse();
    }

    /**
     * Create an instance of {@link GetTenantLastChanged }
     * 
     */
    public GetTenantLastChanged createGetTenantLastChanged() {
        return new GetTenantLastChanged();
    }

    /**
     * Create an instance of {@link GetTenantLastChangedResponse }
     * 
     */
    public GetTenantLastChangedResponse createGetTenantLastChangedResponse() {
        return new GetTenantLastChangedResponse();
    }

    /**
     * Create an instance of {@link GetTopFilteredRootNodes }
     * 
     */
    public GetTopFilteredRootNodes createGetTopFilteredRootNodes() {
        return new GetTopFilteredRootNodes();
    }

    /**
     * Create an instance of {@link GetTopFilteredRootNodesResponse }
     * 
     */
    public GetTopFilteredRootNodesResponse createGetTopFilteredRootNodesResponse() {
        return new GetTopFilteredRootNodesResponse();
    }

    /**
     * Create an instance of {@link GetUserAuthorizationInfo }
     * 
     */
    public GetUserAuthorizationInfo createGetUserAuthorizationInfo() {
        return new GetUserAuthorizationInfo();
    }

    /**
     * Create an instance of {@link GetUserAuthorizationInfoResponse }
     * 
     */
    public GetUserAuthorizationInfoResponse createGetUserAuthorizationInfoResponse() {
        return new GetUserAuthorizationInfoResponse();
    }

    /**
     * Create an instance of {@link GetUserByBodPersonId }
     * 
     */
    public GetUserByBodPersonId createGetUserByBodPersonId() {
        return new GetUserByBodPersonId();
    }

    /**
     * Create an instance of {@link GetUserByBodPersonIdResponse }
     * 
     */
    public GetUserByBodPersonIdResponse createGetUserByBodPersonIdResponse() {
        return new GetUserByBodPersonIdResponse();
    }

    /**
     * Create an instance of {@link GetUserByClientPrincipalName }
     * 
     */
    public GetUserByClientPrincipalName createGetUserByClientPrincipalName() {
        return new GetUserByClientPrincipalName();
    }

    /**
     * Create an instance of {@link GetUserByClientPrincipalNameResponse }
     * 
     */
    public GetUserByClientPrincipalNameResponse createGetUserByClientPrincipalNameResponse() {
        return new GetUserByClientPrincipalNameResponse();
    }

    /**
     * Create an instance of {@link GetUserByExample }
     * 
     */
    public GetUserByExample createGetUserByExample() {
        return new GetUserByExample();
    }

    /**
     * Create an instance of {@link GetUserByExampleResponse }
     * 
     */
    public GetUserByExampleResponse createGetUserByExampleResponse() {
        return new GetUserByExampleResponse();
    }

    /**
     * Create an instance of {@link GetUserByIdentity2 }
     * 
     */
    public GetUserByIdentity2 createGetUserByIdentity2() {
        return new GetUserByIdentity2();
    }

    /**
     * Create an instance of {@link GetUserByIdentity2Response }
     * 
     */
    public GetUserByIdentity2Response createGetUserByIdentity2Response() {
        return new GetUserByIdentity2Response();
    }

    /**
     * Create an instance of {@link GetUserByPersonIdentifier }
     * 
     */
    public GetUserByPersonIdentifier createGetUserByPersonIdentifier() {
        return new GetUserByPersonIdentifier();
    }

    /**
     * Create an instance of {@link GetUserByPersonIdentifierResponse }
     * 
     */
    public GetUserByPersonIdentifierResponse createGetUserByPersonIdentifierResponse() {
        return new GetUserByPersonIdentifierResponse();
    }

    /**
     * Create an instance of {@link GetUserByRelationship }
     * 
     */
    public GetUserByRelationship createGetUserByRelationship() {
        return new GetUserByRelationship();
    }

    /**
     * Create an instance of {@link GetUserByRelationshipResponse }
     * 
     */
    public GetUserByRelationshipResponse createGetUserByRelationshipResponse() {
        return new GetUserByRelationshipResponse();
    }

    /**
     * Create an instance of {@link GetUserByWindowsAccountName }
     * 
     */
    public GetUserByWindowsAccountName createGetUserByWindowsAccountName() {
        return new GetUserByWindowsAccountName();
    }

    /**
     * Create an instance of {@link GetUserByWindowsAccountNameResponse }
     * 
     */
    public GetUserByWindowsAccountNameResponse createGetUserByWindowsAccountNameResponse() {
        return new GetUserByWindowsAccountNameResponse();
    }

    /**
     * Create an instance of {@link GetUserDocumentTypePermissions }
     * 
     */
    public GetUserDocumentTypePermissions createGetUserDocumentTypePermissions() {
        return new GetUserDocumentTypePermissions();
    }

    /**
     * Create an instance of {@link GetUserDocumentTypePermissionsResponse }
     * 
     */
    public GetUserDocumentTypePermissionsResponse createGetUserDocumentTypePermissionsResponse() {
        return new GetUserDocumentTypePermissionsResponse();
    }

    /**
     * Create an instance of {@link GetUserPropertiesByIdentity2 }
     * 
     */
    public GetUserPropertiesByIdentity2 createGetUserPropertiesByIdentity2() {
        return new GetUserPropertiesByIdentity2();
    }

    /**
     * Create an instance of {@link GetUserPropertiesByIdentity2Response }
     * 
     */
    public GetUserPropertiesByIdentity2Response createGetUserPropertiesByIdentity2Response() {
        return new GetUserPropertiesByIdentity2Response();
    }

    /**
     * Create an instance of {@link GetUsersInNode }
     * 
     */
    public GetUsersInNode createGetUsersInNode() {
        return new GetUsersInNode();
    }

    /**
     * Create an instance of {@link GetUsersInNodeResponse }
     * 
     */
    public GetUsersInNodeResponse createGetUsersInNodeResponse() {
        return new GetUsersInNodeResponse();
    }

    /**
     * Create an instance of {@link GetVersion }
     * 
     */
    public GetVersion createGetVersion() {
        return new GetVersion();
    }

    /**
     * Create an instance of {@link GetVersionResponse }
     * 
     */
    public GetVersionResponse createGetVersionResponse() {
        return new GetVersionResponse();
    }

    /**
     * Create an instance of {@link KeyValuePairOfstringArrayOfstringty7Ep6D1 }
     * 
     */
    public KeyValuePairOfstringArrayOfstringty7Ep6D1 createKeyValuePairOfstringArrayOfstringty7Ep6D1() {
        return new KeyValuePairOfstringArrayOfstringty7Ep6D1();
    }

    /**
     * Create an instance of {@link Node }
     * 
     */
    public Node createNode() {
        return new Node();
    }

    /**
     * Create an instance of {@link NodeType }
     * 
     */
    public NodeType createNodeType() {
        return new NodeType();
    }

    /**
     * Create an instance of {@link SoapException }
     * 
     */
    public SoapException createSoapException() {
        return new SoapException();
    }

    /**
     * Create an instance of {@link SystemException }
     * 
     */
    public SystemException createSystemException() {
        return new SystemException();
    }

    /**
     * Create an instance of {@link User }
     * 
     */
    public User createUser() {
        return new User();
    }

    /**
     * Create an instance of {@link UserAuthorizationInfo }
     * 
     */
    public UserAuthorizationInfo createUserAuthorizationInfo() {
        return new UserAuthorizationInfo();
    }

    /**
     * Create an instance of {@link UserProperty }
     * 
     */
    public UserProperty createUserProperty() {
        return new UserProperty();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "CommonName", scope = Contact.class)
    public JAXBElement<String> createContactCommonName(String value) {
        return new JAXBElement<String>(_ContactCommonName_QNAME, String.class, Contact.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "ContactId", scope = Contact.class)
    public JAXBElement<String> createContactContactId(String value) {
        return new JAXBElement<String>(_ContactContactId_QNAME, String.class, Contact.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "EmailAddress", scope = Contact.class)
    public JAXBElement<String> createContactEmailAddress(String value) {
        return new JAXBElement<String>(_ContactEmailAddress_QNAME, String.class, Contact.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfContact }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Contacts", scope = ContactGroup.class)
    public JAXBElement<ArrayOfContact> createContactGroupContacts(ArrayOfContact value) {
        return new JAXBElement<ArrayOfContact>(_ContactGroupContacts_QNAME, ArrayOfContact.class, ContactGroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Description", scope = ContactGroup.class)
    public JAXBElement<String> createContactGroupDescription(String value) {
        return new JAXBElement<String>(_ContactGroupDescription_QNAME, String.class, ContactGroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Name", scope = ContactGroup.class)
    public JAXBElement<String> createContactGroupName(String value) {
        return new JAXBElement<String>(_ContactGroupName_QNAME, String.class, ContactGroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "DocumentType", scope = DocumentAuthorization.class)
    public JAXBElement<String> createDocumentAuthorizationDocumentType(String value) {
        return new JAXBElement<String>(_DocumentAuthorizationDocumentType_QNAME, String.class, DocumentAuthorization.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "AccountingEntities", scope = DocumentTypePermission.class)
    public JAXBElement<ArrayOfstring> createDocumentTypePermissionAccountingEntities(ArrayOfstring value) {
        return new JAXBElement<ArrayOfstring>(_DocumentTypePermissionAccountingEntities_QNAME, ArrayOfstring.class, DocumentTypePermission.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "DocumentType", scope = DocumentTypePermission.class)
    public JAXBElement<String> createDocumentTypePermissionDocumentType(String value) {
        return new JAXBElement<String>(_DocumentTypePermissionDocumentType_QNAME, String.class, DocumentTypePermission.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Locations", scope = DocumentTypePermission.class)
    public JAXBElement<ArrayOfstring> createDocumentTypePermissionLocations(ArrayOfstring value) {
        return new JAXBElement<ArrayOfstring>(_DocumentTypePermissionLocations_QNAME, ArrayOfstring.class, DocumentTypePermission.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "AccountingEntity", scope = ErpPerson.class)
    public JAXBElement<String> createErpPersonAccountingEntity(String value) {
        return new JAXBElement<String>(_ErpPersonAccountingEntity_QNAME, String.class, ErpPerson.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "LogicalId", scope = ErpPerson.class)
    public JAXBElement<String> createErpPersonLogicalId(String value) {
        return new JAXBElement<String>(_ErpPersonLogicalId_QNAME, String.class, ErpPerson.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "PersonID", scope = ErpPerson.class)
    public JAXBElement<String> createErpPersonPersonID(String value) {
        return new JAXBElement<String>(_ErpPersonPersonID_QNAME, String.class, ErpPerson.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetClaimsResult", scope = GetClaimsResponse.class)
    public JAXBElement<ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1> createGetClaimsResponseGetClaimsResult(ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 value) {
        return new JAXBElement<ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1>(_GetClaimsResponseGetClaimsResult_QNAME, ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1.class, GetClaimsResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "contactId", scope = GetContactByContactId.class)
    public JAXBElement<String> createGetContactByContactIdContactId(String value) {
        return new JAXBElement<String>(_GetContactByContactIdContactId_QNAME, String.class, GetContactByContactId.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Contact }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetContactByContactIdResult", scope = GetContactByContactIdResponse.class)
    public JAXBElement<Contact> createGetContactByContactIdResponseGetContactByContactIdResult(Contact value) {
        return new JAXBElement<Contact>(_GetContactByContactIdResponseGetContactByContactIdResult_QNAME, Contact.class, GetContactByContactIdResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfContactGroup }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetContactGroupsResult", scope = GetContactGroupsResponse.class)
    public JAXBElement<ArrayOfContactGroup> createGetContactGroupsResponseGetContactGroupsResult(ArrayOfContactGroup value) {
        return new JAXBElement<ArrayOfContactGroup>(_GetContactGroupsResponseGetContactGroupsResult_QNAME, ArrayOfContactGroup.class, GetContactGroupsResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "contactGroupName", scope = GetContactsInContactGroup.class)
    public JAXBElement<String> createGetContactsInContactGroupContactGroupName(String value) {
        return new JAXBElement<String>(_GetContactsInContactGroupContactGroupName_QNAME, String.class, GetContactsInContactGroup.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfContact }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetContactsInContactGroupResult", scope = GetContactsInContactGroupResponse.class)
    public JAXBElement<ArrayOfContact> createGetContactsInContactGroupResponseGetContactsInContactGroupResult(ArrayOfContact value) {
        return new JAXBElement<ArrayOfContact>(_GetContactsInContactGroupResponseGetContactsInContactGroupResult_QNAME, ArrayOfContact.class, GetContactsInContactGroupResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfContact }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetContactsResult", scope = GetContactsResponse.class)
    public JAXBElement<ArrayOfContact> createGetContactsResponseGetContactsResult(ArrayOfContact value) {
        return new JAXBElement<ArrayOfContact>(_GetContactsResponseGetContactsResult_QNAME, ArrayOfContact.class, GetContactsResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "identity2", scope = GetErpPersonIdByIdentity2.class)
    public JAXBElement<String> createGetErpPersonIdByIdentity2Identity2(String value) {
        return new JAXBElement<String>(_GetErpPersonIdByIdentity2Identity2_QNAME, String.class, GetErpPersonIdByIdentity2.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfErpPerson }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetErpPersonIdByIdentity2Result", scope = GetErpPersonIdByIdentity2Response.class)
    public JAXBElement<ArrayOfErpPerson> createGetErpPersonIdByIdentity2ResponseGetErpPersonIdByIdentity2Result(ArrayOfErpPerson value) {
        return new JAXBElement<ArrayOfErpPerson>(_GetErpPersonIdByIdentity2ResponseGetErpPersonIdByIdentity2Result_QNAME, ArrayOfErpPerson.class, GetErpPersonIdByIdentity2Response.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "masterDataType", scope = GetFilteredRootNodes.class)
    public JAXBElement<String> createGetFilteredRootNodesMasterDataType(String value) {
        return new JAXBElement<String>(_GetFilteredRootNodesMasterDataType_QNAME, String.class, GetFilteredRootNodes.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "filter", scope = GetFilteredRootNodes.class)
    public JAXBElement<String> createGetFilteredRootNodesFilter(String value) {
        return new JAXBElement<String>(_GetFilteredRootNodesFilter_QNAME, String.class, GetFilteredRootNodes.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetFilteredRootNodesResult", scope = GetFilteredRootNodesResponse.class)
    public JAXBElement<ArrayOfNode> createGetFilteredRootNodesResponseGetFilteredRootNodesResult(ArrayOfNode value) {
        return new JAXBElement<ArrayOfNode>(_GetFilteredRootNodesResponseGetFilteredRootNodesResult_QNAME, ArrayOfNode.class, GetFilteredRootNodesResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "masterDataType", scope = GetFilteredRootNodesWithUsers.class)
    public JAXBElement<String> createGetFilteredRootNodesWithUsersMasterDataType(String value) {
        return new JAXBElement<String>(_GetFilteredRootNodesWithUsersMasterDataType_QNAME, String.class, GetFilteredRootNodesWithUsers.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "filter", scope = GetFilteredRootNodesWithUsers.class)
    public JAXBElement<String> createGetFilteredRootNodesWithUsersFilter(String value) {
        return new JAXBElement<String>(_GetFilteredRootNodesWithUsersFilter_QNAME, String.class, GetFilteredRootNodesWithUsers.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetFilteredRootNodesWithUsersResult", scope = GetFilteredRootNodesWithUsersResponse.class)
    public JAXBElement<ArrayOfNode> createGetFilteredRootNodesWithUsersResponseGetFilteredRootNodesWithUsersResult(ArrayOfNode value) {
        return new JAXBElement<ArrayOfNode>(_GetFilteredRootNodesWithUsersResponseGetFilteredRootNodesWithUsersResult_QNAME, ArrayOfNode.class, GetFilteredRootNodesWithUsersResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfUser }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetFilteredUsersResult", scope = GetFilteredUsersResponse.class)
    public JAXBElement<ArrayOfUser> createGetFilteredUsersResponseGetFilteredUsersResult(ArrayOfUser value) {
        return new JAXBElement<ArrayOfUser>(_GetFilteredUsersResponseGetFilteredUsersResult_QNAME, ArrayOfUser.class, GetFilteredUsersResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "identity2", scope = GetManagerOfUser.class)
    public JAXBElement<String> createGetManagerOfUserIdentity2(String value) {
        return new JAXBElement<String>(_GetManagerOfUserIdentity2_QNAME, String.class, GetManagerOfUser.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetManagerOfUserResult", scope = GetManagerOfUserResponse.class)
    public JAXBElement<User> createGetManagerOfUserResponseGetManagerOfUserResult(User value) {
        return new JAXBElement<User>(_GetManagerOfUserResponseGetManagerOfUserResult_QNAME, User.class, GetManagerOfUserResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfNodeType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetMasterDataTypesResult", scope = GetMasterDataTypesResponse.class)
    public JAXBElement<ArrayOfNodeType> createGetMasterDataTypesResponseGetMasterDataTypesResult(ArrayOfNodeType value) {
        return new JAXBElement<ArrayOfNodeType>(_GetMasterDataTypesResponseGetMasterDataTypesResult_QNAME, ArrayOfNodeType.class, GetMasterDataTypesResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "pattern", scope = GetMatchingUsers.class)
    public JAXBElement<User> createGetMatchingUsersPattern(User value) {
        return new JAXBElement<User>(_GetMatchingUsersPattern_QNAME, User.class, GetMatchingUsers.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfUser }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetMatchingUsersResult", scope = GetMatchingUsersResponse.class)
    public JAXBElement<ArrayOfUser> createGetMatchingUsersResponseGetMatchingUsersResult(ArrayOfUser value) {
        return new JAXBElement<ArrayOfUser>(_GetMatchingUsersResponseGetMatchingUsersResult_QNAME, ArrayOfUser.class, GetMatchingUsersResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "example", scope = GetNodesContainingUser.class)
    public JAXBElement<User> createGetNodesContainingUserExample(User value) {
        return new JAXBElement<User>(_GetNodesContainingUserExample_QNAME, User.class, GetNodesContainingUser.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "masterDataType", scope = GetNodesContainingUser.class)
    public JAXBElement<String> createGetNodesContainingUserMasterDataType(String value) {
        return new JAXBElement<String>(_GetNodesContainingUserMasterDataType_QNAME, String.class, GetNodesContainingUser.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetNodesContainingUserResult", scope = GetNodesContainingUserResponse.class)
    public JAXBElement<ArrayOfNode> createGetNodesContainingUserResponseGetNodesContainingUserResult(ArrayOfNode value) {
        return new JAXBElement<ArrayOfNode>(_GetNodesContainingUserResponseGetNodesContainingUserResult_QNAME, ArrayOfNode.class, GetNodesContainingUserResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "identity2", scope = GetPersonProfilePicByIdentity2.class)
    public JAXBElement<String> createGetPersonProfilePicByIdentity2Identity2(String value) {
        return new JAXBElement<String>(_GetPersonProfilePicByIdentity2Identity2_QNAME, String.class, GetPersonProfilePicByIdentity2.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetPersonProfilePicByIdentity2Result", scope = GetPersonProfilePicByIdentity2Response.class)
    public JAXBElement<String> createGetPersonProfilePicByIdentity2ResponseGetPersonProfilePicByIdentity2Result(String value) {
        return new JAXBElement<String>(_GetPersonProfilePicByIdentity2ResponseGetPersonProfilePicByIdentity2Result_QNAME, String.class, GetPersonProfilePicByIdentity2Response.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "masterDataType", scope = GetRootNodes.class)
    public JAXBElement<String> createGetRootNodesMasterDataType(String value) {
        return new JAXBElement<String>(_GetRootNodesMasterDataType_QNAME, String.class, GetRootNodes.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetRootNodesResult", scope = GetRootNodesResponse.class)
    public JAXBElement<ArrayOfNode> createGetRootNodesResponseGetRootNodesResult(ArrayOfNode value) {
        return new JAXBElement<ArrayOfNode>(_GetRootNodesResponseGetRootNodesResult_QNAME, ArrayOfNode.class, GetRootNodesResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "masterDataType", scope = GetRootNodesWithUsers.class)
    public JAXBElement<String> createGetRootNodesWithUsersMasterDataType(String value) {
        return new JAXBElement<String>(_GetRootNodesWithUsersMasterDataType_QNAME, String.class, GetRootNodesWithUsers.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetRootNodesWithUsersResult", scope = GetRootNodesWithUsersResponse.class)
    public JAXBElement<ArrayOfNode> createGetRootNodesWithUsersResponseGetRootNodesWithUsersResult(ArrayOfNode value) {
        return new JAXBElement<ArrayOfNode>(_GetRootNodesWithUsersResponseGetRootNodesWithUsersResult_QNAME, ArrayOfNode.class, GetRootNodesWithUsersResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "masterDataType", scope = GetTopFilteredRootNodes.class)
    public JAXBElement<String> createGetTopFilteredRootNodesMasterDataType(String value) {
        return new JAXBElement<String>(_GetTopFilteredRootNodesMasterDataType_QNAME, String.class, GetTopFilteredRootNodes.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "filter", scope = GetTopFilteredRootNodes.class)
    public JAXBElement<String> createGetTopFilteredRootNodesFilter(String value) {
        return new JAXBElement<String>(_GetTopFilteredRootNodesFilter_QNAME, String.class, GetTopFilteredRootNodes.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfNode }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetTopFilteredRootNodesResult", scope = GetTopFilteredRootNodesResponse.class)
    public JAXBElement<ArrayOfNode> createGetTopFilteredRootNodesResponseGetTopFilteredRootNodesResult(ArrayOfNode value) {
        return new JAXBElement<ArrayOfNode>(_GetTopFilteredRootNodesResponseGetTopFilteredRootNodesResult_QNAME, ArrayOfNode.class, GetTopFilteredRootNodesResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "identity2", scope = GetUserAuthorizationInfo.class)
    public JAXBElement<String> createGetUserAuthorizationInfoIdentity2(String value) {
        return new JAXBElement<String>(_GetUserAuthorizationInfoIdentity2_QNAME, String.class, GetUserAuthorizationInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UserAuthorizationInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserAuthorizationInfoResult", scope = GetUserAuthorizationInfoResponse.class)
    public JAXBElement<UserAuthorizationInfo> createGetUserAuthorizationInfoResponseGetUserAuthorizationInfoResult(UserAuthorizationInfo value) {
        return new JAXBElement<UserAuthorizationInfo>(_GetUserAuthorizationInfoResponseGetUserAuthorizationInfoResult_QNAME, UserAuthorizationInfo.class, GetUserAuthorizationInfoResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "bodPersonId", scope = GetUserByBodPersonId.class)
    public JAXBElement<String> createGetUserByBodPersonIdBodPersonId(String value) {
        return new JAXBElement<String>(_GetUserByBodPersonIdBodPersonId_QNAME, String.class, GetUserByBodPersonId.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "accountingEntity", scope = GetUserByBodPersonId.class)
    public JAXBElement<String> createGetUserByBodPersonIdAccountingEntity(String value) {
        return new JAXBElement<String>(_GetUserByBodPersonIdAccountingEntity_QNAME, String.class, GetUserByBodPersonId.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserByBodPersonIdResult", scope = GetUserByBodPersonIdResponse.class)
    public JAXBElement<User> createGetUserByBodPersonIdResponseGetUserByBodPersonIdResult(User value) {
        return new JAXBElement<User>(_GetUserByBodPersonIdResponseGetUserByBodPersonIdResult_QNAME, User.class, GetUserByBodPersonIdResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "clientPrincipalName", scope = GetUserByClientPrincipalName.class)
    public JAXBElement<String> createGetUserByClientPrincipalNameClientPrincipalName(String value) {
        return new JAXBElement<String>(_GetUserByClientPrincipalNameClientPrincipalName_QNAME, String.class, GetUserByClientPrincipalName.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserByClientPrincipalNameResult", scope = GetUserByClientPrincipalNameResponse.class)
    public JAXBElement<User> createGetUserByClientPrincipalNameResponseGetUserByClientPrincipalNameResult(User value) {
        return new JAXBElement<User>(_GetUserByClientPrincipalNameResponseGetUserByClientPrincipalNameResult_QNAME, User.class, GetUserByClientPrincipalNameResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "example", scope = GetUserByExample.class)
    public JAXBElement<User> createGetUserByExampleExample(User value) {
        return new JAXBElement<User>(_GetUserByExampleExample_QNAME, User.class, GetUserByExample.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserByExampleResult", scope = GetUserByExampleResponse.class)
    public JAXBElement<User> createGetUserByExampleResponseGetUserByExampleResult(User value) {
        return new JAXBElement<User>(_GetUserByExampleResponseGetUserByExampleResult_QNAME, User.class, GetUserByExampleResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "identity2", scope = GetUserByIdentity2.class)
    public JAXBElement<String> createGetUserByIdentity2Identity2(String value) {
        return new JAXBElement<String>(_GetUserByIdentity2Identity2_QNAME, String.class, GetUserByIdentity2.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserByIdentity2Result", scope = GetUserByIdentity2Response.class)
    public JAXBElement<User> createGetUserByIdentity2ResponseGetUserByIdentity2Result(User value) {
        return new JAXBElement<User>(_GetUserByIdentity2ResponseGetUserByIdentity2Result_QNAME, User.class, GetUserByIdentity2Response.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "personIdentifier", scope = GetUserByPersonIdentifier.class)
    public JAXBElement<String> createGetUserByPersonIdentifierPersonIdentifier(String value) {
        return new JAXBElement<String>(_GetUserByPersonIdentifierPersonIdentifier_QNAME, String.class, GetUserByPersonIdentifier.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserByPersonIdentifierResult", scope = GetUserByPersonIdentifierResponse.class)
    public JAXBElement<User> createGetUserByPersonIdentifierResponseGetUserByPersonIdentifierResult(User value) {
        return new JAXBElement<User>(_GetUserByPersonIdentifierResponseGetUserByPersonIdentifierResult_QNAME, User.class, GetUserByPersonIdentifierResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "identity2", scope = GetUserByRelationship.class)
    public JAXBElement<String> createGetUserByRelationshipIdentity2(String value) {
        return new JAXBElement<String>(_GetUserByRelationshipIdentity2_QNAME, String.class, GetUserByRelationship.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "masterDataType", scope = GetUserByRelationship.class)
    public JAXBElement<String> createGetUserByRelationshipMasterDataType(String value) {
        return new JAXBElement<String>(_GetUserByRelationshipMasterDataType_QNAME, String.class, GetUserByRelationship.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserByRelationshipResult", scope = GetUserByRelationshipResponse.class)
    public JAXBElement<User> createGetUserByRelationshipResponseGetUserByRelationshipResult(User value) {
        return new JAXBElement<User>(_GetUserByRelationshipResponseGetUserByRelationshipResult_QNAME, User.class, GetUserByRelationshipResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "windowsAccountName", scope = GetUserByWindowsAccountName.class)
    public JAXBElement<String> createGetUserByWindowsAccountNameWindowsAccountName(String value) {
        return new JAXBElement<String>(_GetUserByWindowsAccountNameWindowsAccountName_QNAME, String.class, GetUserByWindowsAccountName.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link User }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserByWindowsAccountNameResult", scope = GetUserByWindowsAccountNameResponse.class)
    public JAXBElement<User> createGetUserByWindowsAccountNameResponseGetUserByWindowsAccountNameResult(User value) {
        return new JAXBElement<User>(_GetUserByWindowsAccountNameResponseGetUserByWindowsAccountNameResult_QNAME, User.class, GetUserByWindowsAccountNameResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "identity2", scope = GetUserDocumentTypePermissions.class)
    public JAXBElement<String> createGetUserDocumentTypePermissionsIdentity2(String value) {
        return new JAXBElement<String>(_GetUserDocumentTypePermissionsIdentity2_QNAME, String.class, GetUserDocumentTypePermissions.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfDocumentTypePermission }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserDocumentTypePermissionsResult", scope = GetUserDocumentTypePermissionsResponse.class)
    public JAXBElement<ArrayOfDocumentTypePermission> createGetUserDocumentTypePermissionsResponseGetUserDocumentTypePermissionsResult(ArrayOfDocumentTypePermission value) {
        return new JAXBElement<ArrayOfDocumentTypePermission>(_GetUserDocumentTypePermissionsResponseGetUserDocumentTypePermissionsResult_QNAME, ArrayOfDocumentTypePermission.class, GetUserDocumentTypePermissionsResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "identity2", scope = GetUserPropertiesByIdentity2.class)
    public JAXBElement<String> createGetUserPropertiesByIdentity2Identity2(String value) {
        return new JAXBElement<String>(_GetUserPropertiesByIdentity2Identity2_QNAME, String.class, GetUserPropertiesByIdentity2.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfUserProperty }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUserPropertiesByIdentity2Result", scope = GetUserPropertiesByIdentity2Response.class)
    public JAXBElement<ArrayOfUserProperty> createGetUserPropertiesByIdentity2ResponseGetUserPropertiesByIdentity2Result(ArrayOfUserProperty value) {
        return new JAXBElement<ArrayOfUserProperty>(_GetUserPropertiesByIdentity2ResponseGetUserPropertiesByIdentity2Result_QNAME, ArrayOfUserProperty.class, GetUserPropertiesByIdentity2Response.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "masterDataType", scope = GetUsersInNode.class)
    public JAXBElement<String> createGetUsersInNodeMasterDataType(String value) {
        return new JAXBElement<String>(_GetUsersInNodeMasterDataType_QNAME, String.class, GetUsersInNode.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "nodeName", scope = GetUsersInNode.class)
    public JAXBElement<String> createGetUsersInNodeNodeName(String value) {
        return new JAXBElement<String>(_GetUsersInNodeNodeName_QNAME, String.class, GetUsersInNode.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfUser }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetUsersInNodeResult", scope = GetUsersInNodeResponse.class)
    public JAXBElement<ArrayOfUser> createGetUsersInNodeResponseGetUsersInNodeResult(ArrayOfUser value) {
        return new JAXBElement<ArrayOfUser>(_GetUsersInNodeResponseGetUsersInNodeResult_QNAME, ArrayOfUser.class, GetUsersInNodeResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://tempuri.org/", name = "GetVersionResult", scope = GetVersionResponse.class)
    public JAXBElement<String> createGetVersionResponseGetVersionResult(String value) {
        return new JAXBElement<String>(_GetVersionResponseGetVersionResult_QNAME, String.class, GetVersionResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Description", scope = Node.class)
    public JAXBElement<String> createNodeDescription(String value) {
        return new JAXBElement<String>(_NodeDescription_QNAME, String.class, Node.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Name", scope = Node.class)
    public JAXBElement<String> createNodeName(String value) {
        return new JAXBElement<String>(_NodeName_QNAME, String.class, Node.class, value);
    }

    /**
     * Create an instance of {@link Node.NodeTypeString }
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Type", scope = Node.class)
    public Node.NodeTypeString createNodeTypeString(String value) {
        return new Node.NodeTypeString(value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfUser }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Users", scope = Node.class)
    public JAXBElement<ArrayOfUser> createNodeUsers(ArrayOfUser value) {
        return new JAXBElement<ArrayOfUser>(_NodeUsers_QNAME, ArrayOfUser.class, Node.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Description", scope = NodeType.class)
    public JAXBElement<String> createNodeTypeDescription(String value) {
        return new JAXBElement<String>(_NodeTypeDescription_QNAME, String.class, NodeType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Name", scope = NodeType.class)
    public JAXBElement<String> createNodeTypeName(String value) {
        return new JAXBElement<String>(_NodeTypeName_QNAME, String.class, NodeType.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "CommonName", scope = User.class)
    public JAXBElement<String> createUserCommonName(String value) {
        return new JAXBElement<String>(_UserCommonName_QNAME, String.class, User.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "EmailAddress", scope = User.class)
    public JAXBElement<String> createUserEmailAddress(String value) {
        return new JAXBElement<String>(_UserEmailAddress_QNAME, String.class, User.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Identity2", scope = User.class)
    public JAXBElement<String> createUserIdentity2(String value) {
        return new JAXBElement<String>(_UserIdentity2_QNAME, String.class, User.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "PersonIdentifier", scope = User.class)
    public JAXBElement<String> createUserPersonIdentifier(String value) {
        return new JAXBElement<String>(_UserPersonIdentifier_QNAME, String.class, User.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "UPN", scope = User.class)
    public JAXBElement<String> createUserUpn(String value) {
        return new JAXBElement<String>(_UserUpn_QNAME, String.class, User.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "UserIdentifier", scope = User.class)
    public JAXBElement<String> createUserUserIdentifier(String value) {
        return new JAXBElement<String>(_UserUserIdentifier_QNAME, String.class, User.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "WindowsAccountName", scope = User.class)
    public JAXBElement<String> createUserWindowsAccountName(String value) {
        return new JAXBElement<String>(_UserWindowsAccountName_QNAME, String.class, User.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "AccountingEntities", scope = UserAuthorizationInfo.class)
    public JAXBElement<ArrayOfstring> createUserAuthorizationInfoAccountingEntities(ArrayOfstring value) {
        return new JAXBElement<ArrayOfstring>(_UserAuthorizationInfoAccountingEntities_QNAME, ArrayOfstring.class, UserAuthorizationInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfDocumentAuthorization }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "DocumentAuthorizations", scope = UserAuthorizationInfo.class)
    public JAXBElement<ArrayOfDocumentAuthorization> createUserAuthorizationInfoDocumentAuthorizations(ArrayOfDocumentAuthorization value) {
        return new JAXBElement<ArrayOfDocumentAuthorization>(_UserAuthorizationInfoDocumentAuthorizations_QNAME, ArrayOfDocumentAuthorization.class, UserAuthorizationInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Locations", scope = UserAuthorizationInfo.class)
    public JAXBElement<ArrayOfstring> createUserAuthorizationInfoLocations(ArrayOfstring value) {
        return new JAXBElement<ArrayOfstring>(_UserAuthorizationInfoLocations_QNAME, ArrayOfstring.class, UserAuthorizationInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Name", scope = UserProperty.class)
    public JAXBElement<String> createUserPropertyName(String value) {
        return new JAXBElement<String>(_UserPropertyName_QNAME, String.class, UserProperty.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/InforFaaUser.Web.ServiceModels", name = "Value", scope = UserProperty.class)
    public JAXBElement<String> createUserPropertyValue(String value) {
        return new JAXBElement<String>(_UserPropertyValue_QNAME, String.class, UserProperty.class, value);
    }

}
