/*
 * Exposes a web service over HTTP in which the "method" query parameter picks the operation. GET
 * connects, shares or drops a connection, pings, or downloads a file; POST runs BDE calls, raw DLL
 * calls or file uploads. Per-client state lives in the HttpSession: a cached enabled flag, and an
 * LNWebServiceState held as the first application state of the SessionState. A CONNECT has to
 * create and authenticate that state before any POST is served; without it, POST answers with a
 * "disconnected" error. Failures come back as JAXB-marshalled XML error documents with status 500
 * unless a handler sets another status.
 */
package com.branerix.gwtui.server.lnwebservice;

import com.branerix.component.shared.Pair;
import com.branerix.erpln.jca.BDEException;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.admin.session.Activation;
import com.branerix.gwtui.server.config.ClientServiceSettings;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.login.ClientLocation;
import com.branerix.gwtui.server.login.authentication.BasicAuthenticator;
import com.branerix.gwtui.server.oauth.Authenticator;
import com.branerix.gwtui.server.oauth.BaseUriUtil;
import com.branerix.gwtui.server.provisioning.ApiStatus;
import com.branerix.gwtui.server.rpc.BackendService;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.resource.ResourceException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.errors.ValidationException;

// lint -esym(1924, *Constructor) Childclass is sharing the constructor from Ancestor
@SuppressWarnings({"serial", "PMD.CallSuperInConstructor"})
public class LNWebServiceServlet extends HttpServlet 
{
    // Request headers: the user agent is stored on the state at connect, and the tenant and
    // identity headers are read only on the OAuth connect path.
    private static final String         HEADER_USER_AGENT       = "User-Agent";
    private static final String         HEADER_TENANT           = "X-Infor-TenantId";
    private static final String HEADER_IDENTITY2      = "X-Infor-Identity2";
    // Session attribute key under which getWebserviceEnabled caches the enabled flag, so the
    // configuration is consulted once per session.
    private static final String WEBSERVICE_ENABLED = "webserviceEnabled";
    // User name given to the OAuth user when the identity header is empty.
    private static final String SERVICE_USER = "svc_ln";

	// Query parameter names, all read through getParameter, which returns "" for blank optional
	// values and decodes non-blank ones once more.
	private static class URLParameters
	{
		public static final String 	METHOD 		= "method";
		public static final String 	ENVIRONMENT = "environment";
		public static final String 	COMPANY 	= "company";
		public static final String 	COMMAND 	= "command";
		public static final String 	BDENAME 	= "bdename";			// mandatory
		public static final String 	BDEMETHOD 	= "bdemethod";			// mandatory
		public static final String 	FILENAME	= "filename";			// mandatory for file download
		public static final String 	CLIENTHOST  = "clientHost";
		public static final String  CLIENTIP    = "clientIp";
		/**
		 * Connection id passed to executeBDE, executeRawDLL and disconnect; it is optional, so
		 * those calls receive "" when it is absent.
		 */
		public static final String  CONID       = "conid";
		/**
		 * Only the exact value "text" switches uploads and downloads to text mode; any other
		 * value, or none, means false.
		 */
		public static final String  MODE        = "mode";
	}
	
	// Body of every error reply, marshalled with root element "error"; JAXB leaves out null
	// properties, while the int reason is always written, as 0 when never set.
	@XmlRootElement(name="error")
	private static class ErrorResponse
	{
	    private Boolean m_disconnected;
	    private String m_message;
        private String m_info;
        private String m_stackTrace;
        /**
         * Set to -1 for IOException failures or to the reason of a nested connection exception
         * (see sendErrorResponse); otherwise stays 0.
         */
        private int m_reason;
        
        /**
         * The response message.
         * @param   a_message  the message
         */
        public void setMessage(String a_message)
        {
            m_message = a_message;
        }
        
        /**
         * The response message.
         * @return the message
         */
        public String getMessage()
        {
            return m_message;
        }
        
        /**
         * Were we disconnected.
         * @param a_disconnected disconnected
         */
        public void setDisconnected(Boolean a_disconnected)
        {
            m_disconnected = a_disconnected;
        }
        
        /**
         * Were we disconnected.
         * @return disconnected
         */
        public Boolean getDisconnected()
        {
            return m_disconnected;
        }
        
