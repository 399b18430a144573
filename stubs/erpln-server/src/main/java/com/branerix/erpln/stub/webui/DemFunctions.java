// Stand-in for the ERP LN server: the web UI's DEM functions (otgintwebtop: process browser, process diagrams, roles, properties, help).
package com.branerix.erpln.stub.webui;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.stub.FunctionCall;
import com.branerix.erpln.stub.FunctionException;
import com.branerix.erpln.util.XmlUtil;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * DEM over dem.xml. A node of the process browser is named by its dem_key {@code <node id=".." type=".."/>}
 * (user, role, process); the client hands these keys back to getdmbnodes, getprocessdiagram, getRoles,
 * getProperties and gethelptexts. Functions answer i8/int 0 and fill output.node.id; a key or company they don't
 * know answers -1 with error.mess.
 * <ul>
 * <li>{@code setFollowERPcompanyValue}, {@code ChangeDEMCompany} (the DEM company of an ERP company),
 * {@code user.allowed.to.change.company} (1 when the central modeling company has a DEM company)</li>
 * <li>{@code getusernode} (the user; dataset gets the DEM company, its model and log./fin.company),
 * {@code getdmbnodes} (user: the user's roles, role: the processes of the role, leaves)</li>
 * <li>{@code getprocessdiagram}, {@code getRoles} (excluded roles only with show.excluded other than 0),
 * {@code getProperties}, {@code gethelptexts}, {@code getcompanies}, {@code getmodels}</li>
 * <li>{@code ottidedllcontxt::ttidedllcontxt.set.activity.context}: ERR_MESS empty for a known activity</li>
 * </ul>
 */
class DemFunctions {

	private final Path m_file;
	private final UserFunctions m_users;

	DemFunctions(Path a_file, UserFunctions a_users) {
		m_file = a_file;
		m_users = a_users;
	}

	void registerOn(ErpLnServer a_server) {
		a_server.register("otgintwebtop", "setFollowERPcompanyValue", call -> {
			if (!"0".equals(call.getString("follow.value")) && !"1".equals(call.getString("follow.value"))) {
				throw new FunctionException("follow.value must be 0 or 1");
			}
		});
		a_server.register("otgintwebtop", "ChangeDEMCompany", this::changeCompany);
		a_server.register("otgintwebtop", "user.allowed.to.change.company", call -> call.setReturnValue(
				Nodes.find(Nodes.read(m_file), "company", "cm.company", call.getString("cmcomp")) != null ? "1" : "0"));
		a_server.register("otgintwebtop", "getusernode", this::userNode);
		a_server.register("otgintwebtop", "getdmbnodes", this::childNodes);
		a_server.register("otgintwebtop", "getprocessdiagram", this::processDiagram);
		a_server.register("otgintwebtop", "getRoles", this::roles);
		a_server.register("otgintwebtop", "getProperties", this::properties);
		a_server.register("otgintwebtop", "gethelptexts", this::helpTexts);
		a_server.register("otgintwebtop", "getcompanies", call -> {
			Element output = Nodes.root("output.node.id");
			for (Element company : Nodes.children(Nodes.read(m_file), "company")) {
				Nodes.add(output, "company", "id", company.getAttribute("number"), "cm.company", company.getAttribute("cm.company"),
						"description", company.getAttribute("description"));
			}
			call.setOut("output.node.id", output);
			call.setReturnValue("0");
		});
		a_server.register("otgintwebtop", "getmodels", call -> {
			Element output = Nodes.root("output.node.id");
			String company = call.getElement("dataset").getAttribute("company");
			for (Element model : Nodes.children(Nodes.read(m_file), "model")) {
				if (model.getAttribute("company").equals(company)) {
					copyAttributes(model, Nodes.add(output, "model"));
				}
			}
			call.setOut("output.node.id", output);
			call.setReturnValue("0");
		});
		a_server.register("ottidedllcontxt", "ttidedllcontxt.set.activity.context", call -> {
			boolean known = false;
			for (Element process : Nodes.children(Nodes.read(m_file), "process")) {
				known |= Nodes.find(process, "activity", "id", call.getString("GUID")) != null;
			}
			call.setOut("ERR_MESS", known ? "" : "Activity " + call.getString("GUID") + " not found");
			call.setReturnValue("");
		});
	}

	private void changeCompany(FunctionCall a_call) throws FunctionException {
		Element company = Nodes.find(Nodes.read(m_file), "company", "number", a_call.getString("comp.number"));
		if (company == null) {
			a_call.setOut("error.mess", "No DEM company for company " + a_call.getString("comp.number"));
			a_call.setReturnValue("-1");
			return;
		}
		Element dataset = Nodes.root("dataset");
		dataset.setAttribute("company", company.getAttribute("number"));
		a_call.setOut("dataset", dataset);
		a_call.setOut("output.node.id", modelNode(company, Nodes.root("output.node.id")));
		a_call.setReturnValue("0");
	}

	private static Element modelNode(Element a_company, Element a_target) {
		a_target.setAttribute("model", a_company.getAttribute("model"));
		a_target.setAttribute("version", a_company.getAttribute("version"));
		a_target.setAttribute("optimization.phase", a_company.getAttribute("optimization.phase"));
		return a_target;
	}

	private void userNode(FunctionCall a_call) throws FunctionException {
		Element dem = Nodes.read(m_file);
		Element requested = a_call.getElement("dataset");
		String number = requested.getAttribute("company");
		if (number.isEmpty()) {
			number = m_users.user(a_call.getUser()).getAttribute("company");
		}
		Element company = Nodes.find(dem, "company", "number", number);
		if (company == null) {
			fail(a_call, "No DEM company " + number);
			return;
		}
		Element dataset = modelNode(company, Nodes.root("dataset"));
		dataset.setAttribute("company", number);
		dataset.setAttribute("log.company", number);
		dataset.setAttribute("fin.company", number);
		a_call.setOut("dataset", dataset);
		String user = a_call.getElement("user").hasAttribute("id") ? a_call.getElement("user").getAttribute("id") : a_call.getUser();
		Element output = Nodes.root("output.node.id");
		Nodes.add(output, "user", "description", m_users.user(user).getAttribute("name"), "dem_key", key(user, "user"), "has_childs", "1");
		a_call.setOut("output.node.id", output);
		a_call.setOut("error.mess", "");
		a_call.setReturnValue("0");
	}

	private void childNodes(FunctionCall a_call) throws FunctionException {
		Element dem = Nodes.read(m_file);
		Element parent = a_call.getElement("node");
		Element output = Nodes.root("output.node.id");
		if (parent != null && "user".equals(parent.getAttribute("type"))) {
			Element user = Nodes.find(dem, "user", "code", parent.getAttribute("id"));
			for (String roleId : user == null ? new String[0] : user.getAttribute("roles").split(" ")) {
				Element role = Nodes.find(dem, "role", "id", roleId);
				Nodes.add(output, "role", "description", role.getAttribute("description"), "dem_key", key(roleId, "role"), "has_childs", "1");
			}
		} else if (parent != null && "role".equals(parent.getAttribute("type"))) {
			for (Element process : Nodes.children(dem, "process")) {
				if (Arrays.asList(process.getAttribute("roles").split(" ")).contains(parent.getAttribute("id"))) {
					Nodes.add(output, "process", "description", process.getAttribute("description"),
							"dem_key", key(process.getAttribute("id"), "process"), "has_childs", "0");
				}
			}
		} else {
			fail(a_call, "Unknown DEM node");
			return;
		}
		a_call.setOut("output.node.id", output);
		a_call.setOut("error.mess", "");
		a_call.setReturnValue("0");
	}

	private static String key(String a_id, String a_type) {
		Element node = Nodes.root("node");
		node.setAttribute("id", a_id);
		node.setAttribute("type", a_type);
		if ("process".equals(a_type)) {
			node.setAttribute("process.id", a_id);
		}
		return serialize(node);
	}

	private static String serialize(Element a_node) {
		StringBuilder xml = new StringBuilder("<").append(a_node.getNodeName());
		NamedNodeMap attributes = a_node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			xml.append(' ').append(attribute.getName()).append("=\"").append(XmlUtil.escapeAttributeValue(attribute.getValue())).append('"');
		}
		return xml.append("/>").toString();
	}

	/** @return the process the request's node key names, null (and the call failed) when unknown */
	private Element process(FunctionCall a_call) throws FunctionException {
		Element key = a_call.getElement("node");
		Element process = key == null ? null : Nodes.find(Nodes.read(m_file), "process", "id", key.getAttribute("process.id"));
		if (process == null) {
			fail(a_call, "Process " + (key == null ? "" : key.getAttribute("process.id")) + " not found");
		}
		return process;
	}

	private static void fail(FunctionCall a_call, String a_message) {
		a_call.setOut("error.mess", a_message);
		a_call.setReturnValue("-1");
	}

	private void processDiagram(FunctionCall a_call) throws FunctionException {
		Element process = process(a_call);
		if (process == null) {
			return;
		}
		Element output = Nodes.root("output.node.id");
		Nodes.addText(Nodes.add(output, "project_model"), "atr", process.getAttribute("model")).setAttribute("name", "model");
		Element diagram = Nodes.add(output, "business_process_diagram");
		for (String name : new String[] { "description", "id" }) {
			Nodes.addText(diagram, "atr", process.getAttribute(name)).setAttribute("name", name);
		}
		Nodes.addText(diagram, "atr", a_call.getElement("dataset").getAttribute("company")).setAttribute("name", "company");
		for (Element element : Nodes.children(process, null)) {
			if (Arrays.asList("state", "activity", "transition").contains(element.getNodeName())) {
				Element copy = Nodes.add(diagram, element.getNodeName());
				NamedNodeMap attributes = element.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Attr attribute = (Attr) attributes.item(i);
					Nodes.addText(copy, "atr", attribute.getValue()).setAttribute("name", attribute.getName());
				}
			}
		}
		succeed(a_call, output);
	}

	private void roles(FunctionCall a_call) throws FunctionException {
		Element process = process(a_call);
		if (process == null) {
			return;
		}
		Element dem = Nodes.read(m_file);
		boolean showExcluded = !"0".equals(a_call.getElement("dataset").getAttribute("show.excluded"));
		List<String> excluded = Arrays.asList(process.getAttribute("excluded.roles").split(" "));
		Element output = Nodes.root("output.node.id");
		for (String roleId : process.getAttribute("roles").split(" ")) {
			if (showExcluded || !excluded.contains(roleId)) {
				Element role = copyAttributes(Nodes.find(dem, "role", "id", roleId), Nodes.add(output, "role"));
				role.setAttribute("excluded", excluded.contains(roleId) ? "1" : "2");
			}
		}
		succeed(a_call, output);
	}

	private void properties(FunctionCall a_call) throws FunctionException {
		Element process = process(a_call);
		if (process == null) {
			return;
		}
		Element output = Nodes.root("output.node.id");
		Element properties = Nodes.add(output, "properties");
		for (Element property : Nodes.children(process, "property")) {
			Element category = Nodes.find(properties, "category", "label", property.getAttribute("category"));
			if (category == null) {
				category = Nodes.add(properties, "category", "label", property.getAttribute("category"));
			}
			Nodes.add(category, "property", "code", property.getAttribute("code"), "description", property.getAttribute("description"),
					"label", property.getAttribute("label"));
		}
		succeed(a_call, output);
	}

	private void helpTexts(FunctionCall a_call) throws FunctionException {
		Element process = process(a_call);
		if (process == null) {
			return;
		}
		Element output = Nodes.root("output.node.id");
		Nodes.addText(output, "title", process.getAttribute("description"));
		for (Element help : Nodes.children(process, "help")) {
			Element text = Nodes.addText(output, "demhelp", XmlUtil.getTextForNode(help));
			text.setAttribute("type_description", help.getAttribute("type_description"));
			text.setAttribute("description", help.getAttribute("description"));
		}
		succeed(a_call, output);
	}

	private static void succeed(FunctionCall a_call, Element a_output) {
		a_call.setOut("output.node.id", a_output);
		a_call.setOut("error.mess", "");
		a_call.setReturnValue("0");
	}

	private static Element copyAttributes(Element a_from, Element a_to) {
		NamedNodeMap attributes = a_from.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			a_to.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return a_to;
	}
}
