package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.gwtui.shared.UserInfo;

/**
 * Fills the full name into the user info for a given user code.
 */
public class GetUserNameCall extends BackendFunctionCall {
    /**
     * @param a_dllcall the call object
     */
    public GetUserNameCall(final BaanDLLCall a_dllcall) {
        super(a_dllcall);
    }

    /**
     * Does the call and handles the result.
     * @param a_userInfo Already existing UserInfo object to which result data are added
     * @param usercode   The user code to get the name
     * @throws BaanDLLCallException On client or backend errors
     */
    public void doCall(final UserInfo a_userInfo, String usercode) throws BaanDLLCallException {
        Parameter inputparam = new Parameter("usercode", "in");
        inputparam.setValue(usercode);
        initDllCall("ottdllreadmenu", "getusername", "string", new Parameter[] {inputparam});
        execute();
        // The name is the call's string return value rather than an out parameter, so it can only
        // be read after execute.
        a_userInfo.setFullName(getCall().getReturnStringValue());
    }
}