        /**
         * Additional error information.
         * @param  a_info the information
         */
        public void setInfo(String a_info)
        {
            m_info = a_info;
        }
        
        /**
         * Additional error information.
         * @return the information
         */
        public String getInfo()
        {
            return m_info;
        }
        
        /**
         * The stacktrace.
         * @param a_stackTrace stack trace
         */
        public void setStacktrace(String a_stackTrace)
        {
            m_stackTrace = a_stackTrace;
        }
        
        /**
         * The stacktrace.
         * @return stack trace
         */
        public String getStacktrace()
        {
            return m_stackTrace;
        }

        public int getReason()
        {
            return m_reason;
        }
        
        public void setReason(int a_reason)
        {
            m_reason = a_reason;
        }
	}

	// Operations selectable by the "method" parameter; UNDEFINED stands for anything that is not a
	// known name.
	private enum Method
	{
		CONNECT, SHARE, DISCONNECT, PING, BDECALL, DLLCALL, FILE_DOWNLOAD, FILE_UPLOAD, UNDEFINED;
		/**
		 * Matching ignores case because the input is upper-cased first, e.g. "file_download" gives
		 * FILE_DOWNLOAD. A null input (NullPointerException) and an unknown name
		 * (IllegalArgumentException) are both caught and give UNDEFINED, which getMethod rejects.
		 */
		public static Method toEnum(String a_str)
		{
			try {
				return Method.valueOf(a_str.toUpperCase()); 
			}
			catch(Exception ex) {
				return Method.UNDEFINED;
			}
		}
	}
	
	// Outcome of a connect attempt: FAILED makes doConnect remove the session's application state,
	// while OK and PENDING (basic-auth challenge sent) leave it in place.
	private enum ConnectResult
	{
	    OK, FAILED, PENDING
	}
	
	private static final Logger LOG 		= ESAPI.getLogger(LNWebServiceServlet.class);
	
	// Realm named in the basic-auth challenge sent by doBasicAuthConnect.
	private static final String REALM = "LNWebService";
	// Response header that carries a BDEException's return value when a BDE call fails but still
	// yields a result body.
	private static final String INFOR_BDEEXCEPTION_HEADER = "X-Infor-BDEException";

	// Built once at class load and passed to the ESAPI file-name validator in doFileDownload as
	// the allowed-extension list.
	private static final List< String > s_allowedExtensions = initAllowedExtensions();
	
	/**
	 * Handling methods CONNECT, SHARE, DISCONNECT, PING and file download
	 */
	@Override
	public void doGet( final HttpServletRequest a_request, final HttpServletResponse a_response ) throws IOException
	{	
		// Headers are logged with credentials and cookies masked, and only when info logging is
		// on.
		if ( LOG.isInfoEnabled() ) 
		{
			logRequest( a_request );
		}
		
		// getWebserviceEnabled calls getSession(), so every GET, including the first CONNECT, gets
		// a session before dispatch.
		if(getWebserviceEnabled(a_request))
        {
		    try
    		{
    			// A missing or unknown method throws IOException here, and the catch below turns
    			// it into a 500 XML reply.
    			Method method = getMethod( a_request );
    			switch ( method ) 
    			{
    				case CONNECT:
    					doConnect(a_request, a_response);
    					break;
    				case SHARE:
                        doShare(a_request, a_response);
                        break;    
    				case DISCONNECT:
                        doDisconnect(a_request, a_response); 
                        break;    
    				case PING:
    					// Only creates the session if missing; nothing is written, so the reply
    					// has an empty body and the default status.
    					a_request.getSession(); // ensure the session exists
    					break;
    				case FILE_DOWNLOAD:
    					// The state comes straight from the session and may be null when no
    					// connect has happened in it.
    					doFileDownload( a_request, a_response, getWebServiceState(a_request) );
    					break;
    				default:
    					throw new IOException("Unexpected method");
    			}
    		}
    		catch ( Exception e ) 
    		{
    			// The exception's own message serves both as the log text and as the client-facing
    			// message.
    			String message = e.getMessage();
    			LOG.error( Logger.EVENT_FAILURE, message, e );
    			sendErrorResponse( a_response, message, e );
    		}
        }
        else
        {
            sendErrorMessageServerDisabled(a_response); 
        }
	}
	
