// Stand-in for the ERP LN server: BDE calls over a small in-memory store.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Handles {@code <{method}Request><ControlArea/><DataArea><bde/></DataArea></{method}Request>}
 * and answers {@code <{method}Response><ControlArea/><DataArea/><InformationArea/></{method}Response>}.
 * Methods: create, show, list, update, delete. An entity is identified by the text of
 * its first child element; show/list/update/delete match on the non-empty child values
 * given in the request. list also matches on the child values of the ControlArea's
 * selection and filter, and pages by iteratorFetchSize: iteratorID names the rest of
 * that list (kept by the stand-in) for the next page and is left out after the last one.
 * A failure has return value 1 and its message in the InformationArea. Within a local
 * transaction the changes are kept apart until commit.
 */
class BdeService {

	/** Result of a BDE call: return value and response XML. */
	static final class Result {
		final int returnValue;
		final byte[] response;

		Result(int a_returnValue, byte[] a_response) {
			returnValue = a_returnValue;
			response = a_response;
		}
	}

	/** The changes of a local transaction, applied on commit. */
	static final class Transaction {
		private final List<Runnable> m_changes = new ArrayList<>();
	}

	private final Map<String, List<Element>> m_store = new HashMap<>();
	private final Map<String, BdeFunction> m_functions = new HashMap<>();
	/** iteratorID -> the entities of a list not answered yet */
	private final Map<Integer, List<Element>> m_iterators = new HashMap<>();
	private int m_lastIterator;

	/** Serves BDE name + method with the function instead of the store. */
	synchronized void register(String a_bdeName, String a_method, BdeFunction a_function) {
		m_functions.put(a_bdeName + "::" + a_method, a_function);
	}

	synchronized Result dispatch(String a_bdeName, String a_method, byte[] a_request, Transaction a_transaction) {
		Element response = Xml.newRoot(a_method + "Response");
		Element controlArea = XmlUtil.createChildElement(response, "ControlArea");
		Element dataArea = XmlUtil.createChildElement(response, "DataArea");
		Element information = XmlUtil.createChildElement(response, "InformationArea");
		try {
			Element request = Xml.parse(a_request);
			BdeFunction function = m_functions.get(a_bdeName + "::" + a_method);
			if (function != null) {
				function.call(XmlUtil.getFirstChildElementNamed(request, "DataArea", false), dataArea);
				return new Result(0, Xml.bytes(response));
			}
			Element requestControl = XmlUtil.getFirstChildElementNamed(request, "ControlArea", false);
			Element entity = XmlUtil.getFirstChildElement(XmlUtil.getFirstChildElementNamed(request, "DataArea", false));
			List<Element> entities = m_store.computeIfAbsent(a_bdeName, k -> new ArrayList<Element>());

			switch (a_method) {
			case "create":
				requireEntity(entity, a_method);
				if (find(entities, key(entity)) != null) {
					throw new FunctionException(a_bdeName + " " + keyText(entity) + " already exists");
				}
				Element created = (Element) Xml.newRoot("store").getOwnerDocument().importNode(entity, true);
				change(a_transaction, () -> entities.add(created));
				XmlUtil.appendChild(dataArea, entity);
				break;

			case "show":
				requireEntity(entity, a_method);
				Element found = match(entities, entity).stream().findFirst()
						.orElseThrow(() -> new FunctionException(a_bdeName + " " + keyText(entity) + " not found"));
				XmlUtil.appendChild(dataArea, found);
				break;

			case "list":
				int iterator = intValue(requestControl, "iteratorID", -1);
				List<Element> matches = (iterator >= 0) ? m_iterators.remove(iterator) : entities;
				if (matches == null) {
					throw new FunctionException("Iterator " + iterator + " unknown");
				}
				if (iterator < 0) {
					for (Element example : new Element[] { entity, XmlUtil.getFirstChildElementNamed(requestControl, "selection", false),
							XmlUtil.getFirstChildElementNamed(requestControl, "filter", false) }) {
						matches = (example == null) ? matches : match(matches, example);
					}
					int max = intValue(requestControl, "maxNumberOfObjects", -1);
					matches = matches.subList(0, (max >= 0) ? Math.min(max, matches.size()) : matches.size());
				}
				int end = Math.min(matches.size(), Math.max(intValue(requestControl, "iteratorFetchSize", matches.size()), 1));
				for (int i = 0; i < end; i++) {
					XmlUtil.appendChild(dataArea, matches.get(i));
				}
				if (end < matches.size()) {
					m_iterators.put(++m_lastIterator, new ArrayList<>(matches.subList(end, matches.size())));
					XmlUtil.createChildElementWithText(controlArea, "iteratorID", Integer.toString(m_lastIterator));
				}
				break;

			case "update":
			case "delete":
				requireEntity(entity, a_method);
				Element existing = find(entities, key(entity));
				if (existing == null) {
					throw new FunctionException(a_bdeName + " " + keyText(entity) + " not found");
				}
				if (a_method.equals("update")) {
					Element updated = (Element) existing.getOwnerDocument().importNode(entity, true);
					change(a_transaction, () -> entities.set(entities.indexOf(existing), updated));
					XmlUtil.appendChild(dataArea, entity);
				} else {
					change(a_transaction, () -> entities.remove(existing));
				}
				break;

			default:
				throw new FunctionException("Method " + a_method + " not supported by BDE " + a_bdeName);
			}
			return new Result(0, Xml.bytes(response));
		} catch (FunctionException e) {
			XmlUtil.createChildElementWithText(information, "message", e.getMessage());
			return new Result(1, Xml.bytes(response));
		}
	}

	/**
	 * Applies the changes of a committed transaction.
	 */
	synchronized void commit(Transaction a_transaction) {
		for (Runnable change : a_transaction.m_changes) {
			change.run();
		}
		a_transaction.m_changes.clear();
	}

	private static void change(Transaction a_transaction, Runnable a_change) {
		if (a_transaction != null) {
			a_transaction.m_changes.add(a_change);
		} else {
			a_change.run();
		}
	}

	private static void requireEntity(Element a_entity, String a_method) throws FunctionException {
		if (a_entity == null) {
			throw new FunctionException("Method " + a_method + " needs a BDE element in the DataArea");
		}
	}

	private static Element key(Element a_entity) {
		return XmlUtil.getFirstChildElement(a_entity);
	}

	private static String keyText(Element a_entity) {
		return XmlUtil.getTextForNode(key(a_entity));
	}

	private static Element find(List<Element> a_entities, Element a_key) {
		for (Element entity : a_entities) {
			Element key = key(entity);
			if (a_key != null && key != null && key.getNodeName().equals(a_key.getNodeName())
					&& XmlUtil.getTextForNode(key).equals(XmlUtil.getTextForNode(a_key))) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * @return the entities having all non-empty simple values of the request entity
	 */
	private static List<Element> match(List<Element> a_entities, Element a_example) {
		List<Element> matches = new ArrayList<>();
		for (Element entity : a_entities) {
			boolean all = true;
			for (Element value : Xml.children(a_example)) {
				String text = XmlUtil.getTextForNode(value);
				if (!text.isEmpty() && !text.equals(Xml.childText(entity, value.getNodeName()))) {
					all = false;
				}
			}
			if (all) {
				matches.add(entity);
			}
		}
		return matches;
	}

	private static int intValue(Element a_controlArea, String a_name, int a_default) {
		String text = (a_controlArea == null) ? null : Xml.childText(a_controlArea, a_name);
		try {
			return text == null ? a_default : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return a_default;
		}
	}
}
