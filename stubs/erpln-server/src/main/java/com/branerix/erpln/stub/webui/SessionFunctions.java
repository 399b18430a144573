// Stand-in for the ERP LN server: the web UI's session functions (start, events and commands, abort, personalization, server files).
package com.branerix.erpln.stub.webui;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.stub.FunctionCall;
import com.branerix.erpln.stub.FunctionException;
import com.branerix.erpln.util.XmlUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Running sessions built from the definitions of sessions.xml; each keeps its field values, which follow the
 * field changes the client sends. Replies are the {@code <callResult>} the web UI's SessionBuilder reads:
 * SESSION elements (ID, CODE, TITLE; FORM, TUPLES, MESSAGES or NONINTERUPTINGMESSAGES as the user's message mode
 * says, FILE_COPY, STATE="CLOSED") and ERROR elements.
 * <ul>
 * <li>{@code ottstptcintdll::getstartupsessions}: starts the sessions marked startup="true"</li>
 * <li>{@code getformfielddata} (CALLINFO/SESSION/CODE): starts the session; a personalization saved before hides
 * the fields it made invisible</li>
 * <li>{@code callbusinesslogic} (CALLINFO SESSIONID): EVENT with TUPLE (a field change), COMMAND (the command's
 * action), ANSWER (the files uploaded after a FILE_COPY)</li>
 * <li>{@code abortSessions} (CALLINFO/SESSION SESSIONID), {@code ottstpcuintdll::savecustomizations}</li>
 * <li>{@code ottdllbw::create.tmp.file} (a new empty file in the server folder path),
 * {@code ottdllfilehand::remove.local.temp.file} (deletes server file local.path)</li>
 * </ul>
 */
class SessionFunctions {

	/** A running session. */
	private static final class Instance {
		final String id;
		final String user;
		final Element definition;
		final Map<String, String> values = new LinkedHashMap<>();

		Instance(String a_id, String a_user, Element a_definition) {
			id = a_id;
			user = a_user;
			definition = a_definition;
		}

		String title() {
			return definition.getAttribute("title");
		}
	}

	private final Path m_definitions;
	private final Path m_files;
	private final UserFunctions m_users;
	private final Map<String, Instance> m_sessions = new HashMap<>();
	/** user + "/" + session code -> the personalization saved */
	private final Map<String, Element> m_customizations = new HashMap<>();
	private int m_lastId;

	SessionFunctions(Path a_definitions, Path a_files, UserFunctions a_users) {
		m_definitions = a_definitions;
		m_files = a_files.toAbsolutePath().normalize();
		m_users = a_users;
	}

	void registerOn(ErpLnServer a_server) {
		a_server.register("ottstptcintdll", "getstartupsessions", call -> {
			Element result = Nodes.root("callResult");
			for (Element definition : Nodes.children(Nodes.read(m_definitions), "session")) {
				if ("true".equals(definition.getAttribute("startup"))) {
					start(call.getUser(), definition, null, result);
				}
			}
			call.setOut("callResult", result);
		});
		a_server.register("ottstptcintdll", "getformfielddata", this::formFieldData);
		a_server.register("ottstptcintdll", "callbusinesslogic", this::businessLogic);
		a_server.register("ottstptcintdll", "abortSessions", this::abort);
		a_server.register("ottstpcuintdll", "savecustomizations", this::saveCustomizations);
		a_server.register("ottdllbw", "create.tmp.file", this::createTmpFile);
		a_server.register("ottdllfilehand", "remove.local.temp.file", call -> {
			try {
				call.setReturnValue(Files.deleteIfExists(serverFile(call.getString("local.path"))) ? "1" : "0");
			} catch (IOException e) {
				throw new FunctionException("Cannot remove " + call.getString("local.path") + ": " + e.getMessage());
			}
		});
	}

	// ---- starting sessions ----

