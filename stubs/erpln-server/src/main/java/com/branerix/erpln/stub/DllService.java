// Stand-in for the ERP LN server: dispatches BaanDLL requests to the registered backend functions.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

/**
 * Handles {@code <constructor language="BaanDLL"><dll/><method/><parameters/></constructor>}:
 * the function registered for dll + method computes the reply
 * {@code <reply><fn><fn>ret</fn><out-param/>...</fn></reply>}; a query-by-DLL request
 * (with a cursor) gets its rows paged in a {@code <dataset>}.
 */
class DllService {

	private final Map<String, BackendFunction> m_functions = new ConcurrentHashMap<>();

	void register(String a_dll, String a_method, BackendFunction a_function) {
		m_functions.put(key(a_dll, a_method), a_function);
	}

	private static String key(String a_dll, String a_method) {
		return a_dll + "::" + a_method.toLowerCase();
	}

	byte[] handle(byte[] a_request, String a_user) {
		try {
			Element request = Xml.parse(a_request);
			if (!"constructor".equals(request.getNodeName()) || !"BaanDLL".equals(request.getAttribute("language"))) {
				throw new FunctionException("Not a BaanDLL request: " + request.getNodeName());
			}
			String dll = Xml.childText(request, "dll");
			String method = Xml.childText(request, "method");
			BackendFunction function = (dll == null || method == null) ? null : m_functions.get(key(dll, method));
			if (function == null) {
				throw new FunctionException("Function " + method + " not found in dll " + dll);
			}
			Element parametersElement = XmlUtil.getFirstChildElementNamed(request, "parameters", false);
			List<Element> parameters = parametersElement == null ? new java.util.ArrayList<Element>() : Xml.children(parametersElement);
			Element cursor = XmlUtil.getFirstChildElementNamed(request, "cursor", false);
			if (cursor != null && !parameters.isEmpty() && "constructor".equals(parameters.get(0).getNodeName())) {
				parameters.remove(0); // the copy of the query-by-DLL constructor
			}

			FunctionCall call = new FunctionCall(dll, method, parameters, a_user);
			function.call(call);

			if (cursor != null && call.getRows() != null) {
				return queryReply(request, call.getRows());
			}
			return functionReply(request, method, parameters, call);
		} catch (FunctionException e) {
			return Xml.error(e.getMessage());
		}
	}

	private static byte[] functionReply(Element a_request, String a_method, List<Element> a_parameters, FunctionCall a_call) {
		Element reply = Xml.newRoot("reply");
		Element fn = XmlUtil.createChildElement(reply, a_method);
		Element methodElement = XmlUtil.getFirstChildElementNamed(a_request, "method", false);
		if ("out".equals(methodElement.getAttribute("scope"))) {
			Element returned = XmlUtil.createChildElementWithText(fn, a_method, a_call.getReturnNode() == null ? a_call.getReturnValue() : null);
			if (a_call.getReturnNode() != null) {
				XmlUtil.appendChild(returned, a_call.getReturnNode());
			}
		}
		for (Element parameter : a_parameters) {
			String scope = parameter.getAttribute("scope");
			if (!"out".equals(scope) && !"inout".equals(scope)) {
				continue;
			}
			String name = parameter.getNodeName();
			Object value = a_call.getOut(name);
			if (value instanceof Element && ((Element) value).getNodeName().equals(name)) {
				XmlUtil.appendChild(fn, (Element) value); // the value is the parameter element itself
				continue;
			}
			Element out = XmlUtil.createChildElement(fn, name);
			if (value instanceof Element) {
				XmlUtil.appendChild(out, (Element) value);
			} else if (value != null) {
				XmlUtil.appendText(out, (String) value);
			} else if ("inout".equals(scope)) {
				XmlUtil.appendText(out, XmlUtil.getTextForNode(parameter));
			}
		}
		return Xml.bytes(reply);
	}

	private static byte[] queryReply(Element a_request, List<Element> a_rows) {
		Element reply = Xml.newRoot("reply");
		Element dataset = XmlUtil.createChildElement(reply, "dataset");
		Element constructor = (Element) a_request.cloneNode(true);
		Element parameters = XmlUtil.getFirstChildElementNamed(constructor, "parameters", false);
		Element injected = XmlUtil.getFirstChildElement(parameters);
		if (injected != null && "constructor".equals(injected.getNodeName())) {
			parameters.removeChild(injected);
		}
		Xml.appendPage(dataset, a_rows, constructor, "qbd");
		return Xml.bytes(reply);
	}
}
