/*
 * Names the Tomcat installer variables, split into those the user enters, marked by the TOMCAT_U_
 * prefix, and those the installer sets. It also maps silent install file keys onto these
 * variables.
 */
package com.branerix.install.tomcat;

import com.branerix.install.base.BaseProperties;

import java.util.Properties;

public class TomcatProperties extends BaseProperties {
	
	// -------------------- Variables entered in the installer --------------------		
	public static final String U_TOMCATASSERVICE	  		= "TOMCAT_U_TOMCATASSERVICE";
	public static final String U_HTTP_PORT					= "TOMCAT_U_HTTP_PORT";
	public static final String U_AJP_PORT					= "TOMCAT_U_AJP_PORT";
	public static final String U_SHUTDOWN_PORT				= "TOMCAT_U_SHUTDOWN_PORT";
	// ---------- Other Variables ----------
	public static final String U_STARTOPTIONS_TOMCATMANAGER	= "TOMCAT_U_STARTOPTIONS_TOMCATMANAGER";
	
	// -------------------- Variables set by the installer --------------------
	public static final String STARTOPTIONS_TOMCAT 		= "TOMCAT_STARTOPTIONS_TOMCAT";
	public static final String HTTP_PORT				= "TOMCAT_HTTP_PORT";
	public static final String AJP_PORT					= "TOMCAT_AJP_PORT";
	public static final String SHUTDOWN_PORT			= "TOMCAT_SHUTDOWN_PORT";
	
	/**
	 * The ports panel stores the Windows service name and display name under these keys.
	 */
	public static final String SERVICE_NAME				= "TOMCAT_SERVICE_NAME";
	public static final String TOMCATVERSION			= "TOMCAT_TOMCATVERSION";
	public static final String SERVICE_DISPLAYNAME		= "TOMCAT_SERVICE_DISPLAYNAME";
	public static final String SERVICE_DESCRIPTION		= "TOMCAT_SERVICE_DESCRIPTION";
	

	
	

	/** Map between the properties written by the installer and in the silent install file */
	public Properties getPropertiesMap(){
		
		// Keys are the names used in the silent install file, and values are installer variables.
		// The port entries point at the installer-set TOMCAT_ variables, while
		// StartTomcatAsService points at the user variable.
		Properties rmap = new Properties();
		
		rmap.put( "TomcatVersion"                , TOMCATVERSION );
		rmap.put( "HTTP_Port"       	         , HTTP_PORT     );
		rmap.put( "AJP_Port"                     , AJP_PORT );
		rmap.put( "Shutdown_Port"                , SHUTDOWN_PORT );
		rmap.put( "TomcatServiceName"            , SERVICE_NAME    );
		rmap.put( "TomcatServiceDisplayName"     , SERVICE_DISPLAYNAME     );
		rmap.put( "TomcatServiceDescription"     , SERVICE_DESCRIPTION     );
		
		rmap.put( "StartTomcatAsService" , U_TOMCATASSERVICE );
		
		return rmap;
	}

	
}
