/*
 * Serves provisioning HTTP calls. handleRequest runs a fixed chain of checks: the cloud flag and a
 * GET/POST method, then verification of the Authorization header by the Authenticator, then a
 * refusal of any request that would provision the configured farm tenant. Only when every check
 * passes is the request forwarded through a BackendHttpOperation to the backend service, with the
 * tenant-management callback attached. The first failing ApiStatus stops the chain and is written
 * back as a JSON error body with its own error code. Every response gets cache headers and a
 * completion log entry, and instances come only from getInstance, which wires the collaborators.
 */
package com.branerix.gwtui.server.provisioning;

import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.ProvisioningApiSettings;
import com.branerix.gwtui.server.oauth.Authenticator;
import com.branerix.gwtui.server.oauth.BaseUriUtil;
import com.branerix.gwtui.server.user.UserProfiles;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class ProvisioningService
{
	private static final Logger LOG = ESAPI.getLogger(ProvisioningService.class); 
	
    /**
     * Checked first by validate; when false, every request fails before any authentication is
     * attempted.
     */
    private final boolean m_cloudEnabled;
    private final Authenticator m_authenticator;
    private final BackendHttpService m_backendService;
    /**
     * Passed to each backend call as its OperationCallback; getInstance always supplies a
     * TenantManagement built on the user profiles.
     */
    private final OperationCallback m_tenantManagement;
    /**
     * A null or empty value turns off the farm tenant check in checkProvisionFarmTenant.
     */
    private final String m_farmTenant;
    
    public static ProvisioningService getInstance(
          boolean cloudEnabled
        , ProvisioningApiSettings provisionApiSettings
    	, Environment environment
    	, UserProfiles userProfiles
    	, String farmTenant)
    {
        // The authenticator is keyed by the consumer key and secret from the provisioning
        // settings.
        Authenticator verifier = Authenticator.getInstance(provisionApiSettings.getConsumerKey(),
        		provisionApiSettings.getConsumerSecret());
        return new ProvisioningService(cloudEnabled, provisionApiSettings, verifier,
            new BackendHttpService(environment), new TenantManagement(userProfiles), farmTenant);
    }
    
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException
    {   
    	int httpStatus = HttpServletResponse.SC_OK; // 200 is also the fall-back
    	ApiStatus status = validate(request);
    	if(status.isOk())
    	{
            String baseUri = BaseUriUtil.getBaseUri(request);
            String authHeader = request.getHeader("Authorization");
            // The check receives the HTTP method, the request's base URI and the raw Authorization
            // header; a missing header is passed on as null.
            status = m_authenticator.verify(
                request.getMethod(), baseUri, authHeader);

            if (status.isOk())
            {
            	// The operation is built before the farm tenant check because that check asks the
            	// operation, not the raw request, which tenant is targeted.
            	BackendHttpOperation op = new BackendHttpOperation(request);
            	status = checkProvisionFarmTenant(op);
            	if(status.isOk())
                {
            	   op.doCall(m_backendService, m_tenantManagement);
            	   // On this path the status that is logged is the one processResponse returns,
            	   // and the error branch below is skipped because status is still ok.
            	   httpStatus = op.processResponse(response);
                }
            }
    	}
  		
    	// Reached for whichever check failed first; that status's error code replaces the 200
    	// fall-back.
    	if (!status.isOk())
    	{		
    		httpStatus = status.getErrorCode();
            response.setContentType("application/json; charset=UTF-8");
    		response.setStatus(httpStatus);
    		status.printJson(response.getWriter() );
			LOG.error(Logger.EVENT_FAILURE, "Error handling " + request.getMethod() + " " + request.getRequestURI() + ": " + status);
    	}
    	// Runs on both the success path and the error path.
    	HttpUtil.setCacheHeaders(response);
    	if (LOG.isInfoEnabled())
    	{
    		LOG.info(Logger.EVENT_UNSPECIFIED, "Completed " + request.getMethod() + " " + request.getRequestURI() + ": HTTP status = " + httpStatus);
    	}
    }

    private ProvisioningService(boolean cloudEnabled
    		, ProvisioningApiSettings provisionApiSettings
    		, Authenticator authenticator
            , BackendHttpService backendHttpService
            , TenantManagement tenantManagement
            , String farmTenant)
    {
    	// Only the consumer key is logged; the settings object is not used for anything else here.
    	LOG.info(Logger.EVENT_UNSPECIFIED, "Creating; consumer key=" + provisionApiSettings.getConsumerKey());
        m_cloudEnabled = cloudEnabled;
        m_authenticator = authenticator;
        m_backendService = backendHttpService;
        m_tenantManagement = tenantManagement;
        m_farmTenant = farmTenant;
    }
    
    /**
     * Checks that provisioning is enabled, i.e. that Mt Cloud is enabled and that the
     * request method is GET or POST.
     */
    private ApiStatus validate(HttpServletRequest request)
    {
    	ApiStatus status = new ApiStatus();
    	if (!m_cloudEnabled)
    	{
    		return status.error("System not enabled for cloud");
    	}
        String method = request.getMethod();
        if (!(method.equals("GET") || method.equals("POST")))
        {
        	// A PUT or DELETE, for example, gets a bad-request status here before authentication
        	// is attempted.
        	return status.badRequest("Unexpected request method '" + method + "'");
        }
        return status;
    }
    
    /**
     * If a Farm Tenant is given, then for all requests that are to provision
     * a farm tenant, respond with 403, i.e. forbidden
     */
    private ApiStatus checkProvisionFarmTenant(BackendHttpOperation op)
    {
    	ApiStatus status = new ApiStatus();
    	if( StringUtils.isNotEmpty(m_farmTenant) )
    	{
	    	// The operation decides whether the request provisions the named tenant; the status is
	    	// marked forbidden in place and then returned.
	    	if( op.isProvisionFarmTenant(m_farmTenant) )
	    	{
				status.forbidden("Not allowed to provision the Farm Tenant: " + m_farmTenant);
	    	} 
    	}
    	return status;
    }
}
