/*
 * Receives BDE event messages as raw bytes from a connection, parses each one into a DOM document
 * and passes its root element to a registered listener. A connection has to be supplied through
 * the constructor or attachConnection before startListener registers this object with it. Both
 * stopListener and detachConnection close that connection. A single document builder, created at
 * construction, is reused for every message.
 */
package com.branerix.erpln.jca.bdeclient;

import com.branerix.erpln.jca.BDEConsumer;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** 
*  This class is empowered to receive BDE Events 
* 
*/

public class BdeEventReceiver implements BDEConsumer {
	private final static Logger LOG = ESAPI.getLogger(BdeEventReceiver.class);

	private ConnectionImpl mConnection;
	private IBdeEventListener  mListener;	
	private DocumentBuilder mDocBuilder;
	
	public BdeEventReceiver() throws BdeException {	
		init();
	}
	
	public BdeEventReceiver(
			ConnectionImpl iConnection) throws BdeException {	
		mConnection = iConnection;
		init();
	}
	
	/**
	 * Both constructors share this step; a parser configuration failure is rethrown as
	 * BdeException, so construction fails instead of leaving the receiver without a builder.
	 */
	private void init() throws BdeException {
		try {
			mDocBuilder = XmlUtil.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new BdeException("ParserConfigurationException", e, false);
		}
	}
	
	public void attachConnection(ConnectionImpl iConnection) {
		mConnection = iConnection;
	}
	
	/**
	 * The connection is closed through stopListener before the field is cleared, so the returned
	 * connection is already closed; if none was attached, this returns null.
	 */
	public Connection detachConnection() throws BdeException {
		
		stopListener();
		Connection retVal = mConnection;
		mConnection = null;
		return retVal;
	}

	/**
	 * The listener is stored before activation, so it is in place before the connection can
	 * deliver messages; an activation failure is logged and then rethrown.
	 */
	public void startListener(IBdeEventListener iListener) throws BdeException {
		
		mListener = iListener;
		
		LOG.info(Logger.EVENT_UNSPECIFIED, "startListener");
		
		try {
			mConnection.activateListener(this);
		} catch (ResourceException e) {
			LOG.error(Logger.EVENT_FAILURE, "Activating BDE listener failed", e);
			throw new BdeException("Activating BDE listener failed", e, false);
		}		
	}
	
	public void stopListener() throws BdeException {
		
		if (mConnection != null) {
			try {
				mConnection.close();
			} catch (ResourceException e) {
				throw new BdeException("Closing listener connection failed", e, false);
			}
		}
	}
	
	public boolean isRunning() {
		return ((mConnection != null) && (mConnection.isRunning()));
	}
	
	/**
	 * @see com.branerix.erpln.jca.BDEConsumer#onBDEMessage(byte[])
	 */
	@Override
	public int onBDEMessage(
			byte[] iBdeMessage) {
		
		// Returns 0 on success, -1 when the bytes are not well-formed XML and -2 on a read error;
		// the listener is called only after a full parse succeeds.
		int retVal = 0;
		LOG.info(Logger.EVENT_UNSPECIFIED, "onBDEMessage: received BDE Event");

		ByteArrayInputStream bdeMessageStream = new ByteArrayInputStream(iBdeMessage);
		
		try {
			// Assumption : We have all XML data available at once...
			Document doc = mDocBuilder.parse(bdeMessageStream);
			
			mListener.onEvent(doc.getDocumentElement());
		} catch (SAXException e) {
			LOG.error(Logger.EVENT_FAILURE, "onBDEMessage: failed parsing BDE Event: " + e.getMessage(), e);
			retVal = -1;
		} catch (IOException e) {
			LOG.error(Logger.EVENT_FAILURE, "onBDEMessage: incomplete BDE Event: " + e.getMessage(), e);
			retVal = -2;
		}
		
		return retVal;
	}

}
