package com.branerix.install.workspace;

import com.branerix.install.base.BaseProperties;

import java.util.Properties;

/**
 * The Workspace social space settings kept in the installed unit's Properties.txt, named as
 * WSSocialSpacePanel reads them ("Social_" and the setting in lower case). The password is never kept.
 */
public class WSProperties extends BaseProperties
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
		map.put("Social_db_server", "WS_U_SOCIAL_DB_SERVER");
		map.put("Social_user", "WS_U_SOCIAL_USER");
		map.put("Social_core_protocol", "WS_U_SOCIAL_CORE_PROTOCOL");
		map.put("Social_core_port", "WS_U_SOCIAL_CORE_PORT");
		map.put("Social_srvc_protocol", "WS_U_SOCIAL_SRVC_PROTOCOL");
		map.put("Social_srvce_port", "WS_U_SOCIAL_SRVCE_PORT");
		map.put("Social_user_data_loc", "WS_U_SOCIAL_USER_DATA_LOC");
		return map;
	}
}
