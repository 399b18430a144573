package com.branerix.erpln.protocol;

/**
 * Sends the requests of a JcaHandler to the backend's BDE manager.
 */
public interface BdeConnector
{
   void sendDispatchBde(int a_bdeId, String a_bdeName, String a_bdeMethod, byte[] a_request);

   void sendDispatchBOD(int a_bdeId, byte[] a_header, byte[] a_request);

   void sendExecuteDll(int a_bdeId, byte[] a_request);

   void sendExecuteQuery(int a_bdeId, byte[] a_request);

   /**
    * Sends a command without data (transaction start/abort/commit, close).
    */
   void sendSimpleCommand(int a_bdeId, int a_indicator);
}
