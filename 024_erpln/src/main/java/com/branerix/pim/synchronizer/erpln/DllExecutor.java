/*
 * Runs ERP LN DLL functions through BaanDLLCall and interprets the XML result that a function
 * returns. execute sets up the call on a given connection, turns a BaanDLLCallException into a
 * DataIntegritySynchronizationException, and returns the return parameter. handleCallResultNode
 * logs each message in a response and throws when the RESULT element signals failure.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.utils.LoggingUtils;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

public class DllExecutor
{
	private static final Logger LOGGER = ESAPI.getLogger(DllExecutor.class);

	private static final String RESULT_TAG = "RESULT";
	private static final String MESSAGES_TAG = "MESSAGES";
	private static final String SEVERITY_TAG = "SEVERITY";
	private static final String ERROR_MESSAGE = "ERPLN function returned the following (error) message(s):\n";

	/**
	 * Names must match a message's SEVERITY attribute exactly, because handleCallResultNode
	 * resolves it with valueOf.
	 */
	public enum Severity
	{
		INFO, WARNING, ERROR
	}

	private DllExecutor()
	{

	}

	public static Parameter execute(ConnectionImpl connection, String iDllName, String iFunctionName, String iReturnType,
			Parameter ... parameters) throws DataIntegritySynchronizationException
	{
		BaanDLLCall baanDLLCall = new BaanDLLCall();
		baanDLLCall.setDLL(iDllName);
		baanDLLCall.setFunction(iFunctionName);
		baanDLLCall.setParameters(parameters);
		baanDLLCall.setReturnType(iReturnType);
		baanDLLCall.attachConnection(connection);
		try
		{
			baanDLLCall.execute();
		}
		catch (BaanDLLCallException e)
		{
			LOGGER.error(Logger.EVENT_FAILURE, "Execute ERPLN dll function failed", e);
			// The failure is logged and rethrown wrapped, so callers deal with one checked
			// exception type.
			throw new DataIntegritySynchronizationException("Execute ERPLN dll function failed", e);
		}
		baanDLLCall.detachConnection();
		return baanDLLCall.getReturnParameter();
	}

	public static void handleCallResultNode(Element responseNode) throws DataIntegritySynchronizationException
	{
		Element messagesNode = XmlUtil.getFirstChildElementNamed(responseNode, MESSAGES_TAG, false);
		Element resultNode = XmlUtil.getFirstChildElementNamed(responseNode, RESULT_TAG, false);

		// The call failed when RESULT is absent or its text is FALSE in any case. Any other text,
		// such as TRUE, counts as success, and the messages are then only logged.
		boolean isErrorOrWarningMessageExists = resultNode == null
				|| "FALSE".equalsIgnoreCase(XmlUtil.getTextForNode(resultNode));
		StringBuilder collectiveErrorMessage = new StringBuilder();

		if (messagesNode != null)
		{
			collectiveErrorMessage.append(ERROR_MESSAGE);
			Element messageNode = XmlUtil.getFirstChildElement(messagesNode);
			while (messageNode != null)
			{
				String currentMessage = LoggingUtils.logSanitize(XmlUtil.getTextForNode(messageNode));
				// A message without a SEVERITY attribute, or with an unknown value, raises an
				// unchecked exception here instead of the checked one.
				String severityValue = messageNode.getAttributeNode(SEVERITY_TAG).getTextContent();
				Severity severity = Severity.valueOf(severityValue);
				messageNode = XmlUtil.getNextSiblingElement(messageNode);
				switch (severity)
				{
					case INFO:
						LOGGER.info(Logger.EVENT_UNSPECIFIED, currentMessage);
						break;
					case WARNING:
						// WARNING messages are logged at error level, with an unspecified event
						// rather than a failure event.
						LOGGER.error(Logger.EVENT_UNSPECIFIED, currentMessage);
						break;
					case ERROR:
						// The given message is of error type.
						LOGGER.error(Logger.EVENT_FAILURE, currentMessage);
						break;
					default:
						LOGGER.error(Logger.EVENT_UNSPECIFIED, "Invalid message code given.");
				}
				// Messages are appended back to back after the heading, so two messages come out
				// as "ERROR aWARNING b".
				collectiveErrorMessage.append(severity.name() + " " + currentMessage);
			}
		}

		/* Error conditions, throw exception */
		if (isErrorOrWarningMessageExists)
		{
			throw new DataIntegritySynchronizationException(collectiveErrorMessage.toString());
		}
	}

}
