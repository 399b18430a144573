package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.shared.UserInfo;

import org.w3c.dom.Element;

/**
 * Represents backend calls to hide a menu item
 * 
 * 
 */
public class HideMenuCall extends BackendFunctionCall {
    /**
     * @param a_dllcall the call object
     */
    public HideMenuCall(final BaanDLLCall a_dllcall) {
        super(a_dllcall);
    }

    /**
     * Does the call and handles the result.
     * @param parentCode menucode of parent
     * @param nodeOrder order of the node or -1
     * @param userInfo user info
     * @return <code>true</code> upon success
     * @throws BaanDLLCallException On client or backend errors
     */
    public boolean doCall(final String parentCode, final int nodeOrder, final UserInfo userInfo)
        throws BaanDLLCallException {
        Parameter info = new Parameter("INFO", "inout");
        Element infoElement = createElement("INFO");

        XmlUtil.createChildElementWithText(infoElement, "MENUCODE", parentCode);
        // Always requests exactly one level below the parent menu code.
        XmlUtil.createChildElementWithText(infoElement, "LEVELS", "1");
        XmlUtil.createChildElementWithText(infoElement, "COMPANY", userInfo.getCompany());
        
        if (userInfo.getCurrentRole() != null) {
            // The role code is the left item of the current role pair. Without a role, no USERROLE
            // element is sent.
            XmlUtil.createChildElementWithText(infoElement, "USERROLE", userInfo.getCurrentRole().getLeft());
        }
                
        // -1 means no specific node, and ORDER is then left out.
        if (nodeOrder != -1) {
            XmlUtil.createChildElementWithText(infoElement, "ORDER", Integer.toString(nodeOrder));
        }

        Parameter errno = new Parameter("errno", "out");
        errno.setType("int");

        info.setValue(infoElement);

        initDllCall("ottdllreadmenu", "ttdllreadmenu.hide.menu.item", "node", new Parameter[] { info, errno });
        execute();

        // errno 0 means success. Any other value returns false instead of throwing.
        return errno.getIntValue() == 0;
    }
}