	private void formFieldData(FunctionCall a_call) throws FunctionException {
		Element callInfo = a_call.getElement("CALLINFO");
		Element result = Nodes.root("callResult");
		Element code = XmlUtil.getFirstChildElementNamed(XmlUtil.getFirstChildElementNamed(callInfo, "SESSION", false), "CODE", false);
		Element definition = code == null ? null : Nodes.find(Nodes.read(m_definitions), "session", "code", XmlUtil.getTextForNode(code));
		if (definition == null) {
			Nodes.addText(result, "ERROR", code == null ? "No session to start" : "Session " + XmlUtil.getTextForNode(code) + " not found");
		} else {
			Element session = start(a_call.getUser(), definition, code.getAttribute("COMPANY"), result);
			if ("TRUE".equals(callInfo.getAttribute("FLOAT"))) {
				session.setAttribute("FLOAT", "true");
			}
		}
		a_call.setOut("callResult", result);
	}

	private Element start(String a_user, Element a_definition, String a_company, Element a_result) throws FunctionException {
		Instance instance;
		synchronized (this) {
			instance = new Instance("S" + (++m_lastId), a_user, a_definition);
			m_sessions.put(instance.id, instance);
		}
		Element clientInfo = m_users.clientInfo(a_user);
		for (Element field : Nodes.children(a_definition, "field")) {
			String value = field.hasAttribute("from") ? Nodes.text(clientInfo, field.getAttribute("from")) : field.getAttribute("value");
			instance.values.put(field.getAttribute("name"), value);
		}
		String code = a_definition.getAttribute("code");
		Element session = Nodes.add(a_result, "SESSION", "ID", instance.id, "CODE", code, "TITLE", instance.title(),
				"COMPANY", a_company == null || a_company.isEmpty() ? m_users.user(a_user).getAttribute("company") : a_company);
		Element customization = customization(a_user, code);
		Set<String> invisible = new HashSet<>();
		if (customization != null) {
			session.setAttribute("CUSTOMIZED", "YES");
			for (Element field : Nodes.children(XmlUtil.getFirstChildElementNamed(customization, "FIELDS", false), "FIELD")) {
				if ("FALSE".equals(field.getAttribute("VISIBLE"))) {
					invisible.add(field.getAttribute("NAME"));
				}
			}
		}
		Element form = Nodes.add(session, "FORM");
		Element model = Nodes.add(form, "MODEL");
		Element layout = Nodes.add(form, "LAYOUT");
		Element commandPool = Nodes.add(layout, "CMDPOOL");
		for (Element command : Nodes.children(a_definition, "command")) {
			Nodes.add(commandPool, "COMMAND", "NAME", command.getAttribute("name"), "DESC", command.getAttribute("description"));
		}
		Element basic = Nodes.add(layout, "BASIC");
		int row = 1;
		for (Element field : Nodes.children(a_definition, "field")) {
			String name = field.getAttribute("name");
			Nodes.add(model, "ITEM", "NAME", name, "TYPE", field.getAttribute("type"), "MANDATORY", field.getAttribute("mandatory"));
			if (!invisible.contains(name)) {
				Nodes.add(basic, "LABEL", "NAME", name + ".label", "OWNER", name, "ROW", Integer.toString(row), "COL", "1", "WIDTH", "20")
						.setTextContent(field.getAttribute("label"));
				Nodes.add(basic, "INPUT", "NAME", name, "ROW", Integer.toString(row), "COL", "22", "WIDTH", field.getAttribute("width"));
				row++;
			}
		}
		for (Element chart : Nodes.children(a_definition, "chart")) {
			XmlUtil.appendChild(Nodes.add(session, "CHARTS"),
					com.branerix.erpln.stub.ChartField.chartData(m_definitions.resolveSibling("charts.xml"), chart.getAttribute("name")));
		}
		Element tuple = Nodes.add(Nodes.add(session, "TUPLES"), "TUPLE", "NUMBER", "1");
		for (Map.Entry<String, String> value : instance.values.entrySet()) {
			Nodes.addText(tuple, value.getKey(), value.getValue());
		}
		return session;
	}

	// ---- events, commands and answers ----

