package com.branerix.gwtui.server.dem;

/**
 * Model used to represent a DEM company. A company id without company is illegal.
 */
public class DemCompanyId
{
    private final String m_company;
    private final String m_version;
    private final String m_model;
    private final String m_optPhase;

    /**
     * Leaves every field null, so isIllegal returns true for this instance.
     */
    public DemCompanyId()
    {
        this.m_company = null;
        this.m_model = null;
        this.m_version = null;
        this.m_optPhase = null;
    }

    public DemCompanyId(String company, String model, String version, String optPhase)
    {
        this.m_company = company;
        this.m_model = model;
        this.m_version = version;
        this.m_optPhase = optPhase;
    }

    public String getCompany()
    {
        return m_company;
    }

    /**
     * Getter for the model field.
     *
     * @return the model.
     */
    public String getModel()
    {
        return m_model;
    }

    /**
     * Getter for the version field.
     *
     * @return the version.
     */
    public String getVersion()
    {
        return m_version;
    }

    public String getOptPhase()
    {
        return m_optPhase;
    }

    /**
     * Only the company is checked. Model, version and phase may be null on a legal id.
     * DemBackendFunctionCall refuses to build a dataset from an illegal id.
     */
    public boolean isIllegal()
    {
        return m_company == null;
    }
}
