/*
 * Declares the outgoing calls to the backend connector: protocol setup and init, opening a BDE for
 * a company, file open, read, write and close by file id, stopping the connector, and publish
 * acknowledgements.
 */
package com.branerix.erpln.protocol;

/**
 * Sends the requests of a MessageServer to the backend's connector object.
 */
public interface Connector
{
   void sendInitProtocol(int a_protocolVersion, ConnectionConfig a_connectData);

   void sendOpenBdeRequest(int iCompany);

   void sendOpenFileRequest(String a_serverFile, int a_mode, boolean a_polling);

   void sendReadRequest(int a_fileId);

   void sendWriteRequest(int a_fileId, boolean a_eof, byte[] a_buffer);

   void sendCloseRequest(int a_fileId);

   void sendStopConnector();

   void sendPubInitAck(int a_consumerVersion, int a_returnValue, byte[] a_metaData);

   void sendPubBdeAck(int a_returnValue);

   void setProtocolVersion(int iVersion);
}