	/**
	 * Handling methods BDECALL, DLLCALL and file upload
	 */
	@Override
	public void doPost( final HttpServletRequest a_request, final HttpServletResponse a_response ) throws IOException
	{
		if ( LOG.isInfoEnabled() ) 
		{
			logRequest( a_request );
		}
		
		if(getWebserviceEnabled(a_request))
        {
		    try
    		{
    			// Looks the state up without creating one; with no state, or one not yet
    			// authenticated, the client gets the disconnected reply instead of a method error.
    			LNWebServiceState webServiceState = getWebServiceState( a_request );
    			if ( webServiceState != null && webServiceState.isAuthenticated() )
    			{
    				// The state is published to the current thread for the duration of the call
    				// and cleared in finally, so a pooled thread never carries it into the next
    				// request.
    				ApplicationState.setThreadLocalApplicationState( webServiceState );
    				try
    				{
    					Method method = getMethod( a_request );
    					switch ( method ) 
    					{
    						case BDECALL:
    							doBdeCall( a_request, a_response, webServiceState );
    							break;
    						case DLLCALL:
    							doDllCall( a_request, a_response, webServiceState );
    							break;
    						case FILE_UPLOAD:
    							doFileUpload( a_request, a_response, webServiceState );
    							break;
    						default:
    							throw new IOException("Unexpected method");
    					}
    				}
    				finally
    				{
    					ApplicationState.setThreadLocalApplicationState( null );
    				}
    			}
    			else
    			{
    				sendDisconnectResponse( a_response );
    			}
    		}
    		catch ( Exception e ) 
    		{
    			// Fixed message; sendErrorResponse replaces it with the exception's own message
    			// for IOException and for nested connection exceptions.
    			String message = "POST request failed";
    			LOG.error( Logger.EVENT_FAILURE, message, e );
    			sendErrorResponse( a_response, message, e );
    		}
        }
        else
        {
            sendErrorMessageServerDisabled(a_response); 
        }
	}
	
	private static List< String > initAllowedExtensions()
	{
		ArrayList< String > extensions = new ArrayList< String >();
		extensions.add( "" );
		extensions.add( "*" );
		return extensions;
	}
	
	/**
	 * Get the state associated with the web service
	 * @param a_request the request from which to obtain session and state
	 * @return the web service state
	 */
	private LNWebServiceState getWebServiceState( HttpServletRequest a_request )
	{
		// Uses getSession(false) so no session is created, and inspects only the first application
		// id; it returns null when there is no session or that state is of another type.
		LNWebServiceState result = null;
		HttpSession session = a_request.getSession( false );
		if ( session != null ) 
		{
			SessionState sessionState = SessionState.getSessionState( session );
			ApplicationState appState = sessionState.getApplicationState( sessionState.getFirstApplicationId() );
			if ( appState instanceof LNWebServiceState ) 
			{
				result = (LNWebServiceState)appState;
			}
		}
		
		return result;
	}

	/**
	 * Handling method CONNECT
	 */
	private void doConnect( final HttpServletRequest a_request, final HttpServletResponse a_response ) throws Exception
	{
	    // Cloud-enabled configurations use OAuth-signed requests, all others use HTTP basic
	    // authentication.
	    WebuiProperties properties = ContextListener.getConfigManager( getServletContext() ).getProperties();

	    // Starting at FAILED means that if either connect path throws, the finally block still
	    // treats the attempt as failed and removes the half-built application state.
	    ConnectResult result = ConnectResult.FAILED;
	    try
        {
    	    if ( properties.isCloudEnabled() )
    	    {
    	        result = doOAuthConnect( a_request, a_response, properties);
    	    }
    	    else
    	    {
    	        result = doBasicAuthConnect( a_request, a_response );
    	    }
        }
        finally
        {
            // Without a session there is no state to remove; PENDING and OK results keep whatever
            // state exists.
            HttpSession session = a_request.getSession( false );
            if ( session != null && result == ConnectResult.FAILED)
            {
                SessionState state = SessionState.getSessionState( session );
                state.removeApplicationState( state.getFirstApplicationId() );
            }
        }
	}

