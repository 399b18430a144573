/*
 * Tells the backend through otgintwebtop.setFollowERPcompanyValue whether the DEM company follows
 * the ERP company, sending true as 1 and false as 0 in an i8 parameter. The function returns void,
 * so no result is read.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.gwtui.server.erp.BackendFunctionCall;

public class DemFollowERPCompanyCall extends BackendFunctionCall
{

    public DemFollowERPCompanyCall(BaanDLLCall a_dllcall)
    {
        super(a_dllcall);
    }

    public void setFollowERPCompany(boolean follow) throws Exception
    {
        Parameter param = new Parameter("follow.value", "in");
        param.setType("i8");
        param.setValue(follow ? 1 : 0);

        initDllCall("otgintwebtop", "setFollowERPcompanyValue", "void", new Parameter[] { param });

        this.execute();
    }
}
