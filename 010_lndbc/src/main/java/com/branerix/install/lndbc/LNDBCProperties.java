/*
 * Supplies the LN DBC settings map; getPropertiesMap delegates to the static definePropertiesMap,
 * so each call builds a new Properties object that a caller can change without affecting other
 * callers.
 */
package com.branerix.install.lndbc;

import com.branerix.install.base.BaseProperties;

import java.util.Properties;

/**
 * The LN DBC settings kept in the installed unit's Properties.txt.
 */
public class LNDBCProperties extends BaseProperties
{
	private static final long serialVersionUID = 1L;

	@Override
	public Properties getPropertiesMap()
	{
		return definePropertiesMap();
	}

	public static Properties definePropertiesMap()
	{
		Properties map = new Properties();
		// Each entry pairs a setting name with its LNDBC_U_ name.
		map.put("UserHome", "LNDBC_U_USERHOME");
		map.put("jvm64", "LNDBC_U_JVM64");
		map.put("jvm32", "LNDBC_U_JVM32");
		map.put("DSN", "LNDBC_U_DSN");
		return map;
	}
}
