package com.branerix.install.lnui;

import com.branerix.install.base.BaseProperties;

import java.util.Properties;

/**
 * The LN UI settings kept in the installed unit's Properties.txt. The admin password is never kept.
 */
public class LNUIProperties extends BaseProperties
{
	private static final long serialVersionUID = 1L;

	@Override
	public Properties getPropertiesMap()
	{
		return defineUserPropertiesMap();
	}

	/**
	 * Map used to retrieve the user-supplied values.
	 */
	public static Properties defineUserPropertiesMap()
	{
		// Keys are the names in Properties.txt, values the installer variables they fill; a key
		// absent from the file sets nothing.
		Properties map = new Properties();
		map.put("bkHelp", "LNUI_U_BKHELP");
		map.put("cldExSyn", "LNUI_U_CLDEXSYN");
		return map;
	}
}
