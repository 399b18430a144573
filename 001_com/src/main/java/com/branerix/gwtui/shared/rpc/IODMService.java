package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.odm.Attachment;
import com.branerix.gwtui.shared.odm.ODMObjectData;
import com.branerix.gwtui.shared.odm.Tables;

/**
 * Server side ODM methods.
 */
@RemoteServiceRelativePath("odm")
public interface IODMService extends RemoteService {
    
    /**
     * Connect to ODM.  This method just makes sure ODM is connected.
     * @param sessionId The ODM session id.
     * @throws ServerRPCException If the connection to ODM fails.
     */
    void connect(String sessionId) throws ServerRPCException;
    
    /**
     * Gets ODM object data based on the passed in tables.
     * @param sessionId The ODM session id.
     * @param tables The tables to query and which attributes to request.
     * @return The collection of ODM objects and their attribute values.
     * @throws ServerRPCException If the connection to ODM fails or the request fails.
     */
    ODMObjectData getObjectData(String sessionId, Tables tables) throws ServerRPCException;
    
    /**
     * Gets an ODM ident file handle for an attachment.
     * @param sessionId The ODM session id.
     * @param attachment The attachment to download.
     * @return The ODM ident file handle.
     * @throws ServerRPCException If the connection to ODM fails or the request fails.
     */
    int getDownloadFileHandle(String sessionId, Attachment attachment) throws ServerRPCException;
}
