package com.branerix.gwtui.server.install;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * A Webtop environment configuration.
 */
class WebtopEnvironment {
    
    private final String m_name;
    private final String m_hostname;
    private final int    m_port;
    private final String m_bse;
    private final String m_bshellName;
    private final String m_protocol;
    private final String m_erpType;
    private final String m_command;
    private final String m_systemMessageFlag;
    private final int    m_systemMessageInterval;
    private final String m_user;
    private final String m_password;
    private final String m_daemonPath;
    
    /**
     * Class constructor.
     * @param name the environment name
     * @param details the environment details
     */
    public WebtopEnvironment(String name, String details) {
        m_name = name;
        // The -1 limit keeps trailing empty fields, so "h,b,p,1,s,,BaanERP,," still yields nine
        // entries. At least eight fields are required; fewer make the indexed reads below throw.
        String[] fields = details.split(",", -1);

        m_hostname = fields[0];
        m_bse = fields[1];
        m_protocol = fields[2];
        // A port that is not a number becomes 0, not an exception.
        m_port = parseInteger(fields[3]);

        m_bshellName = fields[4];
        
        // A command of only whitespace is stored as an empty string.
        if (StringUtils.isBlank(fields[5])) {
            m_command = "";
        } else {
            m_command = fields[5];
        }

        m_erpType = fields[6];
        m_systemMessageFlag = fields[7];
        
        // The poll interval is optional: missing or blank gives 300, and non-numeric text gives 0.
        if (fields.length > 8 && StringUtils.isNotBlank(fields[8])) {
            m_systemMessageInterval = parseInteger(fields[8]);
        } else {
            m_systemMessageInterval = 300;
        }
        
        //Only get additional attributes is they exist
        if(fields.length > 9) {
            m_user = sanitize(fields[9]);
        } else {
            m_user = "";
        }
        
        if(fields.length > 10) {
            // The password field holds Base64 text and is decoded after sanitizing, so an absent
            // or "null" password decodes to an empty string.
            m_password = getPassword(sanitize(fields[10]));
        } else {
            m_password = "";
        }
        
        if(fields.length > 11) {
            m_daemonPath = sanitize(fields[11]);
        } else {
            m_daemonPath = "";
        }
    }

    /**
     * @return the environment name
     */
    public String getName() {
        return m_name;
    }

	/**
	 * @return the hostname
	 */
	public String getHost() {
		return m_hostname;
	}
	
	/**
	 * @return the connection protocol
	 */
	public String getProtocol() {
		return m_protocol;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return m_port;
	}

	/**
	 * @return the BSE
	 */
	public String getBse() {
		return m_bse;
	}

    /**
     * @return the command
     */
    public String getCommand() {
        return m_command;
    }
	/**
	 * @return the bshell
	 */
	public String getBshellName() {
	    return m_bshellName;
	}
	
    /**
	 * @return the system message flag
	 */
	public boolean isSystemMessageEnabled() {
	    // Only the exact, case-sensitive value "enabled" turns system messages on.
	    return "enabled".equals(m_systemMessageFlag);
	}

	/**
	 * @return the system message poll interval
	 */
	public int getSystemMessageInterval() {
	    return m_systemMessageInterval;
	}
	
	/**
	 * @return true if it is a Baan ERP connection
	 */
	public boolean isBaanErp() {
	    return "BaanERP".equals(m_erpType);
	}

	/**
	 * @return user
	 */
    public String getUser() {
    	return m_user;
    }
    
    /**
     * @return password
     */
    public String getPassword() {
    	return m_password;
    }

    /**
     * @return daemonDir
     */
    public String getDaemonPath() {
    	return m_daemonPath;
    }
    
	/**
	 * Returns an empty string for blank values and for the literal 'null' string,
	 * otherwise the value itself.
	 */
	private String sanitize(String stringData) {
		String result = "";
		if (StringUtils.isNotBlank(stringData) && !"null".equals(stringData)){
			result = stringData;
		}
		return result;
	}

	/**
	 * Does not throw NumberFormatException but returns zero if the string could not be parsed.
	 * @param string the text to parse
	 * @return the parsed value, or zero
	 */
	private int parseInteger(String string)
	{
		int value = 0;
		
		try
		{
			// A null string also throws NumberFormatException here, so null yields 0 as well.
			value = Integer.parseInt(string);
		}
		catch (NumberFormatException e) { }
		
		return value;
	}
	
	private String getPassword(String secret) {
        String password = "";
        try
        {
        	byte[] bs = Base64.decodeBase64(secret.getBytes("UTF-8"));

        	// UTF-8 is a standard charset, so the catch below is not expected to run. If it did,
        	// the password would stay empty.
        	password = new String(bs, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
		return password;
	}
}