    // Verifies the OAuth signature over the HTTP method, base URI, query string and Authorization
    // header with the configured consumer key and secret, then builds the user from headers and
    // connects.
    private ConnectResult doOAuthConnect( final HttpServletRequest a_request, final HttpServletResponse a_response, WebuiProperties a_configuration ) throws IOException, ResourceException, BaanDLLCallException, ValidationException
    {
        ClientServiceSettings clientService = a_configuration.getClientServiceSettings();
        
        //Validate OAuth request headers.
        Authenticator oauth = Authenticator.getInstance( clientService.getConsumerKey(), clientService.getConsumerSecret() );
        ApiStatus oauthResult = oauth.verify( a_request.getMethod(),  BaseUriUtil.getBaseUri( a_request ), a_request.getQueryString(), HttpUtil.getAuthHeader( a_request ) );
        
        if ( oauthResult.isOk() )
        {
            //Create user.
            String displayName = ClientLocation.getInstance( a_request ).getHostname();
            String identity2 = HttpUtil.getHeader( a_request, HEADER_IDENTITY2 );
            if (identity2.isEmpty()){
            	
            	identity2 = SERVICE_USER;
            }
            User user = new User( identity2, displayName );
            // The tenant comes only from the request header and is stored on the user before
            // connecting.
            String tenant = HttpUtil.getHeader( a_request, HEADER_TENANT );
            user.setTenant( tenant );
            
            //Create WebServiceState.
            SessionState sessionState = SessionState.getSessionState( a_request.getSession() );
            LNWebServiceState applicationState = sessionState.createLNWebServiceState();
            applicationState.setUserAgent( HttpUtil.getHeader( a_request, HEADER_USER_AGENT ));

            //Connect to DLL if not yet connected.
            if ( !applicationState.isConnected() )
            {    
                String environmentName = getParameter( URLParameters.ENVIRONMENT, false, a_request );
                
                Environment environment;
                // With no environment parameter, the first secure environment in the configuration
                // is used; a named environment must both exist and have a secure activation, or
                // the attempt fails with a 500 reply.
                if ( environmentName.isEmpty() )
                {
                    environment = getSecureEnvironment( a_configuration );
                    if ( environment == null )
                    {
                        sendErrorResponse( a_response, "Environment for LN connection not found", null );
                        return ConnectResult.FAILED;
                    }
                }
                else
                {
                    environment = a_configuration.getNamedEnvironment( environmentName );
                    
                    if ( environment == null )
                    {
                        sendErrorResponse( a_response, String.format( "Environment '%s' not found", environmentName ), null );
                        return ConnectResult.FAILED;
                    }
                    if ( !Activation.valueOf( environment.getActivation() ).isSecure() )
                    {
                        sendErrorResponse( a_response, String.format( "Environment '%s' is not secure", environmentName ), null );
                        return ConnectResult.FAILED;
                    }
                }
                
                String company = getParameter( URLParameters.COMPANY, false, a_request );
                String command = getParameter( URLParameters.COMMAND, false, a_request );
                String clientHost = getParameter( URLParameters.CLIENTHOST, false, a_request );
                String clientIp = getParameter( URLParameters.CLIENTIP, false, a_request );
                
                // The identity here comes from the verified OAuth request and its headers, so
                // connect is called without the credential check that the basic-auth path
                // performs.
                applicationState.connect( user, environment, command, company, clientHost, clientIp );
            }
            
            // The ConnectResponse from initConnection is sent as XML both for a fresh connection
            // and for an existing one.
            ConnectResponse content = applicationState.initConnection();
            sendXmlResponse( a_response, content );
            return ConnectResult.OK;
        }
        else
        {
            // A failed verification replies with the status code from ApiStatus and only a
            // message, and the result stays FAILED.
            a_response.setStatus( oauthResult.getErrorCode() );
            ErrorResponse content = new ErrorResponse();
            content.setMessage( oauthResult.getMessage() );
            sendXmlResponse( a_response, content );
        }
        return ConnectResult.FAILED;
    }

