/*
 * Defines key constants for web server ports and server types; getPropertiesMap supplies a fresh
 * empty Properties object on each call.
 */
package com.branerix.install.webserver;

import com.branerix.install.base.BaseProperties;

import java.util.Properties;

/**
 * Class for runtime use of current IU properties
 */
public class WebserverProperties extends BaseProperties
{
	public final static String AJP_PORT = "WEBSERVER_AJP_PORT";
    public final static String HTTP_PORT = "WEBSERVER_HTTP_PORT";
    public final static String TOMCAT = "WEBSERVER_TOMCAT";
    public final static String JBOSS = "WEBSERVER_JBOSS";

    public WebserverProperties()
	{
	}

    @Override
	public Properties getPropertiesMap()
	{
		return new Properties();
	}
}
