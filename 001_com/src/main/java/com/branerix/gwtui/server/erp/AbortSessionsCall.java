/*
 * Aborts a set of ERP LN sessions through a single backend DLL call and turns the reply into an
 * UpdateList. doCall builds a CALLINFO element with one SESSION child per id and runs
 * "abortSessions" in "ottstptcintdll". It then reads the XML string output and passes it, with the
 * handle store, to SessionBuilder. Errors collected during the call are attached to the returned
 * list.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.IsHandleStore;
import com.branerix.gwtui.shared.UpdateList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AbortSessionsCall extends BackendFunctionCall {

    /**
     * Handed to SessionBuilder so the sessions in the reply can be matched to handles.
     */
    private final IsHandleStore m_handleStore;

    public AbortSessionsCall(BaanDLLCall a_dllcall, IsHandleStore handleStore) {
        super(a_dllcall);
        m_handleStore =  handleStore;
    }

    /**
     * Abort erp/ln sessions
     */
    public UpdateList doCall(Iterable<String> sessionIds) throws BaanDLLCallException {
	    Element callInfoElement = createElement("CALLINFO");
        
        // An empty iterable still sends a CALLINFO element, just one with no SESSION children.
        for(String id: sessionIds) {
            Element session = XmlUtil.createChildElement(callInfoElement, "SESSION");
            session.setAttribute("SESSIONID", id);
        }

        Parameter callInfoParam = new Parameter("CALLINFO", "in");
        callInfoParam.setValue(callInfoElement);

        // Typed "xmlstring" so that getXMLValue can return the reply as a DOM node after
        // execution.
        Parameter callResultParam = new Parameter("callResult", "out");
        callResultParam.setType("xmlstring");
        // Both parameters must exist before initDllCall, and execute must follow it; the out
        // parameter only holds a value after execute.
        initDllCall("ottstptcintdll", "abortSessions", "void", new Parameter[] {
                callInfoParam, callResultParam });
        execute();

        Node resultNode = callResultParam.getXMLValue();
        UpdateList list = SessionBuilder.build((Element) resultNode, m_handleStore);
        // Errors do not throw here, so the caller receives both the built list and the error
        // texts.
        if(hasErrors())
            list.setNonIntErrors(getErrors());
        return list;
    }
}
