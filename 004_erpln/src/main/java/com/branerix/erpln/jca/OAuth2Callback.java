package com.branerix.erpln.jca;

/**
 * Supplies the OAuth2 bearer token for HTTP connections (activation http_oauth2).
 */
public interface OAuth2Callback {

	/**
	 * @return the current bearer token
	 */
	String getBearerToken();
}
