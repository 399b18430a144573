/*
 * Switches the backend message mode through setmessagemode in ottdllreadmenu: mode 2 when
 * non-interrupting is requested, 1 otherwise.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

public class SetMessageModeCall extends BackendFunctionCall {

    public SetMessageModeCall(BaanDLLCall a_dllcall) {
        super(a_dllcall);
    }

    public String setNonInterrupting(boolean a_set) throws BaanDLLCallException {
        Parameter mode = new Parameter("mode", "in");
        mode.setValue(a_set ? 2 : 1);

        Parameter mess = new Parameter("mess", "out");
        mess.setStringLength(100);

        initDllCall("ottdllreadmenu", "setmessagemode", "int", new Parameter[] { mode, mess });

        execute();

        // A return value of 0 means failure and is thrown with the backend's mess text; any other
        // value returns that text.
        int result = getCall().getReturnIntValue();
        if (result == 0) {
            throw new BaanDLLCallException("ottdllreadmenu::setmessagemode() failed. Reason:" + mess.getStringValue());
        }

        return mess.getStringValue();
    }
}
