package com.branerix.erpln.protocol;

import com.branerix.erpln.jca.BODResponse;

import java.io.OutputStream;
import java.util.Vector;

/**
 * Command interface for one server task. A caller must not use it after close(), and no BDE, BOD
 * or Baandll command can run once isRunning() is false. The int results of the transaction and
 * close calls carry the server's reply value. Implementations may throw
 * UnsupportedOperationException for calls they do not support, as the HTTP handler does for BOD,
 * SQL and transactions.
 */
public interface JcaHandler
{
   /**
    * Dispatches a BDE method on the server.
    *
    * @param a_bdeName name of the Bde
    * @param a_bdeMethod name of the Bde function to call
    * @param a_request field/array values as input.
    * @return Dispatch result 
    * @throws BaanConnectionException
    */
   DispatchBdeResult dispatchBDE(String a_bdeName, String a_bdeMethod, byte[] a_request) throws BaanConnectionException;

   /**
    * Dispatches a Business Object Document.
    */
   BODResponse dispatchBOD(byte[] a_header, byte[] a_request) throws BaanConnectionException;

    /**
    * Executes a bshell command on the server.
    * 
    * @param a_request the bshell command.
    * @param a_errors output parameter to fill up with possible errors
    * @param a_dsMessages outputstream where xml response message containing 4glMessage output is written to (ignored when null)
    * @return bshell output.
    * @throws BaanConnectionException
    */
   byte[] executeBaanDll(byte[] a_request, Vector<String> a_errors, OutputStream a_dsMessages) throws BaanConnectionException;

   /**
    * Executes an SQL query on the server.
    * 
    * @param a_request the SQL statement(s) to be run
    * @param a_errors output parameter to fill up with possible errors
    * @return SQL result records
    * @throws BaanConnectionException
    */
   byte[] executeSQLQuery(byte[] a_request, Vector<String> a_errors) throws BaanConnectionException;

   /**
    * Start a local transaction, meaning that all DispatchBde request after
    * this will be part of the local transaction.
    * 
    * @throws BaanConnectionException
    */
   int startLocalTransaction() throws BaanConnectionException;
   
   /**
    * Aborts a local transaction. All changes are to be removed.
    * 
    * @throws BaanConnectionException
    */
   int abortLocalTransaction() throws BaanConnectionException;

   /**
    * Commits a local transaction.
    * 
    * @throws BaanConnectionException
    */
   int commitLocalTransaction() throws BaanConnectionException;
   
   
   /**
    * Terminates the task on the server. No BdeManager object may be used afterwards. 
    * @throws BaanConnectionException
    */
   int close() throws BaanConnectionException;
   
   /**
    * Checks if the task on the server is still running. No BDE, BOD and Baandll commands
    * can run anymore when isRunning() returns <code>false</code>.
    * 
    * @return true Running
    */
   boolean isRunning();

   /**
    * Wait before interrupting a (reply) request.
    * Requests might get stuck (i.e no reply coming back). This can be
    * interrupted by a timeout when no reply is received after a given time.
    * 
    * @param a_timeout the timeout in seconds (0: no timeout)
    */
   void setReplyTimeout(int a_timeout);
}
