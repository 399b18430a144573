package com.branerix.erpln.protocol;

public class DsConfig 
{
	/**
	 * The connection timeout in milliseconds.
	 * This value is configurable via System property "com.branerix.jca.contimeout".
	 */
	public static final int CONNECTION_TIMEOUT;
	static
	{
		String str = System.getProperty("com.branerix.jca.contimeout");
		int timeout = 0;
		if (str != null)
		{
			try
			{
				timeout = Integer.parseInt(str);
			}
			catch (NumberFormatException e)
			{
			}
		}
		if (timeout > 0)
			CONNECTION_TIMEOUT = timeout;
		else
			CONNECTION_TIMEOUT = 120000; // 2 minutes timeout as default
	}

	private DsConfig()
	{
		
	}
}
