package com.branerix.install;

import java.util.Properties;

/**
 * The installer's own entries of the Properties.txt kept in the uninstall folder.
 */
public class InstallerProperties {

	/**
	 * @return the map of Properties.txt keys to installer variables
	 */
	public static Properties definePropertiesMap() {
		Properties properties = new Properties();
		properties.put("Interface", "INSTALLER_INTERFACE");
		properties.put("JREVersion", "INSTALLER_JRE_VERSION");
		properties.put("JREBuild", "INSTALLER_JRE_BUILD");
		properties.put("UninstallKey", "INSTALLER_UNINSTALLKEY");
		return properties;
	}
}
