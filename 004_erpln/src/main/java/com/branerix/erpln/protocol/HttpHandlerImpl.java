/*
 * Adapts the JcaHandler interface to an HttpClient by tagging each forwarded call with a fixed
 * connection id. BDE dispatch, bshell execution and close are passed to the client together with
 * that id. BOD dispatch, SQL queries and the three local-transaction calls throw
 * UnsupportedOperationException instead. The handler keeps no state of its own beyond the client
 * and the id, so isRunning always answers true and the reply timeout has no effect.
 */
package com.branerix.erpln.protocol;

import com.branerix.erpln.jca.BODResponse;

import java.io.OutputStream;
import java.util.Vector;

public class HttpHandlerImpl implements JcaHandler
{
   private final HttpClient m_httpClient;
   /**
    * Passed as the first argument of every call forwarded to the client, including close.
    */
   private final String m_conid;

   public HttpHandlerImpl(HttpClient httpClient, String conid)
   {
      m_httpClient = httpClient;
      m_conid = conid;
   }
    
   public String getConid()
   {
      return m_conid;
   }
  
   @Override
   public DispatchBdeResult dispatchBDE(String a_bdeName, String a_bdeMethod, byte[] a_request) throws BaanConnectionException
   {
      return m_httpClient.dispatchBDE(m_conid, a_bdeName, a_bdeMethod, a_request);
   }

   @Override
   public BODResponse dispatchBOD(byte[] a_header, byte[] a_request) throws BaanConnectionException
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public byte[] executeBaanDll(byte[] a_request, Vector<String> a_errors, OutputStream a_dsMessages) throws BaanConnectionException
   {
      // Only the request and the error vector are handed to the client; nothing is written to
      // a_dsMessages.
      return m_httpClient.executeBaanDll(m_conid, a_request, a_errors); 
   }

   @Override
   public byte[] executeSQLQuery(byte[] a_request, Vector<String> a_errors) throws BaanConnectionException
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public int startLocalTransaction() throws BaanConnectionException
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public int abortLocalTransaction() throws BaanConnectionException
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public int commitLocalTransaction() throws BaanConnectionException
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public int close() throws BaanConnectionException
   {
      // Returns 0 whenever the client call completes without throwing.
      m_httpClient.close(getConid());
      return 0;
   }

   @Override
   public boolean isRunning()
   {
      return true;
   }

   @Override
   public void setReplyTimeout(int timeout)
   {
      // do nothing
   }
}
