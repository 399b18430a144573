/*
 * Asks the ERP function otgintwebtop.ChangeDEMCompany to switch the session's DEM company to a
 * given ERP company, then turns the reply into a DemCompanyId. The company code comes back in the
 * inout dataset element, while model, version and optimization phase are read from the separate
 * output node.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.gwtui.server.erp.BackendFunctionCall;
import com.branerix.gwtui.shared.MessageException;

import org.w3c.dom.Element;

public class DemChangeCompanyCall extends BackendFunctionCall
{

    public DemChangeCompanyCall(BaanDLLCall a_dllcall)
    {
        super(a_dllcall);
    }

    /**
     * Changes the DEM company of the session to the given ERP company.
     * 
     * @return the company Id returned in the dataset and output node.
     */
    public DemCompanyId getCurrentCompany(long erpCompany) throws Exception
    {
        Parameter comp_param = new Parameter("comp.number", "in");
        comp_param.setType("i8");
        comp_param.setValue(erpCompany);

        Parameter datasetParam = new Parameter("dataset.node.id", "inout");
        Element dataset = createElement("dataset");

        // Only the company attribute is sent. The backend fills the dataset element on return, and
        // its company attribute is read back below.
        dataset.setAttribute("company", String.valueOf(erpCompany));

        datasetParam.setValue(dataset);

        Parameter output_node_param = new Parameter("output.node.id", "out");
        output_node_param.setType("node");

        Parameter error_param = new Parameter("error.mess", "out");
        error_param.setValue("");
        // 132 characters are reserved for the backend's error text, the same size the other calls
        // here use.
        error_param.setStringLength(132);

        initDllCall("otgintwebtop", "ChangeDEMCompany", "int", new Parameter[] { comp_param,
                datasetParam, output_node_param, error_param });

        this.execute();

        int retVal = getCall().getReturnIntValue();

        // A negative return and any non-empty error text both count as failure. So a call that
        // returns 0 with a message still throws a MessageException carrying that message.
        if ((retVal < 0)
                || (error_param.getStringValue() != null && error_param.getStringValue().length() > 0))
        {
            String errorMsg = error_param.getStringValue();
            MessageException ex = new MessageException(errorMsg);

            throw ex;
        }

        Element out_dataset = (Element) datasetParam.getXMLValue();
        Element out_output_node = (Element) output_node_param.getXMLValue();

        DemCompanyId demCompany = new DemCompanyId(out_dataset.getAttribute("company"),
                out_output_node.getAttribute("model"), out_output_node.getAttribute("version"),
                out_output_node.getAttribute("optimization.phase"));

        return demCompany;
    }
}
