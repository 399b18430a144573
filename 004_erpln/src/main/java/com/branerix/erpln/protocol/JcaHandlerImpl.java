/*
 * Runs request/reply commands against a server-side BDE manager through a message server and a
 * BdeConnector. Each public command first takes the request token, then, inside
 * synchronized(this), sends one message and blocks in waitForReply until a receive method or
 * signalException notifies it. Replies come in through dispatchReplyMessage, which reads the frame
 * indicator, return value and response attributes and calls the matching receive method. That
 * method stores the result in a field and sets m_replyReceived, and the waiting command copies the
 * field out before releasing the token. Errors, timeouts and a close seen while waiting all
 * surface as BaanConnectionException with a numeric code.
 */
package com.branerix.erpln.protocol;

import com.branerix.erpln.jca.BODResponse;
import com.branerix.erpln.util.StringUtils;
import com.branerix.erpln.util.XmlUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class JcaHandlerImpl implements JcaHandler
{
   private MessageServer m_msgServer;
   private BdeConnector m_bdeConnector;
   /**
    * Identifies this manager on the server side; it is passed with every send and returned by
    * getBdeManId.
    */
   private int m_bdeManId;
   
   /**
    * Set either by signalException or by a timeout in waitForReply. A non-null value ends the wait
    * loop and is then mapped by throwBaanException.
    */
   private Exception m_exception;
   /**
    * Result slots written by the receive methods and read by the command that is currently
    * waiting; only one command waits at a time because of the token and the monitor.
    */
   private int m_returnValue;
   private DispatchBdeResult m_BDEResult;
   private BODResponse m_BODResult;
   
   /**
    * Reset to false before each wait and set true by every receive method; the wait loop re-checks
    * it, so a wake-up without a reply keeps waiting.
    */
   private boolean m_replyReceived;
   /**
    * Becomes true only in receiveBdeCloseReply. From then on isRunning returns false and every
    * waitForReply throws with code 6.
    */
   private boolean m_closed;
   private byte[] m_result;
   /**
    * Held by a command from before its send until after its result is copied; close refuses to run
    * while it reports busy.
    */
   private RequestToken m_token;
   
   // Timeout for close command
   private static final int DISCONNECT_TIMEOUT = 40000; // 40 seconds

   // Timeout for various commands
   // 0 = will keep waiting forever
   private int m_replyTimeout = 0;

   private static final Logger LOG = ESAPI.getLogger(JcaHandlerImpl.class);

   JcaHandlerImpl(MessageServer a_msgServer, BdeConnector a_bdeConnector, int a_bdeManId)
   {
      LOG.debug(Logger.EVENT_UNSPECIFIED, "Construct JcaHandlerImpl");
      m_msgServer = a_msgServer;
      m_bdeConnector = a_bdeConnector;
      m_bdeManId = a_bdeManId;
      m_closed = false;
      m_token = new RequestToken();
   }

   @Override
   public DispatchBdeResult dispatchBDE(String a_bdeName, String a_bdeMethod, byte[] a_request) throws BaanConnectionException
   {
      DispatchBdeResult output = null;
      long start = 0;

      try
      {
         // Taken before entering the monitor and released in finally, so a failure while sending,
         // waiting or logging still frees it for the next caller.
         m_token.getRequestToken();

         synchronized (this)
         {
            if (LOG.isInfoEnabled())
            {
               LOG.info(Logger.EVENT_UNSPECIFIED, "dispatchBDE BdeName='" + a_bdeName + "' Method='" + a_bdeMethod + "'\n" + XmlUtil.getPrettyXml(a_request));
               // start is only set when info logging is on, and the duration below is only
               // computed in that same case.
               start = System.currentTimeMillis();
            }

            m_bdeConnector.sendDispatchBde(m_bdeManId, a_bdeName, a_bdeMethod, a_request);

            // Returns only after receiveBdeDispReply has stored m_BDEResult; otherwise it throws
            // and output is never read.
            waitForReply(false);

            output = m_BDEResult;
            m_BDEResult = null; // for gc

            if (LOG.isInfoEnabled())
            {
               LOG.info(Logger.EVENT_SUCCESS, "BDE return value: '" + Integer.toString(output.getReturnValue()) + "'; duration (ms): " + (System.currentTimeMillis() - start) + "\n" + XmlUtil.getPrettyXml(output.getResponse()));
            }
         }
      }
      finally
      {
         m_token.releaseRequestToken();
      }

      return output;
   }

   @Override
   public BODResponse dispatchBOD(byte[] a_header, byte[] a_request) throws BaanConnectionException
   {
      BODResponse output = null;
      long start = 0;

      try
      {
         m_token.getRequestToken();

         synchronized (this)
         {
            if (LOG.isInfoEnabled())
            {
               LOG.info(Logger.EVENT_UNSPECIFIED, "dispatchBOD()\n-BOD Header- \n" + StringUtils.getString(a_header) + "\n-BOD message- \n" + XmlUtil.getPrettyXml(a_request));
               start = System.currentTimeMillis();
            }

            // Checks the message server's protocol version against 7 before anything is sent.
            m_msgServer.assertProtocolVersion(7);
            m_bdeConnector.sendDispatchBOD(m_bdeManId, a_header, a_request);
            // Woken by receiveBodDispReply, which stores the HTTP status code and the response
            // body.
            waitForReply(false);
            output = m_BODResult;
            m_BODResult = null; // for gc

            if (LOG.isInfoEnabled())
            {
               LOG.info(Logger.EVENT_SUCCESS, "BOD HTTP Status code: '" + Integer.toString(output.getHTTPStatusCode()) + "'; duration (ms): " + (System.currentTimeMillis() - start) + "\n" + StringUtils.getString(output.getResponse()));
            }
         }
      }
      finally
      {
         m_token.releaseRequestToken();
      }

      return output;
   }
   
   @Override
   public byte[] executeBaanDll(byte[] a_request, Vector<String> a_errors, OutputStream a_dsMessages) throws BaanConnectionException
   {
      byte[] result = null;
      long start = 0;
      
      try
      {
         m_token.getRequestToken();
         
         synchronized (this)
         {
            if (LOG.isInfoEnabled())  
            {
               LOG.info(Logger.EVENT_UNSPECIFIED, "executeBaanDll() request:\n" + XmlUtil.getPrettyXml(a_request));
               start = System.currentTimeMillis();
            }
            
            // This command checks against protocol version 3 instead.
            m_msgServer.assertProtocolVersion(3);
            
            // Message collecting is switched on only when a stream was given, and the collected
            // messages are copied into that stream after the reply.
            if(a_dsMessages != null) 
            {
               m_msgServer.setDsMessageCollecting();
            }

            // Reset before sending; the value read afterwards is whatever receiveExecDllReply
            // stored, which is null if the reply carried no response attribute.
            m_result = null;

            m_bdeConnector.sendExecuteDll(m_bdeManId, a_request);
            waitForReply(false);

            result = m_result;

            // Server errors are moved into the caller's vector only after the reply arrives, and
            // only if a vector was passed.
            if (a_errors != null)
            {
               m_msgServer.getAndClearAllErrors(a_errors);
            }

            if (a_dsMessages != null)
            {
               m_msgServer.fillDsMessageOutputStream(a_dsMessages);
            }

            if (LOG.isInfoEnabled())
            {
               LOG.info(Logger.EVENT_SUCCESS, "executeBaanDll() duration (ms): " + (System.currentTimeMillis() - start) + "; response:\n" + XmlUtil.getPrettyXml(m_result));
            }
         }
      }
      finally
      {
         m_token.releaseRequestToken();
      }

      return result;
   }
   
   @Override
   public byte[] executeSQLQuery(byte[] a_request, Vector<String> a_errors) throws BaanConnectionException
   {
      byte[] result = null;
      
      try
      {
         m_token.getRequestToken();
      
         synchronized (this)
         {
            if (LOG.isInfoEnabled())
            {
               LOG.info(Logger.EVENT_UNSPECIFIED, "executeSQLQuery() request: \n\n" + XmlUtil.getPrettyXml(a_request));
            }

            // SQL queries check against protocol version 4.
            m_msgServer.assertProtocolVersion(4);
            m_result = null;
            m_bdeConnector.sendExecuteQuery(m_bdeManId, a_request);
            waitForReply(false);
            result = m_result;

            if (a_errors != null)
            {
               m_msgServer.getAndClearAllErrors(a_errors);
            }

            if (LOG.isInfoEnabled())
            {
               LOG.info(Logger.EVENT_SUCCESS, "executeSQLQuery() response: \n\n" + XmlUtil.getPrettyXml(m_result));
            }
         }
      }
      finally
      {
         m_token.releaseRequestToken();
      }
      
      return result;
   }
   
   @Override
   public int startLocalTransaction() throws BaanConnectionException
   {
      int retVal = -1;

      try
      { 
         m_token.getRequestToken();
         
         synchronized (this)
         {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: startLocalTransaction()");

            // Reset so that retVal holds the value from the reply. Replies to every simple command
            // arrive through receiveBdeSimpleReply, which handles frame indicators 21, 23 and 25.
            m_returnValue = 0;
            m_bdeConnector.sendSimpleCommand(m_bdeManId, 20);
            waitForReply(false);
            retVal = m_returnValue;
            
             LOG.debug(Logger.EVENT_SUCCESS, "Leave: startLocalTransaction()");
         }
      }
      finally
      {
         m_token.releaseRequestToken();
      }
      
      return retVal;
   }
   
   @Override
   public int abortLocalTransaction() throws BaanConnectionException
   {
      int retVal = -1;

      try
      {
         m_token.getRequestToken();
      
         synchronized (this)
         {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: abortLocalTransaction()");
            
            m_returnValue = 0;
            m_bdeConnector.sendSimpleCommand(m_bdeManId, 22);
            waitForReply(false);
            retVal = m_returnValue;
            
            LOG.debug(Logger.EVENT_SUCCESS, "Leave: abortLocalTransaction()");
         }
      }
      finally
      {
         m_token.releaseRequestToken();
      }
      
      return retVal;
   }
   
   @Override
   public int commitLocalTransaction() throws BaanConnectionException
   {
      int retVal = -1;
      
      try
      {
         m_token.getRequestToken();
      
         synchronized (this)
         {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: commitLocalTransaction()");
            
            m_returnValue = 0;
            m_bdeConnector.sendSimpleCommand(m_bdeManId, 24);
            waitForReply(false);
            retVal = m_returnValue;
            
            LOG.debug(Logger.EVENT_SUCCESS, "Leave: commitLocalTransaction()");
         }
      }
      finally
      {
         m_token.releaseRequestToken();
      }
      
      return retVal;
   }
   
   @Override
   public int close() throws BaanConnectionException
   {
      int retVal = -1; // stays -1 when no close command is sent

      // If the handler is no longer running, or a request is pending, no close command is sent and
      // -1 is returned. In the pending case, the waiting request is woken with an exception.
      if (proceedWithClose())
      {
         try
         { 
            m_token.getRequestToken();
            
            synchronized (this)
            {
               LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: close()");

               m_returnValue = 0;
               // The reply goes to receiveBdeCloseReply, which sets m_closed. waitForReply(true)
               // waits up to DISCONNECT_TIMEOUT instead of m_replyTimeout and does not treat that
               // flag as an unexpected close.
               m_bdeConnector.sendSimpleCommand(m_bdeManId, 26);

               // Increase timeout for close command
               waitForReply(true);

               retVal = m_returnValue;
               
               LOG.debug(Logger.EVENT_SUCCESS, "Leave: close()");
            }
         }
         finally
         {
            m_token.releaseRequestToken();
         }
      }
      
      return retVal;
   }
   
   @Override
   public boolean isRunning()
   {
      // False once a close reply has arrived or the message server reports that it has stopped.
      return !m_closed && m_msgServer.isRunning();
   }
   
   @Override
   public void setReplyTimeout(int a_timeout)
   {
      // Seconds are stored as milliseconds for wait(). For example, 30 becomes 30000, while 0 or
      // -5 become 0, which means no limit.
      if (a_timeout > 0)
      {
         // timeout given in seconds
         m_replyTimeout = a_timeout * 1000; 
      }
      else
      {
         m_replyTimeout = 0;
      }
   }

   /**
    * Can take the monitor even while another command is waiting, because wait() releases it. A
    * busy token hands the exception to that waiter through signalException.
    */
   private synchronized boolean proceedWithClose()
   {
      boolean retVal = false;

      if (isRunning())
      {
         if (m_token.isBusy())
         {
            signalException(new BaanConnectionException("Request still pending", 5));
         }
         else
         {
            retVal = true;
         }
      }
      
      return retVal;
   }

   /**
    * Precondition: the caller holds this object's monitor, which wait() requires; every command
    * calls it inside synchronized(this).
    */
   private void waitForReply(boolean a_expectClose) throws BaanConnectionException
   {
      // Wait for reply when connection is already closed?
      if (m_closed)
      {
         // Throws code 6 if a close reply was already received, even though the command has been
         // sent.
         throw new BaanConnectionException("BdeManager Interface already closed", 6);
      }
      
      // Is Bshell connection still running?
      if (!m_msgServer.isRunning())
      {
         // Collected server errors are checked for the session-timeout text first, which turns
         // code 5 into code 8.
         checkForSessionTimeout(getErrorMessage());
         throw new BaanConnectionException("Bshell connection is lost", 5);
      }

      // The monitor is held from here until wait() is entered, so the synchronized receive methods
      // cannot store a reply and notify in between.
      m_exception = null;
      m_replyReceived = false;
      m_msgServer.addWaitingBdeManager(this);

      while (!m_replyReceived && m_exception == null)
      {
         // The deadline is recomputed on every pass, so an early wake-up restarts the full wait.
         // With m_replyTimeout at 0, wait(0) blocks until notified.
         int waitTime = (a_expectClose) ? DISCONNECT_TIMEOUT : m_replyTimeout;
         long timeoutTime = System.currentTimeMillis() + waitTime;
         
         try
         {
            // A notify always will enter the loop again to check the above while condition.
            // Otherwise a timeout should have occured, which needs to be handled...
            wait(waitTime);

            // No notify or exception returned, thus a timeout? (0 means no timeout)
            if (waitTime > 0 && System.currentTimeMillis() >= timeoutTime)
            {
               // For example, DISCONNECT_TIMEOUT of 40000 gives "after 40 s". The IOException
               // created here is mapped to code 5 by throwBaanException.
               String error = "Waiting for reply timed out after " + waitTime/1000 + " s";
               LOG.error(Logger.EVENT_FAILURE, error);
               m_exception = new IOException(error);
            }
         }
         catch (InterruptedException e)
         {
         }
      }

      // Reply received or exception raised
      m_msgServer.removeWaitingBdeManager(this);

      // Deregistration has already happened above, so a failed wait does not leave this manager
      // registered with the message server.
      if (m_exception != null)
      {
         throwBaanException();
      }
      
      // Unexpected close?
      if (!a_expectClose && m_closed)
      {
         // Without a_expectClose, a close reply received while waiting for another command is an
         // error. The server errors are appended to the message and checked for a session timeout
         // first.
         String errorMessage = getErrorMessage();
         checkForSessionTimeout(errorMessage);
         throw new BaanConnectionException("Unexpected close of BDEManager" + errorMessage, 6);
      }
   } // waitForReply()
   
   /**
    * Case-insensitive substring match. Null or non-matching text returns normally, so the caller
    * goes on to throw its own exception.
    */
   private void checkForSessionTimeout(String errorMessage) throws BaanConnectionException {
       
      if (errorMessage != null && errorMessage.toLowerCase().contains("session timeout timer")) {
         throw new BaanConnectionException("Bshell connection is lost (session timeout)", 8);
      }   
   }

   /**
    * Joins the errors from getAndClearAllErrors with a leading newline each. For example, errors A
    * and B give "\nA\nB", and no errors give an empty string.
    */
   private String getErrorMessage()
   {
      Vector<String> errors = new Vector<String>();
      m_msgServer.getAndClearAllErrors(errors);
      StringBuffer sb = new StringBuffer();
      if (!errors.isEmpty())
      {
         Enumeration<String> elements = errors.elements();
         while (elements.hasMoreElements())
         {
            sb.append('\n').append(elements.nextElement());
         }
      }
      
      return sb.toString();
   }
   
   /**
    * Reads attribute types 52, 215 and 353 into local values and removes type 7 without reading
    * it. Each handled attribute is removed from the table, while all others are left in place. The
    * frame indicator then selects the receive method.
    */
   public void dispatchReplyMessage(DsMessage dsMess) throws ThreeGLException
   {
      Hashtable attributes = dsMess.getAttributes();
      int frameIndicator = 0;
      int returnValue = 0;
      byte[] response = null;
      int attributeType;

      Enumeration e = attributes.elements();
      while (e.hasMoreElements())
      {
         DsAttribute attribute = (DsAttribute)e.nextElement();
         attributeType = attribute.getType();
         switch(attributeType)
         {
            case 7:
               break;

            case 52:
               returnValue = attribute.getValueInt();
               break;

            case 215:
               response = attribute.getValueVoid();
               break;

            case 353:
               frameIndicator = attribute.getValueInt();
               break;

            default:
               continue;
         }

         // Remove only the attributes that were handled above.
         // Don't discard other attributes for sure!
         attributes.remove(new Integer(attributeType));
      }


      switch (frameIndicator)
      {
         // Also reached when the message had no type-353 attribute, because frameIndicator starts
         // at 0.
         case 0:
            // no action
            break;

         case 2:
            receiveExecDllReply(response);
            break;

         case 19:
            receiveBdeDispReply(returnValue, response);
            break;

         // All three indicators share one handler, which stores only the return value.
         case 21:
         case 23:
         case 25:
            receiveBdeSimpleReply(returnValue);
            break;

         case 27:
            receiveBdeCloseReply(returnValue);
            break;
            
         // For a BOD reply, the value read as the return value is passed on as the HTTP status
         // code.
         case 29:
            receiveBodDispReply(returnValue, response);
            break;
         
         case 31:
            receiveExecSqlReply(response);
            break;

         default:
            // Any indicator not listed above is rejected, and the attributes already read stay
            // removed.
            throw new ThreeGLException("Not supported value for DsNaction: " + frameIndicator);
      }
   }

   /**
    * Handles the reply to a start, commit or abort transaction command.
    */
   public synchronized void receiveBdeSimpleReply(int a_returnValue)
   {
      m_returnValue = a_returnValue;
      m_replyReceived = true;
      this.notify();
   }

   /**
    * Handles the reply to a close command.
    */
   public synchronized void receiveBdeCloseReply(int a_returnValue)
   {
      m_returnValue = a_returnValue;
      // Setting this flag makes isRunning false and makes later waitForReply calls throw.
      m_closed = true;
      m_replyReceived = true;
      this.notify();
   }

   /**
    * Handles the reply to a BDE dispatch.
    */
   private synchronized void receiveBdeDispReply(int a_returnValue, byte[] a_response)
   {
      m_BDEResult = new DispatchBdeResultImpl(a_returnValue, a_response);
      m_replyReceived = true;
      this.notify();
   }
   
   /**
    * Handles the reply to a BOD dispatch.
    */
   private synchronized void receiveBodDispReply(int a_httpStatusCode, byte[] a_response)
   {
      m_BODResult = new DispatchBODResultImpl(a_httpStatusCode, a_response);
      m_replyReceived = true;
      this.notify();
   }
   
   /**
    * Handles the reply to an execute dll command.
    */
   private synchronized void receiveExecDllReply(byte[] a_response)
   {
      m_result = a_response;
      m_replyReceived = true;
      this.notify();
   }
   
   /**
    * Handles the reply to an SQL query.
    */
   private synchronized void receiveExecSqlReply(byte[] a_response)
   {
      m_result = a_response;
      m_replyReceived = true;
      this.notify();
   }
   
   public int getBdeManId()
   {
      return m_bdeManId;
   }
   
   /**
    * This method wakes up the thread which is waiting for a reply message.
    * The reply message will never arrive and the thread will throw an exception.
    */
   public synchronized void signalException(Exception a_exception)
   {
      LOG.debug(Logger.EVENT_UNSPECIFIED, "signalException");
      // Leaves m_replyReceived unchanged; the waiting loop ends because m_exception is non-null.
      // If no thread is waiting, the next waitForReply resets the field to null.
      m_exception = a_exception;
      this.notify();
   }
   
   /**
    * IOException, which includes reply timeouts, gives code 5; ThreeGLException gives 7; anything
    * else gives 6. The message is always the exception's toString().
    */
   protected void throwBaanException() throws BaanConnectionException
   {
      // Map the signalled exception to the BaanConnectionException thrown to the user
      if (m_exception instanceof IOException)
      {
         throw new BaanConnectionException(m_exception.toString(), 5);
      }
      else if (m_exception instanceof ThreeGLException)
      {
         throw new BaanConnectionException(m_exception.toString(), 7);
      }
      else 
      {
         throw new BaanConnectionException(m_exception.toString(), 6);
      }
   }
}
