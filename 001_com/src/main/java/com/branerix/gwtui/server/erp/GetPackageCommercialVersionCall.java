/*
 * Looks up a version string for a package: doCall sends the package code as the "in" parameter
 * cpac, runs execute, and returns the string result through the base class's getReturnStringValue.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

public class GetPackageCommercialVersionCall extends BackendFunctionCall
{
   public GetPackageCommercialVersionCall(BaanDLLCall a_dllcall)
   {
      super(a_dllcall);
   }

   public String doCall(String pckg) throws BaanDLLCallException
   {
     Parameter cpac = new Parameter("cpac", "in");
     cpac.setValue(pckg);
     initDllCall("ottpmcdllfpinfo", "ttpmcdllfpinfo.get.version.pacc", "string", new Parameter[] { cpac });
     this.execute();
     return getReturnStringValue();
   }

}