	private void businessLogic(FunctionCall a_call) throws FunctionException {
		Element callInfo = a_call.getElement("CALLINFO");
		Element result = Nodes.root("callResult");
		Instance instance = instance(a_call.getUser(), callInfo.getAttribute("SESSIONID"), result);
		if (instance != null) {
			Element session = Nodes.add(result, "SESSION", "ID", instance.id);
			Element request = XmlUtil.getFirstChildElement(callInfo);
			String kind = request == null ? "" : request.getNodeName();
			if ("EVENT".equals(kind) && XmlUtil.getFirstChildElementNamed(request, "TUPLE", false) != null) {
				change(instance, XmlUtil.getFirstChildElementNamed(request, "TUPLE", false), session);
			} else if ("COMMAND".equals(kind)) {
				command(instance, request.getAttribute("ID"), session);
			} else if ("ANSWER".equals(kind)) {
				filesReceived(instance, request, session);
			}
		}
		a_call.setOut("callResult", result);
	}

	private synchronized Instance instance(String a_user, String a_id, Element a_result) {
		Instance instance = m_sessions.get(a_id);
		if (instance == null || !instance.user.equals(a_user)) {
			Nodes.addText(a_result, "ERROR", "Session " + a_id + " is not active");
			return null;
		}
		return instance;
	}

	private void change(Instance a_instance, Element a_tuple, Element a_session) {
		Element changed = XmlUtil.getFirstChildElement(a_tuple);
		if (changed == null) {
			return;
		}
		String name = changed.getNodeName();
		String value = XmlUtil.getTextForNode(changed);
		Element field = Nodes.find(a_instance.definition, "field", "name", name);
		if (field == null) {
			message(a_instance, a_session, "ERROR", "Field " + name + " does not exist in session " + a_instance.definition.getAttribute("code"));
			return;
		}
		if ("INTEGER".equals(field.getAttribute("type")) && !value.trim().matches("-?\\d+")) {
			message(a_instance, a_session, "ERROR", field.getAttribute("label") + ": " + value + " is not a number");
			value = a_instance.values.get(name);
		} else if ("INTEGER".equals(field.getAttribute("type"))) {
			value = value.trim();
		}
		a_instance.values.put(name, value);
		Element tuple = Nodes.add(Nodes.add(a_session, "TUPLES"), "TUPLE", "NUMBER", a_tuple.getAttribute("NUMBER"));
		Nodes.addText(tuple, name, value);
	}

	private void command(Instance a_instance, String a_name, Element a_session) throws FunctionException {
		Element command = Nodes.find(a_instance.definition, "command", "name", a_name);
		String action = command == null ? "" : command.getAttribute("action");
		switch (action) {
		case "save":
			for (Element field : Nodes.children(a_instance.definition, "field")) {
				if ("Y".equals(field.getAttribute("mandatory")) && a_instance.values.get(field.getAttribute("name")).isEmpty()) {
					message(a_instance, a_session, "ERROR", field.getAttribute("label") + " must be filled");
					return;
				}
			}
			message(a_instance, a_session, "INFO", a_instance.title() + " " + a_instance.values.values().iterator().next() + " saved");
			break;
		case "report":
			String report = "reports/" + a_instance.id + "-" + a_instance.definition.getAttribute("code") + ".bml";
			write(report, a_instance);
			a_session.setAttribute("REPORTBMLFILE", report);
			a_session.setAttribute("REPORTTITLE", a_instance.title());
			break;
		case "upload":
			Element upload = Nodes.add(a_session, "FILE_COPY", "DIRECTION", "upload");
			Nodes.add(upload, "FILE", "REMOTEFILE", command.getAttribute("file"), "DIR", Boolean.toString("true".equals(command.getAttribute("dir"))));
			break;
		case "download":
			String file = command.getAttribute("file");
			long size = write(file, a_instance);
			Element download = Nodes.add(a_session, "FILE_COPY", "DIRECTION", "download");
			Nodes.add(download, "FILE", "REMOTEFILE", file, "MIME", "text/plain", "SIZE", Long.toString(size),
					"LOCALFILE", file.substring(file.lastIndexOf('/') + 1));
			break;
		case "close":
			close(a_instance, a_session);
			break;
		default:
			message(a_instance, a_session, "ERROR", "Command " + a_name + " is not available in " + a_instance.title());
		}
	}

