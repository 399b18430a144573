/*
 * Asks the backend whether a user may change to a given central modeling company. It calls
 * user.allowed.to.change.company in otgintwebtop with the user name and the company as an int, and
 * reads an i8 result.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.gwtui.shared.UserInfo;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class CompanyChangeAllowedCall  extends BackendFunctionCall
{
    private static final Logger LOG = ESAPI.getLogger(CompanyChangeAllowedCall.class);

    public CompanyChangeAllowedCall(BaanDLLCall a_dllcall)
    {
        super(a_dllcall);
    }

    /**
     * Returns true only when the backend returns exactly 1; any other value, such as 0 or 2, means
     * not allowed.
     */
    public boolean doCall(UserInfo a_userInfo)
    {
        // Prepare the parameter list for the DLLCall
        Parameter userParam = new Parameter("user", "in");
        userParam.setValue(a_userInfo.getName());

        Parameter cmCompanyParam = new Parameter("cmcomp", "in");
        cmCompanyParam.setType("int");
        // Integer.parseInt throws NumberFormatException when the company is not a decimal int, for
        // example an empty string, and nothing here catches it.
        cmCompanyParam.setValue(Integer.parseInt(a_userInfo.getCompany()));

        // Initialize the DLLCall
        initDllCall("otgintwebtop", "user.allowed.to.change.company", "i8",
            new Parameter[] {userParam, cmCompanyParam});

        try
        {
            // Execute the DLLCall
            execute();
        }
        catch (BaanDLLCallException e)
        {
            String message = "Could not retrieve if it is allowed to change company for user [" + a_userInfo.getName()
                + "] and central modeling company [" + a_userInfo.getCompany()
                + "]. Please check if you have the latest version of tgintwebtop";

            // When the call fails, the error is logged and true is returned, so a backend that
            // cannot answer does not block the change of company.
            LOG.error(Logger.EVENT_FAILURE, message, e);
            // When it fails, just allow
            return true;
        }

        // Get the return value
        return getCall().getReturnLongValue() == 1L;
    }
}
