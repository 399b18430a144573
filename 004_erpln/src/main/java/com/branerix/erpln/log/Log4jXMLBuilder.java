package com.branerix.erpln.log;

import com.branerix.erpln.util.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates a logging file based upon the consequences of the Log4Jxmlreader.
 * This class uses the functionality of XMLUtil to form an xml document,
 * which can afterwards be converted into a xml file.
 * 
 */

public class Log4jXMLBuilder {
	/**
	 * Replaced with a fresh document by createRootDocument on every save, so nothing carries over
	 * between saves.
	 */
	private Document mDocument;
	private String mResource = null;
	private Log4jXMLObject mXMLObject;

	/**
	 * Only the same package or subclasses can create a builder. pLog4jLocation is both the file
	 * written and the file DOMConfigurator then loads.
	 */
	protected Log4jXMLBuilder(Log4jXMLObject pXMLObject, String pLog4jLocation) {
		mXMLObject = pXMLObject;
		mResource = pLog4jLocation;
	}

	/**
	 * Save configuration file for Log4j configuration
	 * @throws FileNotFoundException
	 * @throws TransformerException
	 */
	protected void saveConfiguration() throws FileNotFoundException,
			TransformerException {
		// Children are appended in the order log4j.dtd requires: appenders first, then loggers,
		// then root last. Changing the order of these calls yields a file that no longer matches
		// the DTD.
		Element root = createRootDocument();

		// append all appenders to the root
		if (mXMLObject.getFA_FileAppenderName() != null
				&& !mXMLObject.getFA_FileAppenderName().equals(""))
			addFileAppender(root);

		// Only a null console name skips this element; an empty name still writes an appender,
		// although addRootAppenderReferences adds no reference for it.
		if (mXMLObject.getCA_ConsoleAppenderName() != null)
			addConsoleAppender(root);

		// add all loggers
		HashMap<String, String> loggers = mXMLObject.getLoggers();

		// HashMap iteration order is unspecified, so logger elements may come out in a different
		// order from one save to the next.
		for (String name : loggers.keySet()) {
			String level = loggers.get(name);
			addLogger(root, name, level);
		}

		// add root appenders references
		addRootAppenderReferences(root);

		File file = new File(mResource);

		// Prepare the output file
		FileOutputStream stream = new FileOutputStream(file);

		// The stream is closed before DOMConfigurator reads the file, so it sees the whole
		// content. If the transform throws, log4j is not reconfigured, but the file has already
		// been truncated by opening it.
		try {
			// outputs the document as an XML file
			outputXMLElement(root, stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// closing failure does not affect the written configuration
			}
		}

		// configure log4j using new xml file
		DOMConfigurator.configure(mResource);
	}

	/**
	 * Creates document root element
	 * @return Element
	 */
	private Element createRootDocument() {
		// create a new document for the appenders to be appended
		mDocument = XmlUtil.newDocument();

		// The prefixed name is created without a namespace; the xmlns:log4j attribute below is
		// what declares the prefix in the written text.
		Element root = mDocument.createElement("log4j:configuration");

		mDocument.appendChild(root);

		root.setAttribute("xmlns:log4j", "http://jakarta.apache.org/log4j/");
		// Keeps log4j's internal status output off when this file is loaded.
		root.setAttribute("debug", "false");

		return root;
	}

	/**
	 * Adds file-appender element to root-element 
	 * @param pRootElement
	 */
	private void addFileAppender(Element pRootElement) {
		/**
		 * Set Appender node
		 */
		Element appenderElement = XmlUtil.createChildElement(pRootElement,
				"appender");

		appenderElement.setAttribute("name", mXMLObject.getFA_FileAppenderName());
		appenderElement.setAttribute("class", mXMLObject.getFA_FileAppenderClass());

		/**
		 * Set Param Node
		 */
		Set<String> keySet = mXMLObject.getFA_Params().keySet();
		// Every file-appender param read from the file is written back, one param element each.
		for (String key : keySet) {
			String value = mXMLObject.getFA_Param(key);

			Element paramFileElement = XmlUtil.createChildElement(
					appenderElement, "param");

			paramFileElement.setAttribute("name", key);
			paramFileElement.setAttribute("value", value);
		}

		/**
		 * Set Layout node
		 */
		Element layoutElement = XmlUtil.createChildElement(appenderElement,
				"layout");

		layoutElement.setAttribute("class",
				mXMLObject.getFA_AppendLayoutClass());

		// Only one layout param, the pattern name/value pair, is written.
		Element layoutParamElement = XmlUtil.createChildElement(
				layoutElement, "param");

		layoutParamElement.setAttribute("name",
				mXMLObject.getFA_AppendLayoutPatternName());
		layoutParamElement.setAttribute("value",
				mXMLObject.getFA_AppendLayoutPatternValue());

	}

