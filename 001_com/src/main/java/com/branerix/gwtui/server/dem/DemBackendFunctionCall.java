package com.branerix.gwtui.server.dem;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.gwtui.server.erp.BackendFunctionCall;

import org.w3c.dom.Element;

/**
 * Base for DEM calls that send the session's DEM state to the backend as a dataset node.
 * Subclasses get that node from createDatasetParam.
 */
public class DemBackendFunctionCall extends BackendFunctionCall
{

    /**
     * The dem state.
     */
    private DemState m_state;

    /**
     * Constructor.
     * 
     * @param a_call a DLL call
     * @param demState a state.
     */
    public DemBackendFunctionCall(BaanDLLCall a_call, DemState demState)
    {
        super(a_call);
        this.m_state = demState;
    }

    /**
     * Getter for the dem state.
     * 
     * @return the dem state.
     */
    protected DemState getState()
    {
        return m_state;
    }

    /**
     * Helper method to create a representation of the dataset node parameter used in erp functions calls
     * where dem data is needed.
     * 
     * @return a parameter representing the dataset
     */
    protected Parameter createDatasetParam()
    {
        Element datasetElement = createDatasetElement();
        // The parameter is declared inout, so the backend may return a changed dataset in it.
        Parameter dataSetParam = new Parameter("dataset", "inout");
        dataSetParam.setValue(datasetElement);

        return dataSetParam;
    }

    /**
     * Setup dataset element.
     * 
     * @return the dataset element.
     */
    private Element createDatasetElement()
    {
        /*
         * <DATASET optimization.phase="N/A" version="N/A" company="1958" model="C03" main="0"
         * show.excluded="2"> <FREEDOC/> </DATASET>
         */

        if (this.m_state == null)
        {
            // With no state there is nothing to describe, so this fails with an unchecked
            // exception before any element is built.
            throw new RuntimeException("Dem state cannot be null.");
        }

        Element dataset = createElement("dataset");

        DemCompanyId company = m_state.getCompany();

        // With no company, the dataset element is sent with no attributes at all.
        if (company != null)
        {
            if (company.isIllegal())
            {
                // A company id whose company is null cannot be sent, so the call stops here.
                throw new RuntimeException("Illegal dem company.");
            }

            dataset.setAttribute("company", company.getCompany());
            dataset.setAttribute("model", company.getModel());
            dataset.setAttribute("version", company.getVersion());
            dataset.setAttribute("optimization.phase", company.getOptPhase());

            /*
             * If TGINT.VERSION <= 17, main must be 1 or 0; if TGINT.VERSION > 17, an unset value is
             * sent as 2
             */
            String showMain = null;

            switch (m_state.getOnlyMain())
            {
            case TRUE:
                showMain = "1";
                break;
            case FALSE:
                showMain = "0";
                break;
            default:
                // An unset value depends on the backend version. For example, version 17 gives "0"
                // and version 18 gives "2".
                showMain = m_state.getTgintVersion() > 17 ? "2" : "0";
            }

            String showExcluded = null;

            switch (m_state.getShowExcluded())
            {
            case TRUE:
                showExcluded = "1";
                break;
            case FALSE:
                showExcluded = "0";
                break;
            default:
                // Unlike main, an unset value falls back to "1" on older versions. For example,
                // version 17 gives "1" and version 18 gives "2".
                showExcluded = m_state.getTgintVersion() > 17 ? "2" : "1";
            }

            dataset.setAttribute("main", showMain);
            dataset.setAttribute("show.excluded", showExcluded);
        }

        return dataset;
    }
}
