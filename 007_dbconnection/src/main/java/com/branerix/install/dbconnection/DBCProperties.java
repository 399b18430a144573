package com.branerix.install.dbconnection;

import com.branerix.install.base.BaseProperties;

import java.util.Properties;

/**
 * The DB connection settings kept in the installed unit's Properties.txt, under the names of the
 * silent install file. The MAS password is never kept.
 */
public class DBCProperties extends BaseProperties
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
		map.put("Environment", "DBCONNECTOR_U_ENVIRONMENT_NAME");
		map.put("Directory", "DBCONNECTOR_U_DESTINATION_DIR");
		map.put("MASHostname", "DBCONNECTOR_U_HOSTMAS_MAS_HOST");
		map.put("MASUser", "DBCONNECTOR_U_HOSTMAS_MAS_USER");
		map.put("MASBsePath", "DBCONNECTOR_U_HOSTMAS_MAS_BSE");
		map.put("ERPUser", "DBCONNECTOR_U_HOSTMAS_ERP_USER");
		return map;
	}
}
