/*
 * Builds the logged-in User from SAML data that an earlier step stored in the HTTP session under
 * SamlMap. That map's attributeMap entry maps claim URIs to sets of values, and its Response entry
 * holds the SAML response object. getInstance picks one of two handlers that differ in the claims
 * they read: the default one uses the Identity and Identity2 claims, while the multi-tenant one
 * uses Identity2 and CommonName and also requires a Tenant claim. Both copy any SecurityRole
 * values and store the response serialized as XML. A missing session map, attribute map or
 * mandatory claim, or a response that fails to serialize, ends the login with a LoginException
 * carrying a message key.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.LoginException;
import com.branerix.gwtui.server.User;
import com.sun.identity.saml2.common.SAML2Exception;
import com.sun.identity.saml2.protocol.Response;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Token Handler for saml token.
 */
public abstract class TokenHandler {

	private static final String SAML_MAP = "SamlMap";

	/**
	 * Identity2 claim.
	 */
	public static final String IDENTITY2_CLAIM = "http://schemas.branerix.com/claims/Identity2";

	/**
	 * Identity claim.
	 */
	public static final String IDENTITY_CLAIM = "http://schemas.branerix.com/claims/Identity";

	private static final String CNAME_CLAIM = "http://schemas.xmlsoap.org/claims/CommonName";

	private static final String TENANT_CLAIM = "http://schemas.branerix.com/claims/Tenant";

	/**
	 * Security role claim.
	 */
	public static final String SECURITYROLE_CLAIM = "http://schemas.branerix.com/claims/SecurityRole";

	private static final Logger LOG = ESAPI.getLogger(TokenHandler.class);

	/**
	 * Get user information from saml token.
	 *
	 * @param session
	 *            current session
	 * @return new instance of logged in {@link User}
	 * @throws LoginException
	 *             if any data is missing from saml token
	 */
	public abstract User getUser(HttpSession session) throws LoginException;

	/**
	 * Get token handler. In cloud environment return token handler for multi tenant.
	 *
	 * @param inCloud
	 *            boolean value indicating CE environment
	 *
	 * @return token handler service
	 */
	public static TokenHandler getInstance(boolean inCloud) {
		// A new handler is created on each call; neither handler keeps any fields.
		return (inCloud) ? new MultiTenantTokenHandler() : new DefaultTokenHandler();
	}

	private static class DefaultTokenHandler extends TokenHandler {

		@Override
		public User getUser(HttpSession session) throws LoginException {

			Map samlAttributes = getAttributes(session);
			// Both claims are mandatory, so a missing or blank one throws before the User is
			// created.
			User newUser = new User(getValueByClaimType(samlAttributes, IDENTITY_CLAIM, true),
					getValueByClaimType(samlAttributes, IDENTITY2_CLAIM, true));
			// Roles are optional; without the claim the user gets an empty set.
			newUser.setSecurityRoles(getMultiValueByClaimType(samlAttributes, SECURITYROLE_CLAIM));

			newUser.setResponse(getResponse(session));

			LOG.info(Logger.EVENT_SUCCESS, "Authenticated: " + newUser + " (" + newUser.getDisplayName() + ")");
			return newUser;
		}

	}

	private static class MultiTenantTokenHandler extends TokenHandler {

		@Override
		public User getUser(HttpSession session) throws LoginException {

			Map samlAttributes = getAttributes(session);
			User newUser = new User(getValueByClaimType(samlAttributes, IDENTITY2_CLAIM, true),
					getValueByClaimType(samlAttributes, CNAME_CLAIM, true));

			newUser.setSecurityRoles(getMultiValueByClaimType(samlAttributes, SECURITYROLE_CLAIM));
			// The tenant is mandatory for this handler, so a token without one fails the login.
			newUser.setTenant(getValueByClaimType(samlAttributes, TENANT_CLAIM, true));
			newUser.setResponse(getResponse(session));

			LOG.info(Logger.EVENT_SUCCESS, "Authenticated: " + newUser + " (" + newUser.getName() + ")");
			return newUser;
		}
	}

	private static Map getAttributes(HttpSession session) throws LoginException {
		// Goes through getSamlMap, so a session without a SAML map fails with mess.ifs.saml before
		// the attribute map is checked.
		Map attributes = (Map) getSamlMap(session).get("attributeMap");
		if (attributes == null) {
			throw new LoginException("mess.ifs.claims");
		}
		return attributes;

	}

	private static String getValueByClaimType(Map tokens, String claimType, boolean mandatory) throws LoginException {

		String result = "";
		// Get value by claim type
		Set<String> set = (Set) tokens.get(claimType);
		// A claim absent from the map gives an empty string when optional, and a LoginException
		// with mess.ifs.identity and the claim URI when mandatory.
		if (set == null) {
			if (mandatory) {
				throw new LoginException("mess.ifs.identity", claimType);
			}
			return "";
		}

		// Only the first value in the set's iteration order is used; a blank value such as "  "
		// fails only when the claim is mandatory.
		result = set.iterator().next();
		if (StringUtils.isBlank(result) && mandatory) {
			throw new LoginException("mess.ifs.identity", claimType);
		}

		return result;
	}

	private static Set<String> getMultiValueByClaimType(Map tokens, String claimType) {
		// Get all values by given claimtype
		Set<String> set = (Set) tokens.get(claimType);
		if (set == null) {
			set = new HashSet<>();
		}
		// When the claim exists, the set from the attribute map is returned directly with no copy.
		return set;
	}

	private static Map getSamlMap(HttpSession session) throws LoginException {
		// Get actual saml map
		Map samlTokenMap = (Map) session.getAttribute(SAML_MAP);
		if (samlTokenMap == null) {
			throw new LoginException("mess.ifs.saml");
		}
		return samlTokenMap;
	}

	private static String getResponse(HttpSession session) throws LoginException {
		String responseXml = "";
		try {
			Response response = (Response) getSamlMap(session).get("Response");
			// A serialization error is reported with the same mess.ifs.saml key as a missing
			// session map, and the original exception is not attached.
			responseXml = response.toXMLString();
		}
		catch (SAML2Exception e) {
			throw new LoginException("mess.ifs.saml");
		}
		return responseXml;
	}
}
