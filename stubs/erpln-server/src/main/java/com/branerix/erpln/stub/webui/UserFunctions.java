// Stand-in for the ERP LN server: the web UI's user functions (user info, client info, resources, system message, message mode).
package com.branerix.erpln.stub.webui;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.stub.FunctionCall;
import com.branerix.erpln.stub.FunctionException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Functions over {@code ln-data.xml} (users, companies, packages), the system message file and what the
 * client told before:
 * <ul>
 * <li>{@code ottstptcintdll::getUserInfo}: the user's language, companies, role, message mode, the time of the
 * previous call as last login date, the features of this backend, and LICENSEINFO: this backend has no licence
 * for the web UI, so it answers a licence message and continue "0" (it never grants one)</li>
 * <li>{@code ottstptcintdll::tc.set.client.info}: keeps the client's formats and time zone, answers the filter
 * operators per field type</li>
 * <li>{@code ottdllreadmenu::getusername}, {@code getresource} (worktop_trees: the user's trees),
 * {@code ottstptcintdll::getcompanydescription}</li>
 * <li>{@code ottdllreadmenu::setmessagemode} (1 interrupting, 2 non-interrupting; getUserInfo and the sessions
 * follow it), {@code getSystemMessageFstats} and {@code getSystemMessageWithTime} over system-message.txt</li>
 * <li>{@code ottpmcdllfpinfo::ttpmcdllfpinfo.get.version.pacc}, {@code ottdllvrchandl::get_highest_vrc}</li>
 * </ul>
 */
class UserFunctions {

	static final String LICENCE_MESSAGE = "This ERP LN backend has no licence for the LN UI.";
	/** the first day of the week of the users (Monday 2) */
	static final String FIRST_DAY_OF_WEEK = "2";

	private final Path m_data;
	private final Path m_systemMessage;
	private final Map<String, Integer> m_messageModes = new HashMap<>();
	private final Map<String, Long> m_lastLogins = new HashMap<>();
	private final Map<String, Element> m_clientInfos = new HashMap<>();

	UserFunctions(Path a_folder) {
		m_data = a_folder.resolve("ln-data.xml");
		m_systemMessage = a_folder.resolve("system-message.txt");
	}

	void registerOn(ErpLnServer a_server) {
		a_server.register("ottstptcintdll", "getUserInfo", this::getUserInfo);
		a_server.register("ottstptcintdll", "tc.set.client.info", this::setClientInfo);
		a_server.register("ottdllreadmenu", "getusername", call -> call.setReturnValue(user(call.getString("usercode")).getAttribute("name")));
		a_server.register("ottdllreadmenu", "getresource", call -> call.setReturnValue(
				"worktop_trees".equals(call.getString("resource")) ? user(call.getUser()).getAttribute("trees") : ""));
		a_server.register("ottstptcintdll", "getcompanydescription", call -> call.setReturnValue(companyDescription(call.getString("company"))));
		a_server.register("ottdllreadmenu", "setmessagemode", this::setMessageMode);
		a_server.register("ottdllreadmenu", "getSystemMessageFstats", this::systemMessageFstats);
		a_server.register("ottdllreadmenu", "getSystemMessageWithTime", this::systemMessage);
		a_server.register("ottpmcdllfpinfo", "ttpmcdllfpinfo.get.version.pacc", call -> call.setReturnValue(packageElement(call).getAttribute("release")));
		a_server.register("ottdllvrchandl", "get_highest_vrc", call -> {
			Element pack = packageElement(call);
			call.setOut("vers", pack.getAttribute("version"));
			call.setOut("rele", pack.getAttribute("rele"));
			call.setOut("cust", pack.getAttribute("cust"));
			call.setReturnValue("1");
		});
	}

	/** @return the user's element of ln-data.xml (an element without attributes for an unknown user) */
	Element user(String a_code) throws FunctionException {
		Element user = Nodes.find(Nodes.read(m_data), "user", "code", a_code);
		return user != null ? user : Nodes.root("user");
	}

	String companyDescription(String a_company) throws FunctionException {
		Element company = Nodes.find(Nodes.read(m_data), "company", "number", a_company);
		return company == null ? "" : company.getAttribute("description");
	}

	synchronized boolean isNonInterrupting(String a_user) {
		return m_messageModes.getOrDefault(a_user, 1) == 2;
	}

	/** @return what tc.set.client.info last told for the user, null before */
	synchronized Element clientInfo(String a_user) {
		return m_clientInfos.get(a_user);
	}

	private Element packageElement(FunctionCall a_call) throws FunctionException {
		Element pack = Nodes.find(Nodes.read(m_data), "package", "code", a_call.getString("cpac"));
		if (pack == null) {
			throw new FunctionException("Package " + a_call.getString("cpac") + " not found");
		}
		return pack;
	}

	private void getUserInfo(FunctionCall a_call) throws FunctionException {
		Element user = user(a_call.getUser());
		Element info = Nodes.root("USERINFO");
		Element language = Nodes.add(info, "LANGUAGE", "bidi", "false");
		Nodes.addText(language, "code", user.getAttribute("language"));
		Nodes.addText(language, "description", user.getAttribute("language.description"));
		Element dataLanguage = Nodes.add(info, "DATALANG");
		Nodes.addText(dataLanguage, "code", user.getAttribute("language"));
		Nodes.addText(dataLanguage, "description", user.getAttribute("language.description"));
		Nodes.addText(info, "CUFIAUTHORIZATION", "1");
		Nodes.addText(info, "CURRENTPACK", "B61");
		String company = user.getAttribute("company");
		for (String tag : new String[] { "CURRENTCOMPANY", "LOGISTICCOMPANY", "FINANCECOMPANY" }) {
			Nodes.addText(info, tag, company).setAttribute("description", companyDescription(company));
		}
		Nodes.addText(info, "TOOLSCOMPANY", "000").setAttribute("description", companyDescription("000"));
		if (user.hasAttribute("role")) {
			Nodes.addText(info, "CURRENTROLE", user.getAttribute("role")).setAttribute("description", user.getAttribute("role.description"));
		}
		synchronized (this) {
			Nodes.addText(info, "MESSAGEMODE", Integer.toString(m_messageModes.getOrDefault(a_call.getUser(), 1)));
			Long previous = m_lastLogins.put(a_call.getUser(), System.currentTimeMillis() / 1000);
			if (previous != null) {
				Nodes.addText(info, "LASTLOGINDATE", previous.toString());
			}
		}
		Nodes.addText(info, "RUNPROGRAMALLOWED", "true");
		Nodes.addText(info, "FIRSTDAYOFWEEK", FIRST_DAY_OF_WEEK);
		// this backend has no licence for the web UI: it says so and does not let the client continue
		Element licence = Nodes.add(info, "LICENSEINFO");
		Nodes.addText(licence, "MESSAGE", LICENCE_MESSAGE);
		Nodes.addText(licence, "CONTINUE", "0");
		Element features = Nodes.add(info, "THINERPFEATURES");
		Nodes.add(features, "EXTENDED_COMPANY_RANGE", "NUM_OF_DIGITS", "4");
		Nodes.add(features, "CHANGECOMPANY", "VERSION", "2.0");
		Nodes.add(features, "ACTIVATEEVENT", "VERSION", "1.0");
		Nodes.addText(features, "UNICODE", "yes");
		Nodes.add(features, "STARTUPSESSIONS");
		Nodes.add(features, "XMLBASEDMENU", "VERSION", "2.0");
		Nodes.add(features, "HIDEMENUITEMS", "VERSION", "1.0");
		Nodes.add(features, "CHANGEDATALANG");
		Nodes.add(features, "COMPANYDESCRIPTION", "VERSION", "1.0");
		Nodes.add(features, "TGINTWEBTOP", "VERSION", "18");
		a_call.setOut("result", info);
	}

	private void setClientInfo(FunctionCall a_call) throws FunctionException {
		Element request = a_call.getElement("INFO");
		if (request == null) {
			throw new FunctionException("Parameter INFO missing");
		}
		synchronized (this) {
			m_clientInfos.put(a_call.getUser(), request);
		}
		Element info = Nodes.root("INFO");
		Element filter = Nodes.add(info, "FILTER");
		Element operators = Nodes.add(filter, "OPERATORS");
		String[][] all = { { "E", "Equal to" }, { "NE", "Not equal to" }, { "S", "Starts with" }, { "C", "Contains" },
				{ "G", "Greater than" }, { "L", "Less than" }, { "GE", "Greater than or equal to" }, { "LE", "Less than or equal to" } };
		for (String[] operator : all) {
			Nodes.add(operators, "OPERATOR", "ID", operator[0], "DESC", operator[1]);
		}
		String[][] types = { { "STRING", "E NE S C" }, { "INTEGER", "E NE G L GE LE" }, { "DATE", "E NE G L GE LE" } };
		for (String[] type : types) {
			Element fieldType = Nodes.add(filter, "FIELDTYPE", "TYPE", type[0]);
			for (String id : type[1].split(" ")) {
				Nodes.add(fieldType, "OPERATOR", "ID", id);
			}
		}
		a_call.setOut("INFO", info);
	}

	private void setMessageMode(FunctionCall a_call) {
		String mode = a_call.getString("mode");
		if (!"1".equals(mode) && !"2".equals(mode)) {
			a_call.setOut("mess", "Unknown message mode " + mode);
			a_call.setReturnValue("0");
			return;
		}
		synchronized (this) {
			m_messageModes.put(a_call.getUser(), Integer.valueOf(mode));
		}
		a_call.setOut("mess", "2".equals(mode) ? "Messages are shown without interrupting" : "Messages interrupt the session");
		a_call.setReturnValue("1");
	}

	private void systemMessageFstats(FunctionCall a_call) throws FunctionException {
		if (!Files.isRegularFile(m_systemMessage)) {
			a_call.setOut("size", "0");
			a_call.setOut("c_time", "0");
			a_call.setOut("m_time", "0");
			a_call.setReturnValue("0");
			return;
		}
		try {
			BasicFileAttributes attributes = Files.readAttributes(m_systemMessage, BasicFileAttributes.class);
			a_call.setOut("size", Long.toString(attributes.size()));
			a_call.setOut("c_time", Long.toString(attributes.creationTime().toMillis() / 1000));
			a_call.setOut("m_time", Long.toString(attributes.lastModifiedTime().toMillis() / 1000));
			a_call.setReturnValue("1");
		} catch (IOException e) {
			throw new FunctionException("System message not readable: " + e.getMessage());
		}
	}

	private void systemMessage(FunctionCall a_call) throws FunctionException {
		if (!Files.isRegularFile(m_systemMessage)) {
			a_call.setOut("o.mtime", "0");
			a_call.setReturnValue("");
			return;
		}
		try {
			a_call.setOut("o.mtime", Long.toString(Files.getLastModifiedTime(m_systemMessage).toMillis() / 1000));
			a_call.setReturnValue(new String(Files.readAllBytes(m_systemMessage), StandardCharsets.UTF_8).trim());
		} catch (IOException e) {
			throw new FunctionException("System message not readable: " + e.getMessage());
		}
	}
}
