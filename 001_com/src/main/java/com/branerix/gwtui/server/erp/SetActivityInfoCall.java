/*
 * Passes a GUID to ttidedllcontxt.set.activity.context in ottidedllcontxt and returns the
 * backend's ERR_MESS text.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

public class SetActivityInfoCall extends BackendFunctionCall {

    public SetActivityInfoCall(BaanDLLCall a_dllcall) {
        super(a_dllcall);
    }

    /**
     * GUID is sent as a 32-character string, and ERR_MESS comes back as a string of up to 200
     * characters, starting empty. Execution errors are joined per line and thrown; otherwise the
     * ERR_MESS text is returned for the caller to inspect.
     */
    public String doCall(String a_guid) throws BaanDLLCallException {
        Parameter guid = new Parameter("GUID", "in");
        guid.setValue(a_guid);
        guid.setType("string");
        guid.setStringLength(32);

        Parameter callResultParam = new Parameter("ERR_MESS", "out");
        callResultParam.setType("string");
        callResultParam.setValue("");
        callResultParam.setStringLength(200);

        initDllCall("ottidedllcontxt", "ttidedllcontxt.set.activity.context", "string", new Parameter[] { guid, callResultParam });
        execute();

        if (hasErrors()) {
            StringBuilder builder = new StringBuilder();

            for (String error : getErrors()) {
                builder.append(error + "\n");
            }

            throw new RuntimeException(builder.toString());
        }

        return callResultParam.getStringValue();
    }
}