    // processAuthHeader yields null when the request carries no usable basic-auth credentials; the
    // client is then challenged and the result is PENDING, so no state is removed.
    private ConnectResult doBasicAuthConnect(final HttpServletRequest a_request, final HttpServletResponse a_response ) throws Exception, ResourceException, BaanDLLCallException, ValidationException
    {
        User user = BasicAuthenticator.processAuthHeader( a_request );
        if( user != null)
        {
            SessionState sessionState = SessionState.getSessionState( a_request.getSession() );
            LNWebServiceState applicationState = sessionState.createLNWebServiceState();
            applicationState.setUserAgent( HttpUtil.getHeader( a_request, HEADER_USER_AGENT ));

            if( !applicationState.isConnected())
            {
                // Unlike the OAuth path, the environment is mandatory here; if it is missing, the
                // IOException reaches doGet as a 500 reply, and doConnect's finally removes the
                // state because the result is still FAILED.
                String environmentName = getParameter( URLParameters.ENVIRONMENT, true, a_request );
                String company = getParameter( URLParameters.COMPANY, false, a_request );
                
                String command = getParameter( URLParameters.COMMAND, false, a_request );
                String clientHost = getParameter( URLParameters.CLIENTHOST, false, a_request );
                String clientIp = getParameter( URLParameters.CLIENTIP, false, a_request );
        
               
                // The environment is resolved through the configuration held by the application
                // state, not the servlet context used by doConnect.
                ConfigManager manager = applicationState.getConfigManager();
                WebuiProperties properties = manager.getProperties();
                Environment environment = properties.getNamedEnvironment( environmentName );

                if(environment == null)
                {
                    sendErrorResponse( a_response, String.format( "Environment '%s' not found", environmentName ), null );
                    return ConnectResult.FAILED;
                }                
                
                // Credentials are checked and the connection opened in one call; false means the
                // check failed, which is answered with 401 and a fixed message.
                boolean connected = applicationState.authenticateAndConnect( user, environment, command, company, clientHost, clientIp );
                if ( !connected )
                {
                    a_response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
                    ErrorResponse content = new ErrorResponse();
                    content.setMessage( "wrong username/password" );
                    sendXmlResponse( a_response, content );
                    return ConnectResult.FAILED;
                }
            }
            ConnectResponse content = applicationState.initConnection();
            sendXmlResponse( a_response, content );
            return ConnectResult.OK;
        }
        else
        {
            // The challenge asks the client to retry with credentials for REALM.
            BasicAuthenticator.sendAuthChallenge( a_response, REALM );
        }
        return ConnectResult.PENDING;
    }
    
    
    // Reuses the state created by an earlier connect and shares its connection for the given
    // company; with no such state the resulting exception is handled by doGet.
    private void doShare(final HttpServletRequest a_request, final HttpServletResponse a_response) throws Exception
    {
    	LNWebServiceState webServiceState = getWebServiceState(a_request);
    	String company = getParameter( URLParameters.COMPANY, false, a_request );
    	ConnectResponse content = webServiceState.shareConnection( company );
    	sendXmlResponse(a_response, content);
    }

    // With no session, nothing is done and the reply is empty; otherwise the connection named by
    // conid is dropped.
    private void doDisconnect(final HttpServletRequest a_request, final HttpServletResponse a_response) throws Exception
    {
        HttpSession session = a_request.getSession( false );
        if ( session != null ) 
        {
            LNWebServiceState webServiceState = getWebServiceState(a_request);
            String conId = getParameter( URLParameters.CONID, false, a_request );
            webServiceState.disconnect(conId);
            //is not connected needs to remove the SessionState
            if( !webServiceState.isConnected())
            {
	            SessionState sessionState = SessionState.getSessionState( session );
	            BackendService.doDisconnect(sessionState.getFirstApplicationId(), "", session);
            }
        }
    }

    /**
	 * Handling method BDECALL
	 */
    private void doBdeCall( final HttpServletRequest a_request, final HttpServletResponse a_response, LNWebServiceState a_webServiceState ) throws Exception
    {   
    	ServletInputStream inputStream = null;
    	ServletOutputStream outputStream = null;
    	
		try {
			String bdeName = getParameter( URLParameters.BDENAME, true, a_request );
			String bdeMethod = getParameter( URLParameters.BDEMETHOD, true, a_request );
			String conId = getParameter( URLParameters.CONID, false, a_request );
			// getContentLength returns -1 when the length is unknown; the body is read, and
			// headers and output written, only for a positive length, so an empty or unsized
			// request gets an empty reply.
			int contentLength = a_request.getContentLength();
			inputStream = a_request.getInputStream();
			if ( contentLength > 0 && inputStream != null ) {
				setXmlResponseHeaders( a_response );
				// The buffer is sized exactly from Content-Length; IOUtils.readFully throws
				// EOFException if the body turns out shorter.
				byte[] xmlRequest = new byte[contentLength];
				IOUtils.readFully( inputStream, xmlRequest );
				byte[] result; 
				try {
					result = a_webServiceState.executeBDE( conId, bdeName, bdeMethod, xmlRequest );
				}
				catch ( BDEException e ) {
					result = e.getResult();
					a_response.setIntHeader( INFOR_BDEEXCEPTION_HEADER, e.getReturnValue() );
				}
				// Content-Length is set from the actual result size, not the request size.
				a_response.setIntHeader( "Content-Length", result.length );
				outputStream = a_response.getOutputStream();
				outputStream.write( result );
				outputStream.flush();
			}
		}
		finally {
			// closeQuietly ignores null streams and close failures, so cleanup works even when the
			// body was never read.
			IOUtils.closeQuietly( inputStream );
			IOUtils.closeQuietly( outputStream );
		}
    }
    
