/*
 * Reads a package's version, release and cust values from the backend and returns them as a
 * VRCInfo. The package code goes in as cpac, and three string out parameters receive the parts
 * after execute. The function's int return value is not read.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

public class GetPackageVersionCall extends BackendFunctionCall
{
  public GetPackageVersionCall(BaanDLLCall a_dllcall)
  {
    super(a_dllcall);
  }

  public VRCInfo doCall(String pckg) throws BaanDLLCallException
  {
    Parameter cpac = new Parameter("cpac", "in");
    cpac.setValue(pckg);
    Parameter vers = new Parameter("vers", "out");
    vers.setType("string");
    // Each out string has a fixed length set before the call: 4 for vers, 2 for rele and 4 for
    // cust.
    vers.setStringLength(4);
    Parameter rele = new Parameter("rele", "out");
    rele.setType("string");
    rele.setStringLength(2);
    Parameter cust = new Parameter("cust", "out");
    cust.setType("string");
    cust.setStringLength(4);

    initDllCall("ottdllvrchandl", "get_highest_vrc", "int", new Parameter[] { cpac,
        vers, rele, cust });
    this.execute();
    return new VRCInfo(vers.getStringValue(), rele.getStringValue(), cust
        .getStringValue());
  }
}
