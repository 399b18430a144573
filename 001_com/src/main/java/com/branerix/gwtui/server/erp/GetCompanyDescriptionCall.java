/*
 * Looks up a company's description: doCall sends the company code as a single "in" string
 * parameter to the backend function, runs it with execute, and returns the function's string
 * return value.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

public class GetCompanyDescriptionCall extends BackendFunctionCall
{
  public GetCompanyDescriptionCall(BaanDLLCall a_dllcall)
  {
    super(a_dllcall);
  }

  public String doCall(String a_company) throws BaanDLLCallException
  {
    Parameter company = new Parameter("company", "in");
    company.setValue(a_company);
    company.setType("string");
    initDllCall("ottstptcintdll", "getcompanydescription", "string", new Parameter[] { company });
    execute();
    return getCall().getReturnStringValue();
  }
}
