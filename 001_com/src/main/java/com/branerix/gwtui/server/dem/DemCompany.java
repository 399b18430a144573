/*
 * Plain holder for one DEM company as listed by DemGetCompaniesCall, which fills the id from the
 * id attribute, the central model id from cm.company, and the description.
 */
package com.branerix.gwtui.server.dem;

public class DemCompany
{

    private int m_id;
    private String m_description;
    private int m_centralModelId;

    public int getId()
    {
        return m_id;
    }

    public void setId(int a_id)
    {
        this.m_id = a_id;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String a_description)
    {
        this.m_description = a_description;
    }

    public int getCentralModelId()
    {
        return m_centralModelId;
    }

    public void setCentralModelId(int a_cmId)
    {
        this.m_centralModelId = a_cmId;
    }
}
