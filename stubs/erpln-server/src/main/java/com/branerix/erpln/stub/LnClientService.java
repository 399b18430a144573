// Stand-in for the ERP LN server: the session start of LN's client service (ottstpmobile), as the web UI's LN client service calls it.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * ottstpmobile.init.mobile.service (in CALLINFO, out callResult): answers the session's
 * {@code <callResult><COMPANY/><COMPANYDESC/><CURRENTPACK/><FIRSTDAYOFWEEK/><USERDESC/></callResult>};
 * company 0, package combination B61, week starting on Monday (1), the user's name as description.
 */
public final class LnClientService {

	private LnClientService() {
	}

	/**
	 * Serves ottstpmobile.init.mobile.service on the server.
	 */
	public static void registerOn(ErpLnServer a_server) {
		a_server.register("ottstpmobile", "init.mobile.service", call -> {
			Element result = Xml.newRoot("callResult");
			XmlUtil.createChildElementWithText(result, "COMPANY", "0");
			XmlUtil.createChildElementWithText(result, "COMPANYDESC", "Company 000");
			XmlUtil.createChildElementWithText(result, "CURRENTPACK", "B61");
			XmlUtil.createChildElementWithText(result, "FIRSTDAYOFWEEK", "1");
			XmlUtil.createChildElementWithText(result, "USERDESC", call.getUser());
			call.setOut("callResult", result);
		});
	}
}