	/** Writes the session's title and fields (label: value) as a text file to the server files; @return its size */
	private long write(String a_name, Instance a_instance) throws FunctionException {
		StringBuilder text = new StringBuilder(a_instance.title()).append('\n');
		for (Element field : Nodes.children(a_instance.definition, "field")) {
			text.append(field.getAttribute("label")).append(": ").append(a_instance.values.get(field.getAttribute("name"))).append('\n');
		}
		try {
			Path file = serverFile(a_name);
			Files.createDirectories(file.getParent());
			Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
			return Files.size(file);
		} catch (IOException e) {
			throw new FunctionException("Cannot write " + a_name + ": " + e.getMessage());
		}
	}

	private void filesReceived(Instance a_instance, Element a_answer, Element a_session) throws FunctionException {
		boolean any = false;
		for (Element file : Nodes.children(a_answer, "FILE")) {
			any = true;
			Path received = serverFile(file.getAttribute("REMOTEFILE"));
			try {
				message(a_instance, a_session, "INFO", file.getAttribute("LOCALFILE") + " received as " + file.getAttribute("REMOTEFILE")
						+ " (" + Files.size(received) + " bytes)");
			} catch (IOException e) {
				message(a_instance, a_session, "ERROR", file.getAttribute("LOCALFILE") + " was not received");
			}
		}
		if (!any) {
			message(a_instance, a_session, "WARNING", "No file received");
		}
	}

	private void message(Instance a_instance, Element a_session, String a_severity, String a_text) {
		String tag = m_users.isNonInterrupting(a_instance.user) ? "NONINTERUPTINGMESSAGES" : "MESSAGES";
		Element messages = XmlUtil.getFirstChildElementNamed(a_session, tag, false);
		if (messages == null) {
			messages = Nodes.add(a_session, tag);
		}
		Nodes.addText(messages, "MESSAGE", a_text).setAttribute("SEVERITY", a_severity);
	}

	private synchronized void close(Instance a_instance, Element a_session) {
		m_sessions.remove(a_instance.id);
		a_session.setAttribute("STATE", "CLOSED");
	}

	private void abort(FunctionCall a_call) throws FunctionException {
		Element result = Nodes.root("callResult");
		for (Element session : Nodes.children(a_call.getElement("CALLINFO"), "SESSION")) {
			Instance instance = instance(a_call.getUser(), session.getAttribute("SESSIONID"), result);
			if (instance != null) {
				close(instance, Nodes.add(result, "SESSION", "ID", instance.id));
			}
		}
		a_call.setOut("callResult", result);
	}

	// ---- personalization and server files ----

	private void saveCustomizations(FunctionCall a_call) throws FunctionException {
		Element session = a_call.getElement("SESSION");
		Element result = Nodes.root("callResult");
		String code = session.getAttribute("CODE");
		if (Nodes.find(Nodes.read(m_definitions), "session", "code", code) == null) {
			Nodes.addText(result, "ERROR", "Session " + code + " not found");
		} else {
			synchronized (this) {
				m_customizations.put(session.getAttribute("USER") + "/" + code, session);
			}
		}
		a_call.setOut("callResult", result);
	}

	private synchronized Element customization(String a_user, String a_code) {
		return m_customizations.get(a_user + "/" + a_code);
	}

	private void createTmpFile(FunctionCall a_call) throws FunctionException {
		String folder = a_call.getString("path");
		try {
			Path directory = serverFile(folder);
			Files.createDirectories(directory);
			Path file = Files.createTempFile(directory, "tmp", "");
			a_call.setReturnValue(m_files.relativize(file).toString().replace('\\', '/'));
		} catch (IOException e) {
			throw new FunctionException("Cannot create a file in " + folder + ": " + e.getMessage());
		}
	}

	/** @return the server file of the name (${BSE_TMP}: the folder tmp), inside the server files folder */
	private Path serverFile(String a_name) throws FunctionException {
		String name = a_name.replace("${BSE_TMP}", "tmp");
		Path path = m_files.resolve(name.startsWith("/") ? name.substring(1) : name).normalize();
		if (!path.startsWith(m_files)) {
			throw new FunctionException("File " + a_name + " is outside the server files");
		}
		return path;
	}
}
