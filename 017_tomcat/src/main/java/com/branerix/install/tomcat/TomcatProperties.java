/*
 * Holds the string keys for Tomcat installation settings and builds two lookup tables from
 * external setting names such as HTTP_Port to those keys. The overriding getPropertiesMap maps
 * each name to a plain key, while the static defineUserPropertiesMap maps the three ports to their
 * U_-prefixed variants and keeps the service keys unchanged.
 */
package com.branerix.install.tomcat;

import com.branerix.install.base.BaseProperties;

import java.util.Properties;

public class TomcatProperties extends BaseProperties {
	/**
	 * U_-prefixed keys are the user-supplied counterparts; U_TOMCATASSERVICE is used by both maps
	 * under StartTomcatAsService.
	 */
	public static final String U_TOMCATASSERVICE = "TOMCAT_U_TOMCATASSERVICE";

	public static final String U_HTTP_PORT = "TOMCAT_U_HTTP_PORT";
	public static final String U_AJP_PORT = "TOMCAT_U_AJP_PORT";
	public static final String U_SHUTDOWN_PORT = "TOMCAT_U_SHUTDOWN_PORT";
	public static final String U_STARTOPTIONS_TOMCATMANAGER = "TOMCAT_U_STARTOPTIONS_TOMCATMANAGER";

	public static final String STARTOPTIONS_TOMCAT = "TOMCAT_STARTOPTIONS_TOMCAT";
	public static final String HTTP_PORT = "TOMCAT_HTTP_PORT";
	public static final String AJP_PORT = "TOMCAT_AJP_PORT";

	public static final String SHUTDOWN_PORT = "TOMCAT_SHUTDOWN_PORT";

	public static final String SERVICE_NAME = "TOMCAT_SERVICE_NAME";
	public static final String TOMCATVERSION = "TOMCAT_TOMCATVERSION";

	public static final String SERVICE_DISPLAYNAME = "TOMCAT_SERVICE_DISPLAYNAME";
	public static final String SERVICE_DESCRIPTION = "TOMCAT_SERVICE_DESCRIPTION";

	@Override
	public Properties getPropertiesMap()
	{
		// A fresh Properties is built on each call, so a caller may modify the result without
		// affecting later calls.
		Properties properties = new Properties();
		properties.put("TomcatVersion", TOMCATVERSION);
		properties.put("HTTP_Port", HTTP_PORT);
		properties.put("AJP_Port", AJP_PORT);
		properties.put("Shutdown_Port", SHUTDOWN_PORT);
		properties.put("TomcatServiceName", SERVICE_NAME);
		properties.put("TomcatServiceDisplayName", SERVICE_DISPLAYNAME);
		properties.put("TomcatServiceDescription", SERVICE_DESCRIPTION);
		properties.put("StartTomcatAsService", U_TOMCATASSERVICE);
		return properties;
	}

	/**
	 * Map used to retrieve the user-supplied values.
	 */
	public static Properties defineUserPropertiesMap()
	{
		// Unlike getPropertiesMap, TomcatVersion is absent here, so the user map has seven entries
		// against eight.
		Properties properties = new Properties();
		properties.put("HTTP_Port", U_HTTP_PORT);
		properties.put("AJP_Port", U_AJP_PORT);
		properties.put("Shutdown_Port", U_SHUTDOWN_PORT);
		properties.put("TomcatServiceName", SERVICE_NAME);
		properties.put("TomcatServiceDisplayName", SERVICE_DISPLAYNAME);
		properties.put("TomcatServiceDescription", SERVICE_DESCRIPTION);
		properties.put("StartTomcatAsService", U_TOMCATASSERVICE);
		return properties;
	}
}
