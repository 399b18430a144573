package com.branerix.gwtui.server.rpc;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.ln.ExceptionMapper;
import com.branerix.gwtui.server.util.HttpUtil;
import com.branerix.gwtui.shared.MessageException;
import com.branerix.gwtui.shared.ServerRPCException;

import java.util.Date;

import javax.resource.ResourceException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * An abstract base base service for services implemented by the server. 
 *
 */
public abstract class BaseService extends RemoteServiceServlet
{
	private static final Logger LOG = ESAPI.getLogger(BaseService.class); 
	private static final String THROW = "Throwing HttpSessionException: ";
	private static final String SESSION_NOT_FOUND = "HTTP session not found";
	private static final String SESSION_OBJ_MISSING = "Session object missing";
    /**
     * Returns HTTP session, throws exception if it's not found because all
     * session depending classes expects it to exist in the within context of the
     * method where it is used.
     * @throws HttpSessionException Throwed when no session exists.
     * @return The HTTP session.
     */
    private HttpSession getHttpSession()
    {
        HttpServletRequest request = this.getThreadLocalRequest();
        // getSession(false) never creates a session, so a request without one fails here instead
        // of starting an empty one.
        HttpSession session = request.getSession(false);
        if (session == null)
        {
			LOG.error(Logger.EVENT_FAILURE, THROW + SESSION_NOT_FOUND);
            throw new HttpSessionException(SESSION_NOT_FOUND);
        }
        return session;
    }
    
    /**
     * Returns the session state.
     * @return The session state.
     * @throws HttpSessionException Throwed when no session exists.
     */
    protected SessionState getSessionState()
    {
        HttpSession session = getHttpSession();
        if (SessionState.hasSessionState(session))
        {
            return SessionState.getSessionState(session);
        }
        
        // A session that has no state is invalidated so the client cannot keep using it.
        session.invalidate(); // Invalidate the session if it does not have anything in it.
        
		LOG.error(Logger.EVENT_FAILURE, THROW + SESSION_OBJ_MISSING);
        throw new HttpSessionException(SESSION_OBJ_MISSING);
    }
    
    /**
     * Retrieves the application state for the given application ID
     * and sets it as the thread local application state.
     * @param a_applicationId The application ID.
     * @return The application state.
     */
    protected ApplicationState getApplicationState(String a_applicationId)
    {
        SessionState sessionState = getSessionState();
        ApplicationState applicationState = sessionState.getApplicationState(a_applicationId);
        // This is set even when the lookup gives null. Callers must clear it again in a finally
        // block.
        ApplicationState.setThreadLocalApplicationState(applicationState);
        return applicationState;
    }
    
    @Override
    public String processCall(String payload) throws SerializationException
    {
    	// Add HTTP headers that prevents caching of RPC calls in the browser.
    	HttpUtil.setCacheHeaders(getThreadLocalResponse());
        return super.processCall(payload);
    }
    
    /**
     * Handles RPC exceptions i.e makes sure no exception is propagated to the
     * client except of ServerRPCException exceptions.
     * @param a_application 
     * @param a_exception
     * @throws ServerRPCException
     */
    protected void handleRpcException(ApplicationState a_application, Exception a_exception) throws ServerRPCException
    {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "handleRpcException", a_exception);
        
