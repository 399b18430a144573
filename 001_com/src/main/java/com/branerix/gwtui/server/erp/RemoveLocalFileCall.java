package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

/**
 * This class removes a local temporary file by calling the 'remove.local.temp.file' DLL method.
 */
public class RemoveLocalFileCall extends BackendFunctionCall {

    /**
     * Creates an instance to perform the call to the backend.
     * @param a_dllcall the call object
     */
    public RemoveLocalFileCall(final BaanDLLCall a_dllcall) {
        super(a_dllcall);
    }

    /**
     * Executes the call to backend
     *  
     * @param path path to local file to remove
     * @throws BaanDLLCallException In case of server-related issues
     */
    public void doCall(final String path) throws BaanDLLCallException {
        Parameter paramPath = new Parameter("path", "in");
        // The path parameter is always the fixed value "!". The file to remove is passed in
        // local.path.
        paramPath.setValue("!");
        
        Parameter paramLocalPath = new Parameter("local.path", "inout");
        paramLocalPath.setValue(path);
        
        initDllCall("ottdllfilehand", "remove.local.temp.file", "i8", new Parameter[] {paramPath, paramLocalPath});
        // Neither the i8 return value nor the local.path output is read. Failure shows only as a
        // BaanDLLCallException.
        execute();
    }
}
