package com.branerix.gwtui.server.provisioning;

import com.branerix.gwtui.server.user.UserProfiles;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the profile information synchronized with the deletion of tenants by Cloud.
 */
public class TenantManagement implements OperationCallback
{
	// Example: /infor/gwtui/provision/v1/tenant/sbq11/delete  
	private static final Pattern URI_DELETE_TENANT = Pattern.compile("/provision/v\\d/tenant/(\\w+)/delete");
	private static final int GROUP_TENANT_ID = 1;
	
	private final UserProfiles m_userProfiles;

	public TenantManagement(UserProfiles userProfiles)
	{
		m_userProfiles = userProfiles;
	}

	/**
	 * Called when the request has been sent to the backend and it has responded with a positive response.
	 */
	@Override
	public void afterSuccess(String uri)
	{
		// matches() needs the whole uri to fit the pattern, with a one-digit version and a tenant
		// made of word characters only. "/provision/v1/tenant/sbq11/delete" deletes tenant
		// "sbq11"; any other URI changes nothing.
		Matcher deleteRequest = URI_DELETE_TENANT.matcher(uri);
		if (deleteRequest.matches())
		{
			String tenantId = deleteRequest.group(GROUP_TENANT_ID);
			m_userProfiles.deleteTenant(tenantId);
		}
	}
}
