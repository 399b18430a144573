package com.branerix.erpln.protocol;

import com.branerix.erpln.jca.OAuth2Callback;

/**
 * Settings needed to open a connection. Interface fields are implicitly public, static and final,
 * so these codes are shared constants.
 */
public interface ConnectionConfig 
{
	static final int REXEC = 1;

	/**
	 * Connection made via BaanLogin
	 */
	static final int BAANLOGIN = 2;

	/**
	 * Socket connection setup by connector
	 */
	static final int SOCKETOUT = 3;

	/**
	 * Socket connection setup by backend
	 */
	static final int SOCKETIN = 4;

	/**
	 * Socket connection setup by activation of new tool shell
	 */
	static final int SOCKET_ACTIVATION = 5;

	/**
	 * SSO Connection made via BaanLogin
	 */
	static final int BAANLOGIN_SSO = 6;

	/**
	 * SSO Socket connection setup by connector
	 */
	static final int SOCKETOUT_SSO = 7;

	/**
	 * SSL Connection made via BaanLogin
	 */
	static final int BAANLOGIN_SSL = 8;

	/**
	 * Socket connection with a ticket setup by connector
	 */
	static final int SOCKETOUT_TICKET = 9;

	/**
	 * HTTP connection with basic authentication.
	 */
	static final int HTTP_BASIC = 10;

	/**
	 * HTTP connection with OAuth2 Bearer.
	 */
	static final int HTTP_OAUTH2 = 11;


	int getConnectionMethod();

	String getConnectionMethodString();

	String getBackend();

	String getUser();
	
	String getPassword();

	String getTenant();

	String getBSE();

	String getBshellName();

	String getCommand();

	String getDaemonOptions();

	int getPort();

	/**
	 * DsConnector sends this value as attribute 343 in the init-protocol event.
	 */
	int getCompany();

	String getClientLocationIP();

	String getClientLocationHost();

	String getClientLanguage();

	String getClientLocale();

	String getApplication();

	/**
	 * Optional ways to handle an OAuth2 request for a JWT token.
	 * @return an optional callback function when an OAuth2 JWT bearer authentication is requested.
	 */
	OAuth2Callback getOAuth2Callback();

}
