/*
 * Declares the attribute-lookup contract that a JAX-WS client proxy implements. Each call is
 * marshalled by JAXB into a SOAP request, and the reply is unmarshalled into the returned node,
 * user, contact or claim type. Each method carries its SOAP operation name and action URI, plus
 * its request and response wrapper classes. The runtime uses the wrappers to nest the parameters
 * under one named request element and to read the result from the named result element. The
 * interface holds no state and needs no order of calls. A fault returned by the service reaches
 * the caller as that operation's own checked exception, which holds a SoapException detail.
 */
package com.branerix.ifs.onprem.attributeservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "IAttributeService", targetNamespace = "http://tempuri.org/")
@XmlSeeAlso(value={ObjectFactory.class})
public interface IAttributeService {


    /**
     * Returns an array of nodeTypes
     * 
     * @param selection
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfNodeType
     * @throws IAttributeServiceGetMasterDataTypesSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetMasterDataTypes", action = "http://tempuri.org/IAttributeService/GetMasterDataTypes")
    @WebResult(name = "GetMasterDataTypesResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetMasterDataTypes", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetMasterDataTypes")
    @ResponseWrapper(localName = "GetMasterDataTypesResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetMasterDataTypesResponse")
    public ArrayOfNodeType getMasterDataTypes(
        @WebParam(name = "selection", targetNamespace = "http://tempuri.org/")
        com.branerix.ifs.onprem.attributeservice.SelectionType selection)
        throws IAttributeServiceGetMasterDataTypesSoapExceptionFaultFaultMessage
    ;

    /**
     * returns an array of nodes from specified masterData which
     * do not have a parent
     * 
     * @param masterDataType
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfNode
     * @throws IAttributeServiceGetRootNodesSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetRootNodes", action = "http://tempuri.org/IAttributeService/GetRootNodes")
    @WebResult(name = "GetRootNodesResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetRootNodes", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetRootNodes")
    @ResponseWrapper(localName = "GetRootNodesResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetRootNodesResponse")
    public ArrayOfNode getRootNodes(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType)
        throws IAttributeServiceGetRootNodesSoapExceptionFaultFaultMessage
    ;

    /**
     * returns an array of nodes from specified masterData which
     * do not have a parent, filtered by the specified filter
     * 
     * @param masterDataType
     * @param filter
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfNode
     * @throws IAttributeServiceGetFilteredRootNodesSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetFilteredRootNodes", action = "http://tempuri.org/IAttributeService/GetFilteredRootNodes")
    @WebResult(name = "GetFilteredRootNodesResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetFilteredRootNodes", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetFilteredRootNodes")
    @ResponseWrapper(localName = "GetFilteredRootNodesResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetFilteredRootNodesResponse")
    public ArrayOfNode getFilteredRootNodes(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType,
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceGetFilteredRootNodesSoapExceptionFaultFaultMessage
    ;

    /**
     * returns the top matches among the nodes from specified masterData which
     * do not have a parent, filtered by the specified filter
     * 
     * @param masterDataType
     * @param filter
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfNode
     * @throws IAttributeServiceGetTopFilteredRootNodesSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetTopFilteredRootNodes", action = "http://tempuri.org/IAttributeService/GetTopFilteredRootNodes")
    @WebResult(name = "GetTopFilteredRootNodesResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetTopFilteredRootNodes", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetTopFilteredRootNodes")
    @ResponseWrapper(localName = "GetTopFilteredRootNodesResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetTopFilteredRootNodesResponse")
    public ArrayOfNode getTopFilteredRootNodes(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType,
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceGetTopFilteredRootNodesSoapExceptionFaultFaultMessage
    ;

    /**
     * returns an array of nodes from specified masterData which
     * do not have a parent, including users in each node
     * 
     * @param masterDataType
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfNode
     * @throws IAttributeServiceGetRootNodesWithUsersSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetRootNodesWithUsers", action = "http://tempuri.org/IAttributeService/GetRootNodesWithUsers")
    @WebResult(name = "GetRootNodesWithUsersResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetRootNodesWithUsers", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetRootNodesWithUsers")
    @ResponseWrapper(localName = "GetRootNodesWithUsersResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetRootNodesWithUsersResponse")
    public ArrayOfNode getRootNodesWithUsers(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType)
        throws IAttributeServiceGetRootNodesWithUsersSoapExceptionFaultFaultMessage
    ;

    /**
     * returns an array of nodes from specified masterData which
     * do not have a parent (filtered by the specified filter),
     * including users in each node
     * 
     * @param masterDataType
     * @param filter
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfNode
     * @throws IAttributeServiceGetFilteredRootNodesWithUsersSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetFilteredRootNodesWithUsers", action = "http://tempuri.org/IAttributeService/GetFilteredRootNodesWithUsers")
    @WebResult(name = "GetFilteredRootNodesWithUsersResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetFilteredRootNodesWithUsers", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetFilteredRootNodesWithUsers")
    @ResponseWrapper(localName = "GetFilteredRootNodesWithUsersResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetFilteredRootNodesWithUsersResponse")
    public ArrayOfNode getFilteredRootNodesWithUsers(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType,
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceGetFilteredRootNodesWithUsersSoapExceptionFaultFaultMessage
    ;

    /**
     * returns an array of users who belong to the specified node or
     * its child nodes up to the given depth
     * 
     * @param masterDataType
     * @param nodeName
     * @param depth
     *     node depth
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfUser
     * @throws IAttributeServiceGetUsersInNodeSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUsersInNode", action = "http://tempuri.org/IAttributeService/GetUsersInNode")
    @WebResult(name = "GetUsersInNodeResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUsersInNode", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUsersInNode")
    @ResponseWrapper(localName = "GetUsersInNodeResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUsersInNodeResponse")
    public ArrayOfUser getUsersInNode(
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType,
        @WebParam(name = "nodeName", targetNamespace = "http://tempuri.org/")
        String nodeName,
        @WebParam(name = "depth", targetNamespace = "http://tempuri.org/")
        Integer depth)
        throws IAttributeServiceGetUsersInNodeSoapExceptionFaultFaultMessage
    ;

    /**
     * returns an array of all known users
     * 
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfUser
     * @throws IAttributeServiceGetUsersSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUsers", action = "http://tempuri.org/IAttributeService/GetUsers")
    @WebResult(name = "GetUsersResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUsers", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUsers")
    @ResponseWrapper(localName = "GetUsersResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUsersResponse")
    public ArrayOfUser getUsers()
        throws IAttributeServiceGetUsersSoapExceptionFaultFaultMessage
    ;

    /**
     * returns an array of known users, filtered by the specified filter
     * 
     * @param filter
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfUser
     * @throws IAttributeServiceGetFilteredUsersSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetFilteredUsers", action = "http://tempuri.org/IAttributeService/GetFilteredUsers")
    @WebResult(name = "GetFilteredUsersResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetFilteredUsers", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetFilteredUsers")
    @ResponseWrapper(localName = "GetFilteredUsersResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetFilteredUsersResponse")
    public ArrayOfUser getFilteredUsers(
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceGetFilteredUsersSoapExceptionFaultFaultMessage
    ;

    /**
     * returns the user for the PersonIdentifier
     * 
     * @param personIdentifier
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.User
     * @throws IAttributeServiceGetUserByPersonIdentifierSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByPersonIdentifier", action = "http://tempuri.org/IAttributeService/GetUserByPersonIdentifier")
    @WebResult(name = "GetUserByPersonIdentifierResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByPersonIdentifier", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByPersonIdentifier")
    @ResponseWrapper(localName = "GetUserByPersonIdentifierResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByPersonIdentifierResponse")
    public User getUserByPersonIdentifier(
        @WebParam(name = "personIdentifier", targetNamespace = "http://tempuri.org/")
        String personIdentifier)
        throws IAttributeServiceGetUserByPersonIdentifierSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param windowsAccountName
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.User
     * @throws IAttributeServiceGetUserByWindowsAccountNameSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByWindowsAccountName", action = "http://tempuri.org/IAttributeService/GetUserByWindowsAccountName")
    @WebResult(name = "GetUserByWindowsAccountNameResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByWindowsAccountName", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByWindowsAccountName")
    @ResponseWrapper(localName = "GetUserByWindowsAccountNameResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByWindowsAccountNameResponse")
    public User getUserByWindowsAccountName(
        @WebParam(name = "windowsAccountName", targetNamespace = "http://tempuri.org/")
        String windowsAccountName)
        throws IAttributeServiceGetUserByWindowsAccountNameSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param personId
     * @param masterDataType
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.User
     * @throws IAttributeServiceGetUserByRelationshipSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByRelationship", action = "http://tempuri.org/IAttributeService/GetUserByRelationship")
    @WebResult(name = "GetUserByRelationshipResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByRelationship", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByRelationship")
    @ResponseWrapper(localName = "GetUserByRelationshipResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByRelationshipResponse")
    public User getUserByRelationship(
        @WebParam(name = "personId", targetNamespace = "http://tempuri.org/")
        String personId,
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType)
        throws IAttributeServiceGetUserByRelationshipSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @param personId
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfDocumentTypePermission
     * @throws IAttributeServiceGetUserDocumentTypePermissionsSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserDocumentTypePermissions", action = "http://tempuri.org/IAttributeService/GetUserDocumentTypePermissions")
    @WebResult(name = "GetUserDocumentTypePermissionsResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserDocumentTypePermissions", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserDocumentTypePermissions")
    @ResponseWrapper(localName = "GetUserDocumentTypePermissionsResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserDocumentTypePermissionsResponse")
    public ArrayOfDocumentTypePermission getUserDocumentTypePermissions(
        @WebParam(name = "personId", targetNamespace = "http://tempuri.org/")
        String personId)
        throws IAttributeServiceGetUserDocumentTypePermissionsSoapExceptionFaultFaultMessage
    ;

    /**
     * Looks up a user by BOD personID
     * 
     * @param bodPersonId
     * @param accountingEntity
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.User
     * @throws IAttributeServiceGetUserByBodPersonIdSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByBodPersonId", action = "http://tempuri.org/IAttributeService/GetUserByBodPersonId")
    @WebResult(name = "GetUserByBodPersonIdResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByBodPersonId", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByBodPersonId")
    @ResponseWrapper(localName = "GetUserByBodPersonIdResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByBodPersonIdResponse")
    public User getUserByBodPersonId(
        @WebParam(name = "bodPersonId", targetNamespace = "http://tempuri.org/")
        String bodPersonId,
        @WebParam(name = "accountingEntity", targetNamespace = "http://tempuri.org/")
        String accountingEntity)
        throws IAttributeServiceGetUserByBodPersonIdSoapExceptionFaultFaultMessage
    ;

    /**
     * returns the manager for user
     * 
     * @param personId
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.User
     * @throws IAttributeServiceGetManagerOfUserSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetManagerOfUser", action = "http://tempuri.org/IAttributeService/GetManagerOfUser")
    @WebResult(name = "GetManagerOfUserResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetManagerOfUser", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetManagerOfUser")
    @ResponseWrapper(localName = "GetManagerOfUserResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetManagerOfUserResponse")
    public User getManagerOfUser(
        @WebParam(name = "personId", targetNamespace = "http://tempuri.org/")
        String personId)
        throws IAttributeServiceGetManagerOfUserSoapExceptionFaultFaultMessage
    ;

    /**
     * returns the contacts matching the specified filter
     * 
     * @param filter
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfContact
     * @throws IAttributeServiceGetContactsSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetContacts", action = "http://tempuri.org/IAttributeService/GetContacts")
    @WebResult(name = "GetContactsResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetContacts", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetContacts")
    @ResponseWrapper(localName = "GetContactsResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetContactsResponse")
    public ArrayOfContact getContacts(
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceGetContactsSoapExceptionFaultFaultMessage
    ;

    /**
     * This method will return a contact by contactId
     * 
     * @param contactId
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.Contact
     * @throws IAttributeServiceGetContactByContactIdSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetContactByContactId", action = "http://tempuri.org/IAttributeService/GetContactByContactId")
    @WebResult(name = "GetContactByContactIdResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetContactByContactId", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetContactByContactId")
    @ResponseWrapper(localName = "GetContactByContactIdResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetContactByContactIdResponse")
    public Contact getContactByContactId(
        @WebParam(name = "contactId", targetNamespace = "http://tempuri.org/")
        String contactId)
        throws IAttributeServiceGetContactByContactIdSoapExceptionFaultFaultMessage
    ;

    /**
     * returns the contact groups matching the specified filter
     * 
     * @param filter
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfContactGroup
     * @throws IAttributeServiceGetContactGroupsSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetContactGroups", action = "http://tempuri.org/IAttributeService/GetContactGroups")
    @WebResult(name = "GetContactGroupsResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetContactGroups", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetContactGroups")
    @ResponseWrapper(localName = "GetContactGroupsResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetContactGroupsResponse")
    public ArrayOfContactGroup getContactGroups(
        @WebParam(name = "filter", targetNamespace = "http://tempuri.org/")
        String filter)
        throws IAttributeServiceGetContactGroupsSoapExceptionFaultFaultMessage
    ;

    /**
     * returns the contacts in the specified contact group
     * 
     * @param contactGroupName
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfContact
     * @throws IAttributeServiceGetContactsInContactGroupSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetContactsInContactGroup", action = "http://tempuri.org/IAttributeService/GetContactsInContactGroup")
    @WebResult(name = "GetContactsInContactGroupResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetContactsInContactGroup", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetContactsInContactGroup")
    @ResponseWrapper(localName = "GetContactsInContactGroupResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetContactsInContactGroupResponse")
    public ArrayOfContact getContactsInContactGroup(
        @WebParam(name = "contactGroupName", targetNamespace = "http://tempuri.org/")
        String contactGroupName)
        throws IAttributeServiceGetContactsInContactGroupSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns javax.xml.datatype.XMLGregorianCalendar
     * @throws IAttributeServiceGetTenantLastChangedSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetTenantLastChanged", action = "http://tempuri.org/IAttributeService/GetTenantLastChanged")
    @WebResult(name = "GetTenantLastChangedResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetTenantLastChanged", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetTenantLastChanged")
    @ResponseWrapper(localName = "GetTenantLastChangedResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetTenantLastChangedResponse")
    public XMLGregorianCalendar getTenantLastChanged()
        throws IAttributeServiceGetTenantLastChangedSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns java.lang.String
     * @throws IAttributeServiceGetVersionSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetVersion", action = "http://tempuri.org/IAttributeService/GetVersion")
    @WebResult(name = "GetVersionResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetVersion", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetVersion")
    @ResponseWrapper(localName = "GetVersionResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetVersionResponse")
    public String getVersion()
        throws IAttributeServiceGetVersionSoapExceptionFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1
     * @throws IAttributeServiceGetClaimsSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetClaims", action = "http://tempuri.org/IAttributeService/GetClaims")
    @WebResult(name = "GetClaimsResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetClaims", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetClaims")
    @ResponseWrapper(localName = "GetClaimsResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetClaimsResponse")
    public ArrayOfKeyValuePairOfstringArrayOfstringty7Ep6D1 getClaims()
        throws IAttributeServiceGetClaimsSoapExceptionFaultFaultMessage
    ;

    /**
     * returns the known user matching the given example user
     * 
     * @param example
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.User
     * @throws IAttributeServiceGetUserByExampleSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetUserByExample", action = "http://tempuri.org/IAttributeService/GetUserByExample")
    @WebResult(name = "GetUserByExampleResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetUserByExample", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByExample")
    @ResponseWrapper(localName = "GetUserByExampleResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetUserByExampleResponse")
    public User getUserByExample(
        @WebParam(name = "example", targetNamespace = "http://tempuri.org/")
        User example)
        throws IAttributeServiceGetUserByExampleSoapExceptionFaultFaultMessage
    ;

    /**
     * return nodes for a given master data type which contain users who match an example user
     * 
     * @param example
     * @param masterDataType
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfNode
     * @throws IAttributeServiceGetNodesContainingUserSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetNodesContainingUser", action = "http://tempuri.org/IAttributeService/GetNodesContainingUser")
    @WebResult(name = "GetNodesContainingUserResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetNodesContainingUser", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetNodesContainingUser")
    @ResponseWrapper(localName = "GetNodesContainingUserResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetNodesContainingUserResponse")
    public ArrayOfNode getNodesContainingUser(
        @WebParam(name = "example", targetNamespace = "http://tempuri.org/")
        User example,
        @WebParam(name = "masterDataType", targetNamespace = "http://tempuri.org/")
        String masterDataType)
        throws IAttributeServiceGetNodesContainingUserSoapExceptionFaultFaultMessage
    ;

    /**
     * returns array of users matching the given pattern user
     * 
     * @param pattern
     * @return
     *     returns com.branerix.ifs.onprem.attributeservice.ArrayOfUser
     * @throws IAttributeServiceGetMatchingUsersSoapExceptionFaultFaultMessage
     */
    @WebMethod(operationName = "GetMatchingUsers", action = "http://tempuri.org/IAttributeService/GetMatchingUsers")
    @WebResult(name = "GetMatchingUsersResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "GetMatchingUsers", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetMatchingUsers")
    @ResponseWrapper(localName = "GetMatchingUsersResponse", targetNamespace = "http://tempuri.org/", className = "com.branerix.ifs.onprem.attributeservice.GetMatchingUsersResponse")
    public ArrayOfUser getMatchingUsers(
        @WebParam(name = "pattern", targetNamespace = "http://tempuri.org/")
        User pattern)
        throws IAttributeServiceGetMatchingUsersSoapExceptionFaultFaultMessage
    ;

}
