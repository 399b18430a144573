/*
 * Reads file statistics for the system message and reduces them to one long value. Three i8 out
 * parameters receive size, c_time and m_time, and c_time is not used.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

/**
 * This call accesses the erp getSystemMessageFstats calls to retrieve fstats data of system messages
 */

public class GetSystemMessageFstatsCall extends BackendFunctionCall
{

  public GetSystemMessageFstatsCall(BaanDLLCall a_dllcall)
  {
    super(a_dllcall);
  }

  public long doCall() throws BaanDLLCallException
  {
    Parameter p1 = new Parameter("size", "out");
    p1.setType("i8");
    Parameter p2 = new Parameter("c_time", "out");
    p2.setType("i8");
    Parameter p3 = new Parameter("m_time", "out");
    p3.setType("i8");    
    long result = 0;
    initDllCall("ottdllreadmenu", "getSystemMessageFstats", "i8", new Parameter[] { p1, p2, p3});
    execute();
    long size = p1.getLongValue();
    // m_time is scaled by 1000, so 1700 becomes 1700000. The result becomes -1 instead when the
    // function returns 0 or the reported size is 0.
    result = p3.getLongValue() * 1000;        
    if( getCall().getReturnLongValue() == 0 ||
        size == 0) {
      result = -1;
    }        
    return result;
  }  
}