        ServerRPCException rpcException;
        // A BaanDLLCallException caused by a ResourceException ends up with the same mapping as
        // the ResourceException itself. MessageException text reaches the client unchanged and
        // without a stack trace. Everything else gets a generic message.
        if (a_exception instanceof ResourceException)
        {
            rpcException = handleResourceException((ResourceException)a_exception);
        }
        else if(a_exception instanceof BaanDLLCallException)
        {
            rpcException = handleBaanDLLCallException((BaanDLLCallException)a_exception);
        }
        else if(a_exception instanceof MessageException)
        {
            rpcException = new ServerRPCException();
            rpcException.setMessage(a_exception.getMessage());
            rpcException.setStacktrace(null);
        }
        else
        {
            rpcException = new ServerRPCException();
            rpcException.setMessage("An internal error occurred");
        
        }
        // A session timeout is only logged at info level and is never masked, so the client keeps
        // the SESSION_TIMEOUT reason.
        if (rpcException.getReason() == ServerRPCException.Reason.SESSION_TIMEOUT)
        {
        	LOG.info(Logger.EVENT_SUCCESS, "handleRpcException: backend session timeout detected");
        }
        else
        {
			boolean mtCloud = ContextListener.getConfigManager(getServletContext()).isCloudEnabled();
			// In cloud mode every other non-message exception is replaced by a new exception with
			// no reason, info or stack trace. The millisecond timestamp ID in the message is the
			// only link to the logged error.
			if( mtCloud && !(a_exception instanceof MessageException) )
			{
				// Create a temporary error ID since the stack trace shall not be show on the client side. 
				long errorId = (new Date()).getTime();
				LOG.error(Logger.EVENT_FAILURE, "handleRpcException: error ID " + errorId + ", throwing RPC exception", a_exception);
				rpcException = new ServerRPCException();
				rpcException.setMessage(String.format("Internal error. Details are written in the log file, see the entry with error ID %d", errorId));
				// Don't set info or stack trace.
				rpcException.setStacktrace(null);
				throw rpcException;
			}			
        	LOG.error(Logger.EVENT_FAILURE, "handleRpcException: throwing RPC exception", a_exception);
        }
		// produce exception info that shall be displayed on the client side, if any
		StringBuffer info = new StringBuffer();
		Throwable th = a_exception;
		// Collects the messages of the whole cause chain, one per line, and skips null messages;
		// e.g. "A" caused by "B" gives "A\nB". The loop stops at a null cause or at an exception
		// that is its own cause.
		while( th != null )
		{
			if( th.getMessage() != null )
			{
				if( info.length() > 0 )
				{
					info.append('\n');
				}
				info.append(th.getMessage());
			}
    		th = (th != th.getCause()) ? th.getCause() : null;
		}
        String stackTrace = ExceptionUtils.getStackTrace(a_exception);
        // We shall not set exception info that can be displayed on the client if
        // this is a Message exception.
        if(!(a_exception instanceof MessageException))
        {
            rpcException.setInfo(info.toString());
            rpcException.setStacktrace(stackTrace);
        }
        
        // Every path through this method ends in a throw, so callers never get control back
        // normally.
        throw rpcException;
    }

    private ServerRPCException handleBaanDLLCallException(BaanDLLCallException a_exception)
    {
        Throwable cause = a_exception.getCause();
        
        if (cause != null && cause instanceof ResourceException)
        {
            return handleResourceException((ResourceException)cause);
        }
        
        ServerRPCException rpcException = new ServerRPCException();
        rpcException.setMessage("Error during execution of backend DLL");
        return rpcException;
    }
    /**
     * Creates a ServerRPCException from an ResourceException.
     * @param a_exception The ResourceException.
     * @return ServerRPCException
     */
    private ServerRPCException handleResourceException(
            ResourceException a_exception) 
    {
        ServerRPCException rpcException = new ServerRPCException();
        Throwable cause = a_exception.getCause();
        // Without a BaanConnectionException cause, the result has no message and no reason set
        // here.
        if (cause != null && cause instanceof BaanConnectionException)
        {
            BaanConnectionException conException = (BaanConnectionException)cause;
            int code = conException.getReason();
            switch (code)
            {                                
                // Codes 5 and 6 both map to a lost connection and code 8 to a session timeout. Any
                // other code takes its message from ExceptionMapper.
                case 5:
                case 6:
                rpcException.setMessage("Backend connection broken");
                rpcException.setReason(ServerRPCException.Reason.LOST_CONNECTION);
                break;
                
                case 8: // Session timeout
                rpcException.setMessage("Connection broken due to session timeout");
                rpcException.setReason(ServerRPCException.Reason.SESSION_TIMEOUT);
                break;
                
                default:
                    rpcException.setMessage(ExceptionMapper.getMessage(code));
                break;
            }
        }
        return rpcException;
        
    }
}