    /**
	 * Handling method DLLCALL
	 */
    private void doDllCall( final HttpServletRequest a_request, final HttpServletResponse a_response, LNWebServiceState a_webServiceState ) throws Exception
    {   
    	// Same flow as doBdeCall, but the bytes go to the raw DLL call untouched and failures are
    	// not translated, so they surface through doPost's catch.
    	ServletInputStream inputStream = null;
    	ServletOutputStream outputStream = null;
    	
		try {
			String conId = getParameter( URLParameters.CONID, false, a_request );
			int contentLength = a_request.getContentLength();
			inputStream = a_request.getInputStream();
			if ( contentLength > 0 && inputStream != null ) {
				setXmlResponseHeaders( a_response );
				byte[] dllRequest = new byte[contentLength];
				IOUtils.readFully( inputStream, dllRequest );
				byte[] result = a_webServiceState.executeRawDLL( conId, dllRequest );
				a_response.setIntHeader( "Content-Length", result.length );
				outputStream = a_response.getOutputStream();
				outputStream.write( result );
				outputStream.flush();
			}
		}
		finally {
			IOUtils.closeQuietly( inputStream );
			IOUtils.closeQuietly( outputStream );
		}
    }
    
    /**
	 * Handling method FILE_DOWNLOAD
	 */
    private void doFileDownload( final HttpServletRequest a_request, final HttpServletResponse a_response,
                                 LNWebServiceState a_webServiceState ) throws Exception
    {   
        // The file name is mandatory and must pass ESAPI's getValidFileName against the
        // allowed-extension list; a rejected name throws ValidationException, which doGet turns
        // into a 500 reply.
        String fileName = getParameter( URLParameters.FILENAME, true, a_request );
        String mode = getParameter( URLParameters.MODE, false, a_request );
        fileName = ESAPI.validator().getValidFileName( "LNWebServiceServlet", fileName, s_allowedExtensions, false );

        ServletOutputStream os = null;
        InputStream is = null;
        try {
            // The GET dispatcher does not publish the state to the thread as doPost does, so it is
            // set here and cleared in finally.
            ApplicationState.setThreadLocalApplicationState( a_webServiceState );
            is = a_webServiceState.openDownloadFile( fileName, "text".equals( mode ) );
            os = a_response.getOutputStream();
            IOUtils.copy( is, os );
        }
        finally {
            IOUtils.closeQuietly( is );
            IOUtils.closeQuietly( os );
            // Logged in finally, so the message also appears when the download failed part way.
            LOG.info( Logger.EVENT_UNSPECIFIED, "file download completed: " + fileName );
            ApplicationState.setThreadLocalApplicationState( null );
        }
    }
    
    /**
	 * Handling method FILE_UPLOAD
	 */
    private void doFileUpload( final HttpServletRequest a_request, final HttpServletResponse a_response,
                               LNWebServiceState a_webServiceState ) throws Exception
    {
        ServletInputStream inputStream = null;
        Writer out = null;
        Pair<OutputStream, String> result = null;
        // The file name is optional for uploads and reaches openUploadFile as "" when absent.
        String fileName = getParameter( URLParameters.FILENAME, false, a_request );
        String mode = getParameter( URLParameters.MODE, false, a_request );
        try {
            inputStream = a_request.getInputStream();
            // The pair holds the stream receiving the request body (left) and the text sent back
            // as the plain-text reply and logged (right).
            result = a_webServiceState.openUploadFile( fileName, "text".equals( mode ) );
            IOUtils.copy( inputStream, result.getLeft() );
            a_response.setContentType( "text/plain; charset=utf-8" );
            out = a_response.getWriter();
            out.append( result.getRight() );
        }
        finally {
            IOUtils.closeQuietly( inputStream ); // lint !e1960
            IOUtils.closeQuietly( out );
            // result stays null when openUploadFile failed, in which case there is nothing to
            // close or log.
            if ( result != null ) {
                IOUtils.closeQuietly( result.getLeft() );
                LOG.info( Logger.EVENT_UNSPECIFIED, "file upload completed:" + result.getRight() );
            }
        }
    }
    
