// Stand-in for the ERP LN server: one BaanDLL call as a backend function sees it.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The parameters of a BaanDLL request and the results a function gives back:
 * a return value, out parameter values (text or XML) and, for query-by-DLL,
 * the rows of the data set.
 */
public class FunctionCall {

	private final String m_dll;
	private final String m_method;
	private final Map<String, Element> m_parameters = new LinkedHashMap<>();
	private final Map<String, Object> m_outValues = new LinkedHashMap<>();
	private String m_returnValue = "";
	private Element m_returnNode;
	private List<Element> m_rows;
	private final String m_user;

	FunctionCall(String a_dll, String a_method, List<Element> a_parameters, String a_user) {
		m_dll = a_dll;
		m_method = a_method;
		m_user = a_user;
		for (Element parameter : a_parameters) {
			m_parameters.put(parameter.getNodeName(), parameter);
		}
	}

	public String getDll() {
		return m_dll;
	}

	public String getMethod() {
		return m_method;
	}

	/**
	 * @return the ERP user of the session
	 */
	public String getUser() {
		return m_user;
	}

	/**
	 * @return the text of the parameter, null when the request has no such parameter
	 */
	public String getString(String a_name) {
		Element parameter = m_parameters.get(a_name);
		return parameter == null ? null : XmlUtil.getTextForNode(parameter);
	}

	/**
	 * @return the parameter element itself (XML parameters), null when absent
	 */
	public Element getElement(String a_name) {
		return m_parameters.get(a_name);
	}

	public void setReturnValue(String a_value) {
		m_returnValue = a_value;
	}

	String getReturnValue() {
		return m_returnValue;
	}

	/**
	 * Sets an XML return value (functions returning a node): the element becomes the return element's child.
	 */
	public void setReturnValue(Element a_value) {
		m_returnNode = a_value;
	}

	Element getReturnNode() {
		return m_returnNode;
	}

	/**
	 * Sets an out parameter to a text value.
	 */
	public void setOut(String a_name, String a_value) {
		m_outValues.put(a_name, a_value);
	}

	/**
	 * Sets an out parameter to XML content. An element named as the parameter is the
	 * parameter element itself; another element becomes the parameter's child.
	 */
	public void setOut(String a_name, Element a_value) {
		m_outValues.put(a_name, a_value);
	}

	Object getOut(String a_name) {
		return m_outValues.get(a_name);
	}

	/**
	 * Sets the rows of a query-by-DLL call; the stand-in pages them to the client.
	 */
	public void setRows(List<Element> a_rows) {
		m_rows = new ArrayList<>(a_rows);
	}

	List<Element> getRows() {
		return m_rows;
	}
}
