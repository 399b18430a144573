// Stand-in for the ERP LN server: the web UI's menu functions (menu browser over menu.xml, hidden menu items).
package com.branerix.erpln.stub.webui;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.stub.FunctionCall;
import com.branerix.erpln.stub.FunctionException;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The LN menu of menu.xml: MENU elements hold MENU, SESSION and QUERY items; an item's ORDER is its position
 * (from 1) among its parent's items.
 * <ul>
 * <li>{@code ottdllreadmenu::getstartupmenunodexml} / {@code getstartupmenunode}: the root MENU without items</li>
 * <li>{@code getmenudatawebtopfromxml} (INFO: MENUCODE, LEVELS) / {@code getmenudatawebtop} (menu.code, no.levels):
 * the MENU with its items down to LEVELS levels; errno 1 for an unknown menu code</li>
 * <li>{@code ttdllreadmenu.hide.menu.item} (INFO: MENUCODE, ORDER): hides the item for the user from then on;
 * errno 1 when the menu has no such item</li>
 * </ul>
 */
class MenuFunctions {

	private final Path m_menuFile;
	/** user -> "menucode/order" of the items the user hid */
	private final Map<String, Set<String>> m_hidden = new HashMap<>();

	MenuFunctions(Path a_menuFile) {
		m_menuFile = a_menuFile;
	}

	void registerOn(ErpLnServer a_server) {
		a_server.register("ottdllreadmenu", "getstartupmenunodexml", this::rootNode);
		a_server.register("ottdllreadmenu", "getstartupmenunode", this::rootNode);
		a_server.register("ottdllreadmenu", "getmenudatawebtopfromxml", call -> {
			Element info = call.getElement("INFO");
			childNodes(call, Nodes.text(info, "MENUCODE"), Nodes.text(info, "LEVELS"));
		});
		a_server.register("ottdllreadmenu", "getmenudatawebtop", call -> childNodes(call, call.getString("menu.code"), call.getString("no.levels")));
		a_server.register("ottdllreadmenu", "ttdllreadmenu.hide.menu.item", this::hide);
	}

	private void rootNode(FunctionCall a_call) throws FunctionException {
		Element root = Nodes.read(m_menuFile);
		Element menu = Nodes.root("MENU");
		menu.setAttribute("CODE", root.getAttribute("CODE"));
		menu.setAttribute("DESCRIPTION", root.getAttribute("DESCRIPTION"));
		a_call.setReturnValue(menu);
	}

	private void childNodes(FunctionCall a_call, String a_code, String a_levels) throws FunctionException {
		Element menu = findMenu(Nodes.read(m_menuFile), a_code);
		if (menu == null) {
			a_call.setOut("errno", "1");
			return;
		}
		int levels = a_levels == null || a_levels.isEmpty() ? 1 : Integer.parseInt(a_levels);
		Element holder = Nodes.root("result");
		copy(menu, holder, levels, hidden(a_call.getUser()));
		a_call.setOut("errno", "0");
		a_call.setReturnValue(Nodes.children(holder, "MENU").get(0));
	}

	/** Copies the menu with its items (not hidden) down to a_levels levels. */
	private static void copy(Element a_menu, Element a_target, int a_levels, Set<String> a_hidden) {
		Element copy = Nodes.add(a_target, "MENU", "CODE", a_menu.getAttribute("CODE"), "DESCRIPTION", a_menu.getAttribute("DESCRIPTION"));
		if (a_menu.hasAttribute("ORDER")) {
			copy.setAttribute("ORDER", a_menu.getAttribute("ORDER"));
		}
		if (a_levels <= 0) {
			return;
		}
		List<Element> items = Nodes.children(a_menu, null);
		for (int i = 0; i < items.size(); i++) {
			Element item = items.get(i);
			String order = Integer.toString(i + 1);
			if (a_hidden.contains(a_menu.getAttribute("CODE") + "/" + order)) {
				continue;
			}
			item.setAttribute("ORDER", order);
			if ("MENU".equals(item.getNodeName())) {
				copy(item, copy, a_levels - 1, a_hidden);
			} else {
				Element session = Nodes.add(copy, item.getNodeName(), "CODE", item.getAttribute("CODE"),
						"DESCRIPTION", item.getAttribute("DESCRIPTION"), "ORDER", order);
				if (item.hasAttribute("ARGUMENT")) {
					session.setAttribute("ARGUMENT", item.getAttribute("ARGUMENT"));
				}
			}
		}
	}

	private void hide(FunctionCall a_call) throws FunctionException {
		Element info = a_call.getElement("INFO");
		String code = Nodes.text(info, "MENUCODE");
		String order = Nodes.text(info, "ORDER");
		Element menu = findMenu(Nodes.read(m_menuFile), code);
		boolean known = menu != null && order.matches("\\d+") && Integer.parseInt(order) >= 1
				&& Integer.parseInt(order) <= Nodes.children(menu, null).size();
		if (known) {
			synchronized (this) {
				m_hidden.computeIfAbsent(a_call.getUser(), k -> new HashSet<String>()).add(code + "/" + order);
			}
		}
		a_call.setOut("INFO", info);
		a_call.setOut("errno", known ? "0" : "1");
	}

	private synchronized Set<String> hidden(String a_user) {
		return new HashSet<>(m_hidden.getOrDefault(a_user, new HashSet<String>()));
	}

	private static Element findMenu(Element a_menu, String a_code) {
		if (a_menu.getAttribute("CODE").equals(a_code)) {
			return a_menu;
		}
		for (Element child : Nodes.children(a_menu, "MENU")) {
			Element found = findMenu(child, a_code);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
