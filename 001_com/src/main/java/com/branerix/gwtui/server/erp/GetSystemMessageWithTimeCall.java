/*
 * Fetches the system message text. o.mtime is sent as an inout i8 starting at 0, and doCall
 * returns the function's string return value. The updated o.mtime value is not read back.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

/**
 * This class accesses the erp backend to retrieve system messages.
 */
public class GetSystemMessageWithTimeCall extends BackendFunctionCall
{

	public GetSystemMessageWithTimeCall(BaanDLLCall a_dllcall)
	{
		super(a_dllcall);
	}

	public String doCall() throws BaanDLLCallException
	{
		Parameter p1 = new Parameter("o.mtime","inout");
		p1.setType("i8");
		p1.setValue((long) 0);		
		initDllCall("ottdllreadmenu", "getSystemMessageWithTime", "string",
		    new Parameter[] { p1 });
		execute();
		return getCall().getReturnStringValue();
	}
}
