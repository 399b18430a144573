/*
 * Holds the result of a mobile connect call as a JAXB root element named "ConnectResponse". Each
 * value is exposed as a public getter/setter pair, which JAXB maps to an XML element by default.
 * InitMobileCall fills company, companydesc, currentpack, firstdayofweek and userdesc from the
 * backend reply; the other fields stay null unless set through their setters.
 */
package com.branerix.gwtui.server.lnwebservice;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ConnectResponse")
public class ConnectResponse
{
    /**
     * JAXB needs a no-argument constructor to create instances when unmarshalling.
     */
    public ConnectResponse()
    {
        
    }
    
    public Integer getCompany()
    {
        return m_company;
    }
    public void setCompany(Integer a_company)
    {
        this.m_company = a_company;
    }
    public String getCompanydesc()
    {
        return m_companydesc;
    }
    public void setCompanydesc(String a_companydesc)
    {
        this.m_companydesc = a_companydesc;
    }
    public String getCurrentpack()
    {
        return m_currentpack;
    }
    public void setCurrentpack(String a_currentpack)
    {
        this.m_currentpack = a_currentpack;
    }
    public Integer getFirstdayofweek()
    {
        return m_firstdayofweek;
    }
    public void setFirstdayofweek(Integer a_firstdayofweek)
    {
        this.m_firstdayofweek = a_firstdayofweek;
    }
    public String getUserdesc()
    {
        return m_userdesc;
    }
    public void setUserdesc(String userdesc)
    {
        this.m_userdesc = userdesc;
    }
    public String getLnuser()
    {
        return m_lnuser;
    }
    public void setLnuser(String a_lnuser)
    {
        this.m_lnuser = a_lnuser;
    }
    public Integer getTimeout()
    {
        return m_timeout;
    }
    public void setTimeout(Integer a_timeout)
    {
        this.m_timeout = a_timeout;
    }
    public String getConid()
    {
        return m_conid;
    }
    public void setConid(String conid)
    {
        this.m_conid = conid;
    }
    
    public Integer getVersion()
    {
        return m_version;
    }
    public void setVersion(Integer version)
    {
        this.m_version = version;
    }
    
	/**
	 * The bean property is named "backendid" after this accessor pair, even though the field is
	 * m_backendId.
	 */
	public String getBackendid() {
		return m_backendId;
	}

	public void setBackendid(String backendId) {
		this.m_backendId = backendId;
	}
    
    /**
     * Numeric values are boxed Integers, so null can mean the value was never supplied, unlike a
     * primitive that would default to 0.
     */
    private Integer m_company;
    
    /**
     * Company description.
     */
    private String m_companydesc;
    
    private String m_currentpack;
    
    private Integer m_firstdayofweek;

	private String m_userdesc;
	
	private String m_lnuser;

	private Integer m_timeout;
	
	private String m_conid;
	
    private Integer m_version;
    
    private String m_backendId;
}
