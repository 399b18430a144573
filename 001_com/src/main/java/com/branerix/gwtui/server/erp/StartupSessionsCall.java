/*
 * Fetches the startup sessions as XML from getstartupsessions and turns them into an UpdateList
 * through SessionBuilder, using the handle store given at construction.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.gwtui.server.IsHandleStore;
import com.branerix.gwtui.shared.UpdateList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StartupSessionsCall extends BackendFunctionCall {

    private final IsHandleStore m_handleStore;

    public StartupSessionsCall(BaanDLLCall a_dllcall, IsHandleStore handleStore) {
        super(a_dllcall);
        m_handleStore = handleStore;
    }

    public UpdateList doCall() throws BaanDLLCallException {
        Parameter callResultParam = new Parameter("callResult", "out");
        callResultParam.setType("xmlstring");

        initDllCall("ottstptcintdll", "getstartupsessions", "void", new Parameter[] { callResultParam });
        execute();

        Node resultNode = callResultParam.getXMLValue();

        UpdateList list = SessionBuilder.build((Element)resultNode, m_handleStore);

        // Errors are not thrown. They are attached as non-interrupting errors after the list is
        // built, so the caller still receives whatever sessions the result held.
        if (hasErrors()) {
            list.setNonIntErrors(getErrors());
        }

        return list;
    }
}
