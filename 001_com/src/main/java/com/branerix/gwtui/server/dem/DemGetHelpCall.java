package com.branerix.gwtui.server.dem;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fetches help texts for a help id. The dataset carries the session's DEM company.
 */
public class DemGetHelpCall extends DemBackendFunctionCall
{

    private static final Logger logger = ESAPI.getLogger(DemGetHelpCall.class);

    public DemGetHelpCall(BaanDLLCall a_createBaanDllCall, DemState a_state)
    {
        super(a_createBaanDllCall, a_state);
    }

    /**
     * Call gethelptexts ERP function.
     * 
     * @param a_helpId help Id
     * @return the element containing the help texts, or null if none was returned.
     * @throws BaanDLLCallException
     */
    public Element getDemHelp(String a_helpId) throws BaanDLLCallException
    {
        // This throws a RuntimeException before the backend is called if the state is null or the
        // company is illegal.
        Parameter a_dataset = this.createDatasetParam();

        // identifies the help text to be returned
        Parameter helpID = new Parameter("helpID", "in");
        helpID.setXMLValue(a_helpId);

        // contains the help texts
        Parameter output_node_id = new Parameter("output.node.id", "out");
        output_node_id.setType("node");

        // on error this string contains a description of the error found
        Parameter error_mess = new Parameter("error.mess", "out");
        error_mess.setValue("");
        error_mess.setStringLength(132);

        // The function is declared i8, so its result is read as a long below.
        this.initDllCall("otgintwebtop", "gethelptexts", "i8", new Parameter[] { a_dataset, helpID,
                output_node_id, error_mess });

        this.execute();

        long retVal = getCall().getReturnLongValue();

        // A negative return throws an unchecked RuntimeException, not the declared
        // BaanDLLCallException.
        if (retVal < 0)
        {
            String errorMsg = error_mess.getStringValue();
            throw new RuntimeException("Call to otgintwebtop.gethelptexts returned error: " + errorMsg);
        }

        Node value = output_node_id.getXMLValue();

        // instanceof is also false for null, so a missing output node returns null instead of
        // failing the cast.
        if (!(value instanceof Element))
        {
            logger.error(Logger.EVENT_FAILURE, "XML value for diagram is null");

            return null;
        }

        return (Element) value;

    }

}
