/*
 * Parses a log4j XML configuration file into a Log4jXMLObject, reading only three kinds of
 * entries: the appenders named CONSOLE or FILE, the root level, and loggers that carry a level.
 * The constructor stores the file location, and ReadXmlFromFile does all the work in one pass over
 * the root element's direct children. The parser is set not to resolve external entities or load
 * external DTDs. The reader registers itself as the SAX error handler, so parse errors are logged
 * through ESAPI rather than rethrown by these callbacks.
 */
package com.branerix.erpln.log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads the Log4j.xml file in order to be able to check the
 * configurations defined inside the file
 * 
 */

public class Log4jXMLReader implements ErrorHandler {
	/**
	 * Used only by the ErrorHandler callbacks at the end of the class.
	 */
	private static final Logger LOG = ESAPI.getLogger(Log4jXMLReader.class);

	private String mFileName = null;
	private String mAdapterName = null;

	public Log4jXMLReader(String pAdapterName, String pLog4jLocation) {
		mAdapterName = pAdapterName;

		mFileName = pLog4jLocation;
		// Only null is rejected here; a path that does not exist is not detected until
		// ReadXmlFromFile parses it.
		if (mFileName == null)
			throw new IllegalArgumentException(
					"No location for log4j.xml specified.");
	}

	/**
	 * Element names are matched case-insensitively, and any single-valued setting seen twice keeps
	 * the last occurrence. Parser and I/O failures propagate to the caller.
	 */
	public Log4jXMLObject ReadXmlFromFile() throws Exception {
		Log4jXMLObject logObj = new Log4jXMLObject();

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();

		// Do not resolve external entities or load external DTDs
		docBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name is Xerces-specific; a parser that does not recognise it makes
		// setFeature throw ParserConfigurationException, which leaves the method.
		docBuilderFactory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Entity references stay as nodes in the tree instead of being replaced by their text.
		docBuilderFactory.setExpandEntityReferences(false);

		// Create the document builder.
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		// error and warning only log, so problems the parser can recover from do not stop the
		// parse.
		docBuilder.setErrorHandler(this);

		// Parse the log4j.xml file and return a doc.
		Document xmlDoc = docBuilder.parse(new File(mFileName));

		// The root element's own name is not checked, so the same walk runs over any XML document.
		Element rootElement = xmlDoc.getDocumentElement();

		// Find all nodes in the log4j.xml file
		NodeList log4jConfiguration = rootElement.getChildNodes();

		// Loop through all items and pick up the correct nodes
		for (int i = 0; i < log4jConfiguration.getLength(); i++) {
			// Text and comment nodes report names such as "#text", so they never match, and the
			// casts to Element below only see element nodes.
			if (log4jConfiguration.item(i).getNodeName()
					.equalsIgnoreCase("appender")) {
				Element appenderElement = (Element) log4jConfiguration.item(i);

				// getAttribute returns "" for a missing attribute, so an appender without a name
				// matches neither branch and is skipped.
				String appenderName = appenderElement.getAttribute("name");

				// Only the CONSOLE and FILE appenders are read
				if (appenderName.equalsIgnoreCase("CONSOLE")) {
					// The name is stored as written, e.g. "Console" keeps that casing even though
					// the match above ignored case.
					logObj.setCA_ConsoleAppenderName(appenderElement
							.getAttribute("name"));
					logObj.setCA_ConsoleAppenderClass(appenderElement
							.getAttribute("class"));

					NodeList list = appenderElement.getChildNodes();

					for (int k = 0; k < list.getLength(); k++) {
						Node consoleAppenderNode = list.item(k);

						if (consoleAppenderNode.getNodeName().equalsIgnoreCase(
								"param")) {
							Element consoleAppenderElement = (Element) consoleAppenderNode;

							// Only the Target parameter is read
							if (consoleAppenderElement.getAttribute("name")
									.equals("Target")) {
								// Unlike the element names, the "Target" check is case-sensitive,
								// so a param named "target" is ignored.
								logObj.setCA_ConsoleTargetName(consoleAppenderElement
										.getAttribute("name"));

								logObj.setCA_ConsoleTargetValue(consoleAppenderElement
										.getAttribute("value"));
							}
						} else if (consoleAppenderNode.getNodeName()
								.equalsIgnoreCase("layout")) {
							Element consoleAppenderElement = (Element) consoleAppenderNode;

							logObj.setCA_ConsoleLayoutClass(consoleAppenderElement
									.getAttribute("class"));

							NodeList list2 = consoleAppenderElement
									.getChildNodes();

							// Each layout param overwrites the previous one, so with params A then
							// B the stored pattern name is B.
							for (int l = 0; l < list2.getLength(); l++) {
								Node consoleAppenderLayoutNode = list2.item(l);

								if (consoleAppenderLayoutNode.getNodeName()
										.equalsIgnoreCase("param")) {
									Element consoleAppenderLayoutElement = (Element) consoleAppenderLayoutNode;

									logObj.setCA_ConsoleLayoutPatternName(consoleAppenderLayoutElement
											.getAttribute("name"));
									logObj.setCA_ConsoleLayoutPatternValue(consoleAppenderLayoutElement
											.getAttribute("value"));
								}
							}
						}
					}
				} else if (appenderName.equalsIgnoreCase("FILE")) {
					logObj.setFA_FileAppenderName(appenderElement
							.getAttribute("name"));

					logObj.setFA_FileAppenderClass(appenderElement
							.getAttribute("class"));

					NodeList list = appenderElement.getChildNodes();

					for (int k = 0; k < list.getLength(); k++) {
						Node fileAppenderNode = list.item(k);

						if (fileAppenderNode.getNodeName().equalsIgnoreCase(
								"param")) {
							Element fileAppenderElement = (Element) fileAppenderNode;

							// Every FILE param is passed on, unlike the console branch, which
							// keeps only Target.
							logObj.addFA_Param(fileAppenderElement.getAttribute("name"), fileAppenderElement
											.getAttribute("value"));
						} else if (fileAppenderNode.getNodeName()
								.equalsIgnoreCase("layout")) {
							Element fileAppenderElement = (Element) fileAppenderNode;

							logObj.setFA_AppendLayoutClass(fileAppenderElement.getAttribute("class"));

							NodeList list2 = fileAppenderElement
									.getChildNodes();

							for (int l = 0; l < list2.getLength(); l++) {
								Node fileAppenderLayoutNode = list2.item(l);

								if (fileAppenderLayoutNode.getNodeName()
										.equalsIgnoreCase("param")) {
									Element fileAppenderLayoutElement = (Element) fileAppenderLayoutNode;

									logObj.setFA_AppendLayoutPatternName(fileAppenderLayoutElement
											.getAttribute("name"));
									logObj.setFA_AppendLayoutPatternValue(fileAppenderLayoutElement
											.getAttribute("value"));
								}
							}
						}
					}
				}
			} else if (log4jConfiguration.item(i).getNodeName()
					.equalsIgnoreCase("root")) {
				NodeList list = log4jConfiguration.item(i).getChildNodes();

				for (int k = 0; k < list.getLength(); k++) {
					Node fileAppenderRootNode = list.item(k);

					if (fileAppenderRootNode.getNodeName().equalsIgnoreCase(
							"level")) {
						Element fileAppenderRootElement = (Element) fileAppenderRootNode;
						// The last level child wins; appender-ref children of root are not read.
						logObj.setRootLevelValue(fileAppenderRootElement.getAttribute("value"));
					}
				}
			} else if (log4jConfiguration.item(i).getNodeName()
					.equalsIgnoreCase("logger")) {
				Element loggerElement = (Element) log4jConfiguration.item(i);

				String loggerName = loggerElement.getAttribute("name");
				// null means no level element was seen; a level element without a value attribute
				// yields "", which still gets the logger added.
				String loggerLevel = null;

				NodeList list = loggerElement.getChildNodes();

				for (int k = 0; k < list.getLength(); k++) {
					Node loggerNode = list.item(k);

					if (loggerNode.getNodeName().equalsIgnoreCase("level")) {
						Element loggerLevelElement = (Element) loggerNode;

						loggerLevel = loggerLevelElement.getAttribute("value");
					}
				}

				// Make sure that only loggers with a level are added
				if (loggerLevel != null)
					logObj.addLogger(loggerName, loggerLevel);
			}
		}

		// If no root level is given fall back on Errors only
		if (logObj.getRootLevelValue() == null)
			logObj.setRootLevelValue("ERROR");

		// The root level is never null here, but a root level element with no value attribute
		// leaves "", which the ERROR fallback does not replace.
		return logObj;
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		// Logged only; the exception is not rethrown from this callback.
		LOG.error(Logger.EVENT_FAILURE, exception.getMessage(), exception);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		// Logged with the same failure event type as error.
		LOG.error(Logger.EVENT_FAILURE, exception.getMessage(), exception);
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		// Warnings are written at error severity but tagged EVENT_UNSPECIFIED instead of
		// EVENT_FAILURE.
		LOG.error(Logger.EVENT_UNSPECIFIED, exception.getMessage(), exception);
	}
}
