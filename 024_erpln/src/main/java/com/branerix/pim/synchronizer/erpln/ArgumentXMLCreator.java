package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.TechnicalSynchronizationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Construct an XML like the following:
 * <ARGUMENTS>
 * <ARGUMENT NAME='name'>value</ARGUMENT>
 * </ARGUMENTS>
 */
public final class ArgumentXMLCreator {

	/**
	 * Holds static builders only, so it is never instantiated.
	 */
	private ArgumentXMLCreator() {}
	
    private static final Logger LOGGER = ESAPI.getLogger(ArgumentXMLCreator.class);
	
	/**
	 * Parsed by every call to the map-based builder to give the root to which ARGUMENT children
	 * are added.
	 */
	private static final String ARGUMENTS_TAG = "<ARGUMENTS/>";
	private static final String ARGUMENT_NAME = "ARGUMENT";
	private static final String ATTR_NAME_TAG = "NAME";
	
	/**
	 * Constructs an ARGUMENTS Element with one ARGUMENT element:
	 * <ARGUMENT NAME='name'>Hello</ARGUMENT>
	 * 
	 * @param attrName The value of the NAME attribute
	 * @param argStr The text value of the argument
	 * @return an ARGUMENTS Element.
	 */
	public static Element constructArgumentXML(String attrName, String argStr) {
		// A single value is wrapped in a one-entry list and map so every overload goes through the
		// map-based builder.
		List<String> argStrList = new ArrayList<String>();
		argStrList.add(argStr);
		
		Map<String, List<String>> argMap = new HashMap<String, List<String>>();
		argMap.put(attrName, argStrList);
		
		return constructArgumentXML(argMap);
	}
	
	/**
	 * Constructs an ARGUMENTS Element with one ARGUMENT element per value:
	 * <ARGUMENT NAME='name'>Hello</ARGUMENT>
	 * 
	 * @param attrName The value of the NAME attribute of each argument
	 * @param argStrs The text values of the arguments
	 * @return an ARGUMENTS Element.
	 */
	public static Element constructArgumentXML(String attrName, List<String> argStrs) {
		// An empty list yields an ARGUMENTS element with no children.
		Map<String, List<String>> argMap = new HashMap<String, List<String>>();
		argMap.put(attrName, argStrs);
		
		return constructArgumentXML(argMap);
	}
	
	/**
	 * Constructs an ARGUMENTS Element from a Map.  The key of the map is the NAME attribute,
	 * each value in the list mapped to it becomes the text of one ARGUMENT element.
	 * 
	 * @param argMap A Map with keys corresponding to the NAME attribute, and values corresponding
	 * to the texts of the arguments.
	 * @return an ARGUMENTS Element.
	 */
	public static Element constructArgumentXML(Map<String, List<String>> argMap) {
		//--- Construct the simply-wrapped arguments.
		// <ARGUMENTS/>
		Node rootNode = XmlUtil.convertStringToNode(ARGUMENTS_TAG);
		// A null list for a key throws NullPointerException in the loop. It is logged with the map
		// contents and rethrown as TechnicalSynchronizationException.
		try {
			// Process the map creating "ARGUMENT" elements and
			// adding the appropriate name attributes.
			for (String keyName : argMap.keySet()) {
				List<String> values = argMap.get(keyName);
				for (String value : values) {
					// Construct the argument element:
					// 	<ARGUMENT>value</ARGUMENT>
					Element contactElement = XmlUtil.createChildElementWithText(
							(Element) rootNode,
							ARGUMENT_NAME,
							value);
					
					// Set the key as the NAME attribute
					contactElement.setAttribute(ATTR_NAME_TAG,
							keyName);
				}
			}

			return (Element) rootNode;
		} catch (NullPointerException npe) {
			String message = constructErrorString(argMap, rootNode);
			
			LOGGER.error(Logger.EVENT_FAILURE, message, npe);
			throw new TechnicalSynchronizationException(message, npe);
		}
	}
	
	private static String constructErrorString(Map<String, List<String>> argMap, Node rootNode) {
		StringBuilder messageSB = new StringBuilder();
		messageSB.append("NullPointerException thrown attempting to Strings to XML. ");
		
		for (String keyName : argMap.keySet()) {
			List<String> values = argMap.get(keyName);
			messageSB.append(argMap.get(keyName) + " Key name: " +
					keyName + " " + toString(values) +
					" Root node:" + rootNode);
		}
		
		return messageSB.toString();
	}
	
	/**
	 * Lists values with a trailing separator, e.g. ["a", "b"] gives "{a, b, }".
	 */
	private static String toString(Collection<String> values) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (String value : values) {
			sb.append(value + ", ");
		}
		sb.append("}");
		
		return sb.toString();
	}
}