	/**
	 * Adds console-appender element to root-element
	 * @param pRootElement
	 */
	private void addConsoleAppender(Element pRootElement) {
		/**
		 * Set Appender node
		 */
		Element appenderElement = XmlUtil.createChildElement(pRootElement,
				"appender");

		appenderElement.setAttribute("name",
				mXMLObject.getCA_ConsoleAppenderName());
		appenderElement.setAttribute("class",
				mXMLObject.getCA_ConsoleAppenderClass());

		/**
		 * Set Param Node
		 */
		Element paramTargetElement = XmlUtil.createChildElement(
				appenderElement, "param");

		paramTargetElement.setAttribute("name",
				mXMLObject.getCA_ConsoleTargetName());
		paramTargetElement.setAttribute("value",
				mXMLObject.getCA_ConsoleTargetValue());

		/**
		 * Set Layout node
		 */

		Element layoutElement = XmlUtil.createChildElement(appenderElement,
				"layout");

		layoutElement.setAttribute("class",
				mXMLObject.getCA_ConsoleLayoutClass());

		Element layoutParamElement = XmlUtil.createChildElement(
				layoutElement, "param");

		layoutParamElement.setAttribute("name",
				mXMLObject.getCA_ConsoleLayoutPatternName());
		layoutParamElement.setAttribute("value",
				mXMLObject.getCA_ConsoleLayoutPatternValue());
	}

	/**
	 * Method to add appender-references to root-level
	 * @param pRootElement
	 */
	private void addRootAppenderReferences(Element pRootElement) {
		/**
		 * Set Root node
		 */
		Element appenderRootElement = XmlUtil.createChildElement(
				pRootElement, "root");

		// Inside root, the level element must come before the appender-ref elements.
		Element paramThresholdElement = XmlUtil.createChildElement(
				appenderRootElement, "level");

		paramThresholdElement.setAttribute("value",
				mXMLObject.getRootLevelValue());

		/**
		 * Adds reference to Console Appender
		 */
		if (mXMLObject.getCA_ConsoleAppenderName() != null
				&& !mXMLObject.getCA_ConsoleAppenderName().equals("")) {
			// The console reference is written before the file reference, so the console appender
			// is attached first.
			Element appenderRefConsoleElement = XmlUtil.createChildElement(
					appenderRootElement, "appender-ref");

			appenderRefConsoleElement.setAttribute("ref",
					mXMLObject.getCA_ConsoleAppenderName());

		}

		/**
		 * Adds reference to File Appender
		 */
		if (mXMLObject.getFA_FileAppenderName() != null
				&& !mXMLObject.getFA_FileAppenderName().equals("")) {
			Element appenderRefFileElement = XmlUtil.createChildElement(
					appenderRootElement, "appender-ref");

			appenderRefFileElement.setAttribute("ref",
					mXMLObject.getFA_FileAppenderName());

		}
	}

	/**
	 * Adds logger to root-level with given parameter
	 * @param pRootElement
	 * @param name
	 * @param level
	 */
	private void addLogger(Element pRootElement, String name, String level) {
		/**
		 * Set Logger node
		 */
		Element loggerRootElement = XmlUtil.createChildElement(pRootElement,
				"logger");

		loggerRootElement.setAttribute("name", name);

		/**
		 * Set logger level
		 */
		Element loggerLevelElement = XmlUtil.createChildElement(
				loggerRootElement, "level");

		loggerLevelElement.setAttribute("value", level);
	}

	/**
	 * Outputs an Element node into an XML file
	 * @param element
	 * @param out
	 * @throws TransformerException
	 */
	private void outputXMLElement(Element element, OutputStream out) throws TransformerException {

		TransformerFactory transFactory = TransformerFactory.newInstance();
		// Set on the factory before newTransformer so that the transformer is created with it.
		transFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

		Transformer transformer = transFactory.newTransformer();

		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer
				.setOutputProperty(OutputKeys.VERSION, "1.0");
		// The doctype names log4j.dtd by system id; DOMConfigurator resolves that name itself when
		// it parses the file.
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "log4j.dtd");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		Result result = new StreamResult(out);
		Source source = new DOMSource(element);

		transformer.transform(source, result);
	}
}
