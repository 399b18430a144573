// Stand-in for the ERP LN server: the session start of LN's client service (ottstpmobile), as the web UI's LN client service calls it.
package com.branerix.erpln.stub.webui;

import com.branerix.erpln.stub.ErpLnServer;

import org.w3c.dom.Element;

/**
 * ottstpmobile.init.mobile.service (in CALLINFO, out callResult): answers the session's
 * {@code <callResult><COMPANY/><COMPANYDESC/><CURRENTPACK/><FIRSTDAYOFWEEK/><USERDESC/></callResult>}
 * from the user's LN settings in ln-data.xml, as getUserInfo ({@link UserFunctions}): the user's company and its
 * description, package combination B61, the users' first day of the week, the user's name as description.
 */
final class LnClientService {

	private LnClientService() {
	}

	/**
	 * Serves ottstpmobile.init.mobile.service on the server.
	 */
	static void registerOn(ErpLnServer a_server, UserFunctions a_users) {
		a_server.register("ottstpmobile", "init.mobile.service", call -> {
			Element user = a_users.user(call.getUser());
			Element result = Nodes.root("callResult");
			Nodes.addText(result, "COMPANY", user.getAttribute("company"));
			Nodes.addText(result, "COMPANYDESC", a_users.companyDescription(user.getAttribute("company")));
			Nodes.addText(result, "CURRENTPACK", "B61");
			Nodes.addText(result, "FIRSTDAYOFWEEK", UserFunctions.FIRST_DAY_OF_WEEK);
			Nodes.addText(result, "USERDESC", user.getAttribute("name"));
			call.setOut("callResult", result);
		});
	}
}
