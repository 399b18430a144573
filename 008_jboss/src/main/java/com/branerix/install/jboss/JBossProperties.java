/*
 * Names the installer variables that hold the JBoss ports, install directory and two start-option
 * flags, and builds a properties map linking one key to the install-directory variable. The other
 * JBoss classes read these names through m_support.substitute, and the map is built anew on every
 * call.
 */
package com.branerix.install.jboss;

import com.branerix.install.base.BaseProperties;
import com.branerix.install.utils.GeneralUtils;

import java.util.Properties;

public class JBossProperties extends BaseProperties
{
	public static final String MANAGEMENT_NATIVE_PORT = "JBOSS_MANAGEMENT_NATIVE_PORT";
	public static final String MANAGEMENT_HTTP_PORT = "JBOSS_MANAGEMENT_HTTP_PORT";
	public static final String MANAGEMENT_HTTPS_PORT = "JBOSS_MANAGEMENT_HTTPS_PORT";
	public static final String AJP_PORT = "JBOSS_AJP_PORT";
	public static final String HTTP_PORT = "JBOSS_HTTP_PORT";
	public static final String HTTPS_PORT = "JBOSS_HTTPS_PORT";
	public static final String REMOTING_PORT = "JBOSS_REMOTING_PORT";
	public static final String RECOVERY_ENVIRONMENT_PORT = "JBOSS_RECOVERY_ENVIRONMENT_PORT";
	public static final String STATUS_MANAGER_PORT = "JBOSS_STATUS_MANAGER_PORT";
	public static final String SHUTDOWN_PORT = "JBOSS_SHUTDOWN_PORT";
	public static final String INSTALL_DIR = "JBOSS_INSTALL_DIR";
	public static final String STARTOPTIONS_JBOSS = "JBOSS_STARTOPTIONS_JBOSS";
	public static final String U_STARTOPTIONS_JBOSS_MANAGER = "JBOSS_U_STARTOPTIONS_JBOSSMANAGER";

    /**
     * Instance hook that delegates to the static builder, so both paths return the same mapping.
     */
    public Properties getPropertiesMap()
    {
       return JBossProperties.definePropertiesMap();
    }
    
    public static Properties definePropertiesMap()
    {
        Properties map = new Properties();

        // Only one key is ever present: install_dir_w on Windows, install_dir_u elsewhere, each
        // pointing at INSTALL_DIR.
        if (GeneralUtils.isWindows())
        {
        	map.put("install_dir_w", INSTALL_DIR);
        }
        else
        {
        	map.put("install_dir_u", INSTALL_DIR);
        }

        return map;    	
    }
}
