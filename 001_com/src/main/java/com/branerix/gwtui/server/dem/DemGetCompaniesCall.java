/*
 * Fetches the list of DEM companies from otgintwebtop.getcompanies and maps the returned XML to
 * DemCompany objects. getCompanies builds the four parameters, runs the call, checks the integer
 * return and hands the output node to handleResult, which walks its child elements one by one.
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

public class DemGetCompaniesCall extends BackendFunctionCall
{

    public DemGetCompaniesCall(BaanDLLCall a_dllcall)
    {
        super(a_dllcall);
    }

    /**
     * Calls the DEM function getcompanies with show.all set to 0 and returns the companies found.
     * 
     * @return the list of DEM companies
     * @throws BaanDLLCallException if the call returns an error
     */
    public ArrayList<DemCompany> getCompanies() throws BaanDLLCallException
    {
        // An empty dataset element is sent, since listing companies needs no company or model
        // attributes.
        Parameter dataset = new Parameter("dataset", "in");
        dataset.setValue(createElement("dataset"));

        Parameter output_node = new Parameter("output.node.id", "out");
        output_node.setType("node");

        Parameter showall = new Parameter("show.all", "in");
        // show.all is fixed at 0 on every call.
        showall.setValue(0);

        Parameter errormess = new Parameter("error.mess", "out");
        errormess.setValue("");
        errormess.setStringLength(132);

        // ------------------------------------------------------------------------------
        // Perform CALL
        // ------------------------------------------------------------------------------
        this.initDllCall("otgintwebtop", "getcompanies", "int", new Parameter[] { dataset, output_node,
                showall, errormess });

        this.execute();

        int retVal = getCall().getReturnIntValue();

        // Only a negative return is treated as an error; error text with a non-negative return is
        // ignored. The message joins text and code, e.g. "no access" with -3 gives "no access
        // (-3)".
        if (retVal < 0)
        {
            String message = String.format("%s (%d)", errormess.getStringValue(), retVal);
            throw new BaanDLLCallException(message, null, false);
        }

        Node resultNode = output_node.getXMLValue();

        return handleResult((Element) resultNode);
    }

    /**
     * Converts XML node to a list of DEMCompany objects.
     * 
     * @param a_resultElement xml node to handle
     */
    private ArrayList<DemCompany> handleResult(Element a_resultElement)
    {
        ArrayList<DemCompany> l_companies = new ArrayList<DemCompany>();

        // Get the first child of the node
        Element l_companyElement = XmlUtil.getFirstChildElement(a_resultElement);

        // Each sibling element becomes one DemCompany, whatever its tag name, and an empty result
        // node yields an empty list.
        while (l_companyElement != null)
        {
            DemCompany l_company = new DemCompany();

            // Process XML
            l_company.setId(Integer.parseInt(l_companyElement.getAttribute("id")));
            // DOM getAttribute returns an empty string for a missing attribute. So a company
            // element without id or cm.company makes Integer.parseInt throw NumberFormatException,
            // and no list is returned.
            l_company.setCentralModelId(Integer.parseInt(l_companyElement.getAttribute("cm.company")));
            l_company.setDescription(l_companyElement.getAttribute("description"));

            l_companies.add(l_company);

            l_companyElement = XmlUtil.getNextSiblingElement(l_companyElement);
        }

        return l_companies;
    }
}
