/*
 * Declares the client-side contract for a SOAP web service that reads organisational master data.
 * This includes node types and root nodes, users and the nodes that contain them, contacts and
 * contact groups, permissions and authorization info, and tenant-level values such as last-changed
 * time, version and claims. Each Java method maps to one operation in document/literal wrapped
 * style. JAX-WS packs the parameters into the named request wrapper bean, sends it with the
 * operation's SOAPAction, and unpacks the single result element from the response wrapper. A SOAP
 * fault comes back as that operation's own checked exception type. The interface holds no state
 * and requires no order of calls, so each operation can be invoked independently through a proxy
 * bound to this interface.
 */
package com.branerix.ifs.ce.attributeservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "IAttributeServiceNew", targetNamespace = "http://tempuri.org/")
@XmlSeeAlso({
    // Pulls ObjectFactory into the JAXB context that JAX-WS builds for this interface. Classes and
    // element declarations registered there can then be bound even when no method signature names
    // them directly, as with nested types inside the ArrayOf results or the User passed as example
    // or pattern. Without this, marshalling or unmarshalling a type that is only reachable through
    // the factory can fail at runtime rather than at compile time.
    ObjectFactory.class
})
public interface IAttributeServiceNew {


    /**
     * 
     * @param selection
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfNodeType
     * @throws IAttributeServiceNewGetMasterDataTypesSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetMasterDataTypes", action = "http://tempuri.org/IAttributeServiceNew/GetMasterDataTypes")
    @WebResult(name = "GetMasterDataTypesResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetMasterDataTypes", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetMasterDataTypes")
    @ResponseWrapper(localName = "GetMasterDataTypesResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetMasterDataTypesResponse")
    public ArrayOfNodeType getMasterDataTypes(
        @WebParam(name = "selection", targetNamespace = "http://tempuri.org/")
        SelectionType selection)
        throws IAttributeServiceNewGetMasterDataTypesSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param masterDataType
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfNode
     * @throws IAttributeServiceNewGetRootNodesSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetRootNodes", action = "http://tempuri.org/IAttributeServiceNew/GetRootNodes")
    @WebResult(name = "GetRootNodesResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetRootNodes", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetRootNodes")
    @ResponseWrapper(localName = "GetRootNodesResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetRootNodesResponse")
    public ArrayOfNode getRootNodes(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType)
        throws IAttributeServiceNewGetRootNodesSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param filter
     * @param masterDataType
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfNode
     * @throws IAttributeServiceNewGetFilteredRootNodesSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetFilteredRootNodes", action = "http://tempuri.org/IAttributeServiceNew/GetFilteredRootNodes")
    @WebResult(name = "GetFilteredRootNodesResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetFilteredRootNodes", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetFilteredRootNodes")
    @ResponseWrapper(localName = "GetFilteredRootNodesResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetFilteredRootNodesResponse")
    public ArrayOfNode getFilteredRootNodes(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType,
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceNewGetFilteredRootNodesSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param masterDataType
     * @param filter
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfNode
     * @throws IAttributeServiceNewGetTopFilteredRootNodesSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetTopFilteredRootNodes", action = "http://tempuri.org/IAttributeServiceNew/GetTopFilteredRootNodes")
    @WebResult(name = "GetTopFilteredRootNodesResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetTopFilteredRootNodes", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetTopFilteredRootNodes")
    @ResponseWrapper(localName = "GetTopFilteredRootNodesResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetTopFilteredRootNodesResponse")
    public ArrayOfNode getTopFilteredRootNodes(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType,
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceNewGetTopFilteredRootNodesSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param masterDataType
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfNode
     * @throws IAttributeServiceNewGetRootNodesWithUsersSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetRootNodesWithUsers", action = "http://tempuri.org/IAttributeServiceNew/GetRootNodesWithUsers")
    @WebResult(name = "GetRootNodesWithUsersResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetRootNodesWithUsers", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetRootNodesWithUsers")
    @ResponseWrapper(localName = "GetRootNodesWithUsersResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetRootNodesWithUsersResponse")
    public ArrayOfNode getRootNodesWithUsers(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType)
        throws IAttributeServiceNewGetRootNodesWithUsersSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param masterDataType
     * @param filter
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfNode
     * @throws IAttributeServiceNewGetFilteredRootNodesWithUsersSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetFilteredRootNodesWithUsers", action = "http://tempuri.org/IAttributeServiceNew/GetFilteredRootNodesWithUsers")
    @WebResult(name = "GetFilteredRootNodesWithUsersResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetFilteredRootNodesWithUsers", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetFilteredRootNodesWithUsers")
    @ResponseWrapper(localName = "GetFilteredRootNodesWithUsersResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetFilteredRootNodesWithUsersResponse")
    public ArrayOfNode getFilteredRootNodesWithUsers(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType,
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceNewGetFilteredRootNodesWithUsersSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param masterDataType
     * @param nodeName
     * @param depth
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfUser
     * @throws IAttributeServiceNewGetUsersInNodeSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUsersInNode", action = "http://tempuri.org/IAttributeServiceNew/GetUsersInNode")
    @WebResult(name = "GetUsersInNodeResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUsersInNode", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUsersInNode")
    @ResponseWrapper(localName = "GetUsersInNodeResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUsersInNodeResponse")
    public ArrayOfUser getUsersInNode(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType,
        @WebParam(name = "nodeName", targetNamespace = "http://tempuri.org/")
        String nodeName,
        @WebParam(name = "depth", targetNamespace = "http://tempuri.org/")
        Integer depth)
        throws IAttributeServiceNewGetUsersInNodeSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param filter
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfUser
     * @throws IAttributeServiceNewGetFilteredUsersSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetFilteredUsers", action = "http://tempuri.org/IAttributeServiceNew/GetFilteredUsers")
    @WebResult(name = "GetFilteredUsersResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetFilteredUsers", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetFilteredUsers")
    @ResponseWrapper(localName = "GetFilteredUsersResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetFilteredUsersResponse")
    public ArrayOfUser getFilteredUsers(
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceNewGetFilteredUsersSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param personIdentifier
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.User
     * @throws IAttributeServiceNewGetUserByPersonIdentifierSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByPersonIdentifier", action = "http://tempuri.org/IAttributeServiceNew/GetUserByPersonIdentifier")
    @WebResult(name = "GetUserByPersonIdentifierResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByPersonIdentifier", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByPersonIdentifier")
    @ResponseWrapper(localName = "GetUserByPersonIdentifierResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByPersonIdentifierResponse")
    public User getUserByPersonIdentifier(
        @WebParam(name = "personIdentifier", targetNamespace = "http://tempuri.org/")
        String personIdentifier)
        throws IAttributeServiceNewGetUserByPersonIdentifierSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param windowsAccountName
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.User
     * @throws IAttributeServiceNewGetUserByWindowsAccountNameSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByWindowsAccountName", action = "http://tempuri.org/IAttributeServiceNew/GetUserByWindowsAccountName")
    @WebResult(name = "GetUserByWindowsAccountNameResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByWindowsAccountName", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByWindowsAccountName")
    @ResponseWrapper(localName = "GetUserByWindowsAccountNameResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByWindowsAccountNameResponse")
    public User getUserByWindowsAccountName(
        @WebParam(name = "windowsAccountName", targetNamespace = "http://tempuri.org/")
        String windowsAccountName)
        throws IAttributeServiceNewGetUserByWindowsAccountNameSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param clientPrincipalName
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.User
     * @throws IAttributeServiceNewGetUserByClientPrincipalNameSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByClientPrincipalName", action = "http://tempuri.org/IAttributeServiceNew/GetUserByClientPrincipalName")
    @WebResult(name = "GetUserByClientPrincipalNameResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByClientPrincipalName", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByClientPrincipalName")
    @ResponseWrapper(localName = "GetUserByClientPrincipalNameResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByClientPrincipalNameResponse")
    public User getUserByClientPrincipalName(
        @WebParam(name = "clientPrincipalName", targetNamespace = "http://tempuri.org/")
        String clientPrincipalName)
        throws IAttributeServiceNewGetUserByClientPrincipalNameSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param identity2
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.User
     * @throws IAttributeServiceNewGetUserByIdentity2SoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByIdentity2", action = "http://tempuri.org/IAttributeServiceNew/GetUserByIdentity2")
    @WebResult(name = "GetUserByIdentity2Result", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByIdentity2", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByIdentity2")
    @ResponseWrapper(localName = "GetUserByIdentity2Response", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByIdentity2Response")
    public User getUserByIdentity2(
        @WebParam(name = "identity2", targetNamespace = "http://tempuri.org/")
        String identity2)
        throws IAttributeServiceNewGetUserByIdentity2SoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param identity2
     * @param masterDataType
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.User
     * @throws IAttributeServiceNewGetUserByRelationshipSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByRelationship", action = "http://tempuri.org/IAttributeServiceNew/GetUserByRelationship")
    @WebResult(name = "GetUserByRelationshipResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByRelationship", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByRelationship")
    @ResponseWrapper(localName = "GetUserByRelationshipResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByRelationshipResponse")
    public User getUserByRelationship(
        @WebParam(name = "identity2", targetNamespace = "http://tempuri.org/")
        String identity2,
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType)
        throws IAttributeServiceNewGetUserByRelationshipSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param identity2
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfDocumentTypePermission
     * @throws IAttributeServiceNewGetUserDocumentTypePermissionsSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserDocumentTypePermissions", action = "http://tempuri.org/IAttributeServiceNew/GetUserDocumentTypePermissions")
    @WebResult(name = "GetUserDocumentTypePermissionsResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserDocumentTypePermissions", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserDocumentTypePermissions")
    @ResponseWrapper(localName = "GetUserDocumentTypePermissionsResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserDocumentTypePermissionsResponse")
    public ArrayOfDocumentTypePermission getUserDocumentTypePermissions(
        @WebParam(name = "identity2", targetNamespace = "http://tempuri.org/")
        String identity2)
        throws IAttributeServiceNewGetUserDocumentTypePermissionsSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param identity2
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.UserAuthorizationInfo
     * @throws IAttributeServiceNewGetUserAuthorizationInfoSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserAuthorizationInfo", action = "http://tempuri.org/IAttributeServiceNew/GetUserAuthorizationInfo")
    @WebResult(name = "GetUserAuthorizationInfoResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserAuthorizationInfo", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserAuthorizationInfo")
    @ResponseWrapper(localName = "GetUserAuthorizationInfoResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserAuthorizationInfoResponse")
    public UserAuthorizationInfo getUserAuthorizationInfo(
        @WebParam(name = "identity2", targetNamespace = "http://tempuri.org/")
        String identity2)
        throws IAttributeServiceNewGetUserAuthorizationInfoSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param bodPersonId
     * @param accountingEntity
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.User
     * @throws IAttributeServiceNewGetUserByBodPersonIdSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByBodPersonId", action = "http://tempuri.org/IAttributeServiceNew/GetUserByBodPersonId")
    @WebResult(name = "GetUserByBodPersonIdResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByBodPersonId", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByBodPersonId")
    @ResponseWrapper(localName = "GetUserByBodPersonIdResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByBodPersonIdResponse")
    public User getUserByBodPersonId(
        @WebParam(name = "bodPersonId", targetNamespace = "http://tempuri.org/")
        String bodPersonId,
        @WebParam(name = "accountingEntity", targetNamespace = "http://tempuri.org/")
        String accountingEntity)
        throws IAttributeServiceNewGetUserByBodPersonIdSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param identity2
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.User
     * @throws IAttributeServiceNewGetManagerOfUserSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetManagerOfUser", action = "http://tempuri.org/IAttributeServiceNew/GetManagerOfUser")
    @WebResult(name = "GetManagerOfUserResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetManagerOfUser", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetManagerOfUser")
    @ResponseWrapper(localName = "GetManagerOfUserResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetManagerOfUserResponse")
    public User getManagerOfUser(
        @WebParam(name = "identity2", targetNamespace = "http://tempuri.org/")
        String identity2)
        throws IAttributeServiceNewGetManagerOfUserSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param filter
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfContact
     * @throws IAttributeServiceNewGetContactsSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetContacts", action = "http://tempuri.org/IAttributeServiceNew/GetContacts")
    @WebResult(name = "GetContactsResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetContacts", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetContacts")
    @ResponseWrapper(localName = "GetContactsResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetContactsResponse")
    public ArrayOfContact getContacts(
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceNewGetContactsSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param contactId
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.Contact
     * @throws IAttributeServiceNewGetContactByContactIdSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetContactByContactId", action = "http://tempuri.org/IAttributeServiceNew/GetContactByContactId")
    @WebResult(name = "GetContactByContactIdResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetContactByContactId", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetContactByContactId")
    @ResponseWrapper(localName = "GetContactByContactIdResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetContactByContactIdResponse")
    public Contact getContactByContactId(
        @WebParam(name = "contactId", targetNamespace = "http://tempuri.org/")
        String contactId)
        throws IAttributeServiceNewGetContactByContactIdSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param filter
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfContactGroup
     * @throws IAttributeServiceNewGetContactGroupsSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetContactGroups", action = "http://tempuri.org/IAttributeServiceNew/GetContactGroups")
    @WebResult(name = "GetContactGroupsResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetContactGroups", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetContactGroups")
    @ResponseWrapper(localName = "GetContactGroupsResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetContactGroupsResponse")
    public ArrayOfContactGroup getContactGroups(
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceNewGetContactGroupsSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param contactGroupName
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfContact
     * @throws IAttributeServiceNewGetContactsInContactGroupSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetContactsInContactGroup", action = "http://tempuri.org/IAttributeServiceNew/GetContactsInContactGroup")
    @WebResult(name = "GetContactsInContactGroupResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetContactsInContactGroup", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetContactsInContactGroup")
    @ResponseWrapper(localName = "GetContactsInContactGroupResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetContactsInContactGroupResponse")
    public ArrayOfContact getContactsInContactGroup(
        @WebParam(name = "contactGroupName", targetNamespace = "http://tempuri.org/")
        String contactGroupName)
        throws IAttributeServiceNewGetContactsInContactGroupSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns javax.xml.datatype.XMLGregorianCalendar
     * @throws IAttributeServiceNewGetTenantLastChangedSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetTenantLastChanged", action = "http://tempuri.org/IAttributeServiceNew/GetTenantLastChanged")
    @WebResult(name = "GetTenantLastChangedResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetTenantLastChanged", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetTenantLastChanged")
    @ResponseWrapper(localName = "GetTenantLastChangedResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetTenantLastChangedResponse")
    public XMLGregorianCalendar getTenantLastChanged()
        throws IAttributeServiceNewGetTenantLastChangedSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns java.lang.String
     * @throws IAttributeServiceNewGetVersionSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetVersion", action = "http://tempuri.org/IAttributeServiceNew/GetVersion")
    @WebResult(name = "GetVersionResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetVersion", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetVersion")
    @ResponseWrapper(localName = "GetVersionResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetVersionResponse")
    public String getVersion()
        throws IAttributeServiceNewGetVersionSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1
     * @throws IAttributeServiceNewGetClaimsSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetClaims", action = "http://tempuri.org/IAttributeServiceNew/GetClaims")
    @WebResult(name = "GetClaimsResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetClaims", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetClaims")
    @ResponseWrapper(localName = "GetClaimsResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetClaimsResponse")
    public ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 getClaims()
        throws IAttributeServiceNewGetClaimsSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param example
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.User
     * @throws IAttributeServiceNewGetUserByExampleSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByExample", action = "http://tempuri.org/IAttributeServiceNew/GetUserByExample")
    @WebResult(name = "GetUserByExampleResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByExample", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByExample")
    @ResponseWrapper(localName = "GetUserByExampleResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserByExampleResponse")
    public User getUserByExample(
        @WebParam(name = "example", targetNamespace = "http://tempuri.org/")
        User example)
        throws IAttributeServiceNewGetUserByExampleSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param example
     * @param masterDataType
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfNode
     * @throws IAttributeServiceNewGetNodesContainingUserSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetNodesContainingUser", action = "http://tempuri.org/IAttributeServiceNew/GetNodesContainingUser")
    @WebResult(name = "GetNodesContainingUserResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetNodesContainingUser", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetNodesContainingUser")
    @ResponseWrapper(localName = "GetNodesContainingUserResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetNodesContainingUserResponse")
    public ArrayOfNode getNodesContainingUser(
        @WebParam(name = "example", targetNamespace = "http://tempuri.org/")
        User example,
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType)
        throws IAttributeServiceNewGetNodesContainingUserSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param pattern
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfUser
     * @throws IAttributeServiceNewGetMatchingUsersSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetMatchingUsers", action = "http://tempuri.org/IAttributeServiceNew/GetMatchingUsers")
    @WebResult(name = "GetMatchingUsersResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetMatchingUsers", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetMatchingUsers")
    @ResponseWrapper(localName = "GetMatchingUsersResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetMatchingUsersResponse")
    public ArrayOfUser getMatchingUsers(
        @WebParam(name = "pattern", targetNamespace = "http://tempuri.org/")
        User pattern)
        throws IAttributeServiceNewGetMatchingUsersSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param identity2
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfErpPerson
     * @throws IAttributeServiceNewGetErpPersonIdByIdentity2SoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetErpPersonIdByIdentity2", action = "http://tempuri.org/IAttributeServiceNew/GetErpPersonIdByIdentity2")
    @WebResult(name = "GetErpPersonIdByIdentity2Result", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetErpPersonIdByIdentity2", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetErpPersonIdByIdentity2")
    @ResponseWrapper(localName = "GetErpPersonIdByIdentity2Response", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetErpPersonIdByIdentity2Response")
    public ArrayOfErpPerson getErpPersonIdByIdentity2(
        @WebParam(name = "identity2", targetNamespace = "http://tempuri.org/")
        String identity2)
        throws IAttributeServiceNewGetErpPersonIdByIdentity2SoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param identity2
     * @return
     *     returns java.lang.String
     * @throws IAttributeServiceNewGetPersonProfilePicByIdentity2SoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetPersonProfilePicByIdentity2", action = "http://tempuri.org/IAttributeServiceNew/GetPersonProfilePicByIdentity2")
    @WebResult(name = "GetPersonProfilePicByIdentity2Result", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetPersonProfilePicByIdentity2", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetPersonProfilePicByIdentity2")
    @ResponseWrapper(localName = "GetPersonProfilePicByIdentity2Response", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetPersonProfilePicByIdentity2Response")
    public String getPersonProfilePicByIdentity2(
        @WebParam(name = "identity2", targetNamespace = "http://tempuri.org/")
        String identity2)
        throws IAttributeServiceNewGetPersonProfilePicByIdentity2SoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param identity2
     * @return
     *     returns com.branerix.ifs.ce.attributeservice.ArrayOfUserProperty
     * @throws IAttributeServiceNewGetUserPropertiesByIdentity2SoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserPropertiesByIdentity2", action = "http://tempuri.org/IAttributeServiceNew/GetUserPropertiesByIdentity2")
    @WebResult(name = "GetUserPropertiesByIdentity2Result", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserPropertiesByIdentity2", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserPropertiesByIdentity2")
    @ResponseWrapper(localName = "GetUserPropertiesByIdentity2Response", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.ce.attributeservice.GetUserPropertiesByIdentity2Response")
    public ArrayOfUserProperty getUserPropertiesByIdentity2(
        @WebParam(name = "identity2", targetNamespace = "http://tempuri.org/")
        String identity2)
        throws IAttributeServiceNewGetUserPropertiesByIdentity2SoapExceptionFaultFaultMessage
    ;

}
