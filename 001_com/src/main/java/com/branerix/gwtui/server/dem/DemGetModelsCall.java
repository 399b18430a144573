/*
 * Retrieves the DEM models of one company through otgintwebtop.getmodels and converts each child
 * of the returned node into a DemModel. The company number goes in on the dataset element. A
 * negative integer return becomes a BaanDLLCallException carrying the backend's error text and the
 * code; otherwise handleResult walks the output node's child elements in document order.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.erp.BackendFunctionCall;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DemGetModelsCall extends BackendFunctionCall
{

    public DemGetModelsCall(BaanDLLCall a_dllcall)
    {
        super(a_dllcall);
    }

    /**
     * Calls the DEM function getmodels. Returns all models for the given company.
     * 
     * @param a_company the company
     * @return the list of DEM models
     * @throws BaanDLLCallException if the call returns an error
     */
    public ArrayList<DemModel> getModels(int a_company) throws BaanDLLCallException
    {
        Parameter dataset = new Parameter("dataset", "in");
        Element l_datasetElem = createElement("dataset");
        // Only the company attribute is set, e.g. company 120 sends company="120"; no model or
        // version filter is passed.
        l_datasetElem.setAttribute("company", String.valueOf(a_company));

        dataset.setValue(l_datasetElem);

        Parameter output_node = new Parameter("output.node.id", "out");
        output_node.setType("node");

        Parameter errormess = new Parameter("error.mess", "out");
        errormess.setValue("");
        errormess.setStringLength(132);

        this.initDllCall("otgintwebtop", "getmodels", "int", new Parameter[] { dataset, output_node,
                errormess });

        this.execute();

        int retVal = getCall().getReturnIntValue();

        if (retVal < 0)
        {
            // Same message format as the companies call: the error text followed by the code in
            // parentheses.
            String message = String.format("%s (%d)", errormess.getStringValue(), retVal);
            throw new BaanDLLCallException(message, null, false);
        }

        Node resultNode = output_node.getXMLValue();

        return handleResult((Element) resultNode);
    }

    /**
     * Converts XML node to a list of DemModel objects.
     * 
     * @param a_resultElement xml node to handle.
     */
    private ArrayList<DemModel> handleResult(Element a_resultElement)
    {
        ArrayList<DemModel> l_models = new ArrayList<DemModel>();

        // Get the first child of the node
        Element l_modelElement = XmlUtil.getFirstChildElement(a_resultElement);

        // Every sibling element, whatever its tag, adds one DemModel, so the list order follows
        // the XML order.
        while (l_modelElement != null)
        {
            DemModel l_model = new DemModel();

            // Process XML
            String version = l_modelElement.getAttribute("version");
            // version, model and optimization.phase are trimmed, e.g. " v1 " becomes "v1", while
            // the descriptions are stored as received. A missing attribute comes back from
            // getAttribute as "", so trim never sees null.
            l_model.setVersion(version.trim());
            l_model.setVersionDescription(l_modelElement.getAttribute("version.description"));
            String mdl = l_modelElement.getAttribute("model");
            l_model.setModel(mdl.trim());
            l_model.setDescription(l_modelElement.getAttribute("description"));
            String phas = l_modelElement.getAttribute("optimization.phase");
            l_model.setOptPhase(phas.trim());
            l_model.setPhaseDescription(l_modelElement.getAttribute("phase.description"));

            l_models.add(l_model);

            l_modelElement = XmlUtil.getNextSiblingElement(l_modelElement);
        }

        return l_models;
    }
}
