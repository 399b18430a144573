/*
 * SAX handler that reads a connection points XML file into a map of ConnectionPoint objects keyed
 * by name. startElement builds a point from a connectionpoint or alias element and attaches an
 * activation from a nested activation element, and endElement stores the finished point. The
 * checks rely on a flag set while inside the connectionpoints root and on the current point field,
 * so elements must appear in that nesting. A missing required attribute aborts the parse with a
 * SAXException, which parse logs rather than throws.
 */
package com.branerix.erpln.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseXml extends DefaultHandler {

	/**
	 * Filled in document order, so a later point with the same name replaces the earlier one.
	 */
	HashMap<String, ConnectionPoint> m_EndpointHashmap = new HashMap<String, ConnectionPoint>();
	
	private static final String CONNECTIONPOINT = "connectionpoint";
	private static final String CONN_NAME = "name";
	private static final String CONN_HOSTNAME = "hostname";
	private static final String CONN_PORT = "port";
	private static final String CONN_TIMERDELAY = "timerdelay";
	private static final String CONN_MAXCONNECTIONS = "maxconnections";
	private static final String CONN_MAXREFERENCES = "maxreferences";
	private static final String CONN_MAXTHREADS = "maxthreads";
	private static final String CONN_FORCECLEANUP = "forcecleanup";
	private static final String ALIAS = "alias";
	private static final String ALIAS_LINKTO = "linkto";  
	private static final String ACTIVATION = "activation";
	private static final String ACT_TYPE = "type";
	private static final String ACT_BSE = "bse";
	private static final String ACT_COMPANY = "company";
	private static final String ACT_BSHELL = "bshell";
	private static final String ACT_DAEMONOPTIONS = "daemonoptions";
	private static final String ACT_ENVIRONMENT = "environment";
	private static final String ACT_USER = "user";
	private static final String ACT_PASSWORD = "password";
	private static final String ACT_TENANT = "tenant";

	/**
	 * The point being built between its start and end tags; it is null outside them, which is how
	 * an activation with no enclosing point is detected.
	 */
	private ConnectionPoint mEndpoint;
	/**
	 * True between the start and end tags of the root element.
	 */
	private boolean mConnectionPointsRoot = false;
	
	private static final Logger LOG = ESAPI.getLogger(ParseXml.class);
	/**
	 * One shared factory configured by XmlUtil, with a new parser made for each parse call.
	 */
	private static final SAXParserFactory SAX_PARSER_FACTORY = XmlUtil.createSAXParserFactory();

	public void parse(String filename)
	{
		 // try-with-resources closes the stream whether parsing succeeds or fails.
		 try (InputStream in = new FileInputStream(new File(filename))) {
			SAXParser saxParser = SAX_PARSER_FACTORY.newSAXParser();
			// This handler receives the events, so results collect in this instance, and calling
			// parse twice adds to the same map.
			saxParser.parse(in, this);
			LOG.info(Logger.EVENT_SUCCESS, "Parsed connection points file "+filename);
		} catch (IOException e) {
			// Each failure is only logged, so the caller gets whatever points were stored before
			// the error.
			LOG.error(Logger.EVENT_FAILURE, "Failed to read: "+filename, e);
		} catch (SAXException e) {
			LOG.error(Logger.EVENT_FAILURE, "Failed to parse: "+filename, e);				
		} catch (ParserConfigurationException e) {
			LOG.error(Logger.EVENT_FAILURE, "Failed to create parser", e);	
		}
	}
	
	// Event Handlers
	@Override
	public void startElement(String iNamespaceURI, String iSimpleName, String iQualifiedName, Attributes iAttrs)
		throws SAXException
	 {
		
		// Matching uses the qualified name, so a prefixed element such as ns:connectionpoint is
		// not recognized.
		if(iQualifiedName.equals("connectionpoints")){
			mConnectionPointsRoot = true;
		}
		if(iQualifiedName.equals(CONNECTIONPOINT)){
			if (!mConnectionPointsRoot)
				throw new SAXException("ConnectionPoint element should always be inside of ConnectionPoints root element, or root element(connectionpoints) not found (maybe a spelling issue)");
			// name, hostname and port are required, and the other attributes keep the field
			// defaults when they are absent.
			mEndpoint = new ConnectionPoint();
			String strValue;
			strValue = iAttrs.getValue(CONN_NAME);
			if(strValue==null)
				throw new SAXException("Missing attribute: "+CONN_NAME);
			mEndpoint.setName(strValue);
			strValue = iAttrs.getValue(CONN_HOSTNAME);
			if(strValue==null)
				throw new SAXException("Missing attribute: "+CONN_HOSTNAME);
			mEndpoint.setHostName(strValue);
			strValue = iAttrs.getValue(CONN_PORT);
			if(strValue==null)
				throw new SAXException("Missing attribute: "+CONN_PORT);
			// port and timerdelay are parsed as ints, so text that is not a number throws
			// NumberFormatException.
			mEndpoint.setPort(strValue);
			strValue = iAttrs.getValue(CONN_TIMERDELAY);
			if(strValue!=null)
				mEndpoint.setTimerDelay(strValue);
			strValue = iAttrs.getValue(CONN_MAXCONNECTIONS);
			if(strValue!=null)
				mEndpoint.setMaxConnections(strValue);
			strValue = iAttrs.getValue(CONN_MAXREFERENCES);
			if(strValue!=null)
				mEndpoint.setMaxReferences(strValue);
			strValue = iAttrs.getValue(CONN_MAXTHREADS);
			if(strValue!=null)
				mEndpoint.setMaxThreads(strValue);
			strValue = iAttrs.getValue(CONN_FORCECLEANUP);
			// Only the exact text "false" turns cleanup off; any other value, such as "FALSE", or
			// a missing attribute keeps the default of true.
			if ("false".equals(strValue)) //we need to look for equality with 'false', this cannot be done directly because we use a string
				mEndpoint.setForceCleanup(false);		
		}
		if(iQualifiedName.equals(ALIAS)){
			if (!mConnectionPointsRoot)
				throw new SAXException("alias element should always be inside of ConnectionPoints root element, or root element(connectionpoints) not found (maybe a spelling issue)");
			// An alias gets only a name, a link target and an optional company, and its host, port
			// and limits stay at their defaults.
			mEndpoint = new ConnectionPoint();
			String strValue;
			strValue = iAttrs.getValue(CONN_NAME);
			if(strValue==null)
				throw new SAXException("Missing attribute: "+CONN_NAME);
			mEndpoint.setName(strValue);
			strValue = iAttrs.getValue(ALIAS_LINKTO);
			if(strValue==null)
				throw new SAXException("Missing attribute: "+ALIAS_LINKTO);
			mEndpoint.setLinkTo(strValue);
			strValue = iAttrs.getValue(ACT_COMPANY);
			if(strValue!=null)
				mEndpoint.setBdeManagerCompany(strValue);
		}
		// An activation is also accepted inside an alias, because the only requirement is a
		// current point.
		if(iQualifiedName.equals(ACTIVATION)){
			if (mEndpoint == null)
				throw new SAXException("Activation element only inside ConnectionPoint element, or element (connnectionpoint) not found (maybe a spelling issue)");
			// A second activation inside the same point replaces the first.
			ConnectionPointActivation cpActivation = mEndpoint.createActivation();
			String type = iAttrs.getValue(ACT_TYPE);
			if(type==null)
				throw new SAXException("Missing attribute: "+ACT_TYPE);
			cpActivation.setActivationType(type);
			String bse = iAttrs.getValue(ACT_BSE);
			if(bse==null)
				throw new SAXException("Missing attribute: "+ACT_BSE);
			cpActivation.setActivationBse(bse);
			String company = iAttrs.getValue(ACT_COMPANY);
			if(company!=null)
				cpActivation.setActivationCompany(company);
			String bshell = iAttrs.getValue(ACT_BSHELL);
			if(bshell==null)
				throw new SAXException("Missing attribute: "+ACT_BSHELL);
			cpActivation.setActivationBshell(bshell);
			String daemonoptions = iAttrs.getValue(ACT_DAEMONOPTIONS);
			if(daemonoptions!=null)
				cpActivation.setActivationDaemonOptions(daemonoptions);
			String environment = iAttrs.getValue(ACT_ENVIRONMENT);
			if(environment!=null)
				cpActivation.setActivationEnvironment(environment);
			String user = iAttrs.getValue(ACT_USER);
			if(user!=null)
				cpActivation.setActivationUser(user);
			String password = iAttrs.getValue(ACT_PASSWORD);
			// The one-argument setter stores the attribute as already encrypted, so the file must
			// hold ciphertext.
			if(password!=null)
				cpActivation.setActivationPassword(password);
			String tenant = iAttrs.getValue(ACT_TENANT);
			if(tenant!=null)
				cpActivation.setActivationTenant(tenant);
		}
	}

	@Override
	public void endElement(String iNamespaceURI, String iSimpleName, String iQualifiedName)
		throws SAXException
	{
		if(iQualifiedName.equals("connectionpoints")){
			mConnectionPointsRoot = false;
		}
		// Both element kinds end the current point; storing it by name and then clearing the field
		// makes a later activation outside any point fail.
		if(iQualifiedName.equals(CONNECTIONPOINT) || iQualifiedName.equals(ALIAS))
		{
			m_EndpointHashmap.put(mEndpoint.getName(), mEndpoint);
			mEndpoint = null;
		}
	}

	public HashMap<String, ConnectionPoint> getConnectionPoints()
	{
		return m_EndpointHashmap;
	}
	
}
