/*
 * Receives inbound BDE messages from the connection and passes each one to every registered
 * message endpoint factory in turn. init finishes the base initialization before registering this
 * object as the listener.
 */
package com.branerix.erpln.jca;

import java.util.Iterator;

import javax.resource.ResourceException;
import javax.resource.spi.UnavailableException;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class BDEReceiver extends MessageReceiver implements BDEConsumer {

	private static final Logger LOG = ESAPI.getLogger(BDEReceiver.class);

	BDEReceiver(ConnectionSpecImpl iConnSpec) {
		super(iConnSpec);
	}

	@Override()
	protected void init() throws ResourceException {
		super.init();
		mConnection.activateListener(this);
	}

	@Override()
	public int onBDEMessage(byte[] bdeMessage) {
		Iterator<MessageEndpointFactory> it;
		int retVal;

		// The result is the last factory's outcome: its handler's return value, or -1 when there
		// are no factories or the last endpoint could not be created.
		retVal = -1;
		LOG.info(Logger.EVENT_UNSPECIFIED, "onBDEMessage()");
		it = mEndpointFactories.iterator();
		while (it.hasNext()) {
			MessageEndpointFactory factory = it.next();
			try {
				BDEConsumer endpoint = (BDEConsumer) (factory
						.createEndpoint(null));
				try {
					// The finally releases the endpoint even when the handler throws; such an
					// exception is not caught and ends the loop.
					retVal = endpoint.onBDEMessage(bdeMessage);
				} finally {
					((MessageEndpoint) endpoint).release();
				}
			} 
			catch (UnavailableException e) {
				retVal = -1;
				LOG.error(Logger.EVENT_FAILURE, "Failed creating endpoint: " + e.toString(), e);
			}
		}
		return retVal;
	}
}