    // Combines the mandatory-parameter check with enum parsing, so both a missing and an unknown
    // method end as IOException.
    private Method getMethod( HttpServletRequest a_request ) throws IOException
    {
    	String methodStr = getParameter( URLParameters.METHOD, true, a_request);
    	Method method = Method.toEnum( methodStr );
    	if ( Method.UNDEFINED == method ) {
    		throw new IOException( "Unknown method parameter" );
    	}
    	return method;
    }    
	
    /**
     * Get a parameter.
     * @param a_parameter parameter
     * @param a_mandatory mandatory
     * @param a_request request
     * @return value
     * @throws IOException IO exception
     */
    private String getParameter( String a_parameter, boolean a_mandatory, HttpServletRequest a_request ) throws IOException
    {
        // Values are decoded again after the container's own decoding; e.g. a raw "a%2520b"
        // arrives as "a%20b" and comes back as "a b", and '+' also becomes a space. Null, empty
        // and whitespace-only values count as absent, and non-blank values are not trimmed.
        String value = a_request.getParameter( a_parameter );
        if ( StringUtils.isBlank( value ) )
        {
            if ( a_mandatory )
            {
                throw new IOException("missing parameter: " + a_parameter );
            }
        	return "";
        }
        else
        {
			return URLDecoder.decode( value, "UTF-8" );
        }
    }
    
    /**
     * Log the http request
     * @param request http request
     */
    private void logRequest(HttpServletRequest request)
    {
    	// Writes the URL with its query string, then cookie names with masked values, then every
    	// header, each as a separate info entry.
    	StringBuffer url = request.getRequestURL();
        url.append( "?" ).append( request.getQueryString() );
        LOG.info( Logger.EVENT_UNSPECIFIED, request.getMethod() + ": " + url );
        
        Cookie[] cookies = request.getCookies();
        if (cookies != null)
        {
            StringBuffer cookiesBuf = new StringBuffer();
            for (Cookie cookie : cookies)
            {
                // cookie values carry session tokens, so only the names are logged
                cookiesBuf.append( cookie.getName() ).append( "=***; " );
            }
            LOG.info( Logger.EVENT_UNSPECIFIED, "Cookies: " + cookiesBuf );
        }
        
    	Enumeration< String > headerNames = request.getHeaderNames();
    	while ( headerNames.hasMoreElements() ) {
    		String name = headerNames.nextElement();
    		// credentials and session tokens are masked
    		String value = "authorization".equalsIgnoreCase( name ) || "cookie".equalsIgnoreCase( name ) ? "***" : request.getHeader( name );
    		LOG.info( Logger.EVENT_UNSPECIFIED, "Header " + name + ": " + value );    		
    	}
    }

    /**
     * Send an error response in form of a xml-document
     * @param a_response response
     * @param a_message error message
     * @param a_throwable exception
     * @throws IOException if the response could not be sent
     */
    private void sendErrorResponse( final HttpServletResponse a_response, String a_message, Throwable a_throwable ) throws IOException
    {
        // Always sets status 500. The info field joins the messages of the whole cause chain with
        // newlines, e.g. an IOException "a" caused by one with "b" gives "a\nb". An IOException
        // sets reason -1 and its own message, and a ResourceException whose cause is a
        // BaanConnectionException takes that cause's reason and message.
        a_response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        
        ErrorResponse content = new ErrorResponse();
        content.setMessage( a_message );
        if ( a_throwable != null ) {
        	// Get info and stack trace of throwable
        	Throwable ex = a_throwable;
            StringBuffer info = new StringBuffer();
            info.append( ex.getMessage() );
            // Stops at the end of the chain or at a cause that refers to itself.
            while ( ( ex.getCause() != null ) && ( ex.getCause() != ex ) ) {
            	ex = ex.getCause();
            	info.append('\n').append( ex.getMessage() );
            }
            String stackTrace =  ExceptionUtils.getStackTrace( a_throwable );
            content.setInfo( info.toString() );
            content.setStacktrace( stackTrace );
            
            if(a_throwable instanceof IOException)
            {
                content.setReason( -1 );
                content.setMessage( a_throwable.getMessage() );
            }
            if(a_throwable instanceof ResourceException && a_throwable.getCause() instanceof BaanConnectionException)
            {
                BaanConnectionException nestedException =  (BaanConnectionException)a_throwable.getCause();
                content.setReason( nestedException.getReason() );  
                content.setMessage( nestedException.getMessage() );
            }
            
        }
        sendXmlResponse( a_response, content );
    }
    
