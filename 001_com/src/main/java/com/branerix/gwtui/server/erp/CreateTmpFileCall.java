package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

/**
 * Asks the backend to create a temporary file for a path and returns the backend's string result.
 * Unlike CompanyChangeAllowedCall, call failures propagate to the caller.
 */
public class CreateTmpFileCall extends BackendFunctionCall    
{
    public CreateTmpFileCall(BaanDLLCall a_dllcall)
    {
        super(a_dllcall);
    }
    
    /**
     * Call Baan backend {create.tmp.file}  
     */        
    public String doCall(String path) throws BaanDLLCallException 
    {
        // Prepare the parameter list for the DLLCall
        Parameter paramPath = new Parameter("path", "in");
        paramPath.setValue(path);

        // Initialize the DLLCall
        initDllCall("ottdllbw", "create.tmp.file", "string", new Parameter[]{paramPath});

        // Execute the DLLCall
        execute();

        // Get the return value
        return getCall().getReturnStringValue();
    }
}