    // Uses status 500 like other errors but sets disconnected to true, letting clients tell a
    // missing or unauthenticated session from other failures.
    private void sendDisconnectResponse( final HttpServletResponse a_response ) throws IOException
    {
        a_response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        
        ErrorResponse content = new ErrorResponse();
        content.setMessage( "disconnected" );
        content.setDisconnected( Boolean.TRUE );
        sendXmlResponse( a_response, content );
    }
    

	/**
	 * Write content as xml into the response.
	 * @param a_response http response
	 * @param a_content content
	 * @throws IOException in case writing to the response fails
	 */
	private <T> void sendXmlResponse( final HttpServletResponse a_response, T a_content ) throws IOException
	{
		// Content type and cache headers are set before the output stream is obtained. A JAXB
		// context is built per call from the runtime class of the content, JAXBException is
		// rethrown as IOException, and the stream is closed afterwards so nothing more can be
		// written.
		ServletOutputStream out = null;
		setXmlResponseHeaders( a_response );
		@SuppressWarnings("unchecked")
		Class< T > classType = (Class<T>)a_content.getClass();
		try {
			out = a_response.getOutputStream();
			JAXBContext jaxbContext = JAXBContext.newInstance( classType );
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.marshal( a_content, out );
			out.flush();
		}
		catch (JAXBException e) {
			throw new IOException( "XML serialization failed", e );
		}
		finally {
			IOUtils.closeQuietly( out );
		}
	}

	/**
	 * Set the Content-Type and caching headers on the response
	 * @param a_response response
	 */
	private static void setXmlResponseHeaders( final HttpServletResponse a_response )
	{
		// Shared by the XML replies and the BDE/DLL byte replies, which are therefore also
		// labelled XML.
		a_response.setContentType( "application/xml; charset=utf-8" );
		HttpUtil.setCacheHeaders( a_response );
	}
	
	  /**
     * Is the webservice enabled.
     * 
     * @return is the webservice enabled.
     */
    private boolean isWebserviceEnabled()
    {
        // Reads the enabled switch of the client service settings from the servlet context's
        // configuration.
        WebuiProperties properties = ContextListener.getConfigManager( getServletContext() ).getProperties();
        return properties.getClientServiceSettings().isEnabled();
    }

    // Creates the session if needed and caches the flag on its first request, so a later
    // configuration change only affects sessions that have not yet cached it.
    private boolean getWebserviceEnabled(HttpServletRequest a_request)
    {        
        boolean enabled = false;
        HttpSession session = a_request.getSession();
        if(session.getAttribute(WEBSERVICE_ENABLED)!= null)
        {
            enabled = ((Boolean)session.getAttribute(WEBSERVICE_ENABLED)).booleanValue();
        }
        else
        {
            enabled = isWebserviceEnabled();
            session.setAttribute(WEBSERVICE_ENABLED, enabled);    //lint !e534
        }
        
        return enabled;
    }

    // Sent as a 500 error document without exception details.
    private void sendErrorMessageServerDisabled(final HttpServletResponse a_response ) throws IOException {
        // TODO: get message from properties
        sendErrorResponse( a_response, "LN Client Service disabled", null );
    }

    // Returns the first environment, in configuration order, whose activation counts as secure, or
    // null when none does.
    private Environment getSecureEnvironment( WebuiProperties properties )
    {
        for (Environment environment : properties.getEnvironments())
        {
            if ( Activation.valueOf( environment.getActivation() ).isSecure() )
            {
                return environment;
            }
        }
        return null;
    }
}
