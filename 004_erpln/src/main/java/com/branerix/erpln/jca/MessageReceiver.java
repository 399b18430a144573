package com.branerix.erpln.jca;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.endpoint.MessageEndpointFactory;

/**
 * Base of the inbound receivers: holds the connection to the backend and the
 * endpoint factories the received messages are delivered to.
 */
public abstract class MessageReceiver {

	protected ConnectionImpl mConnection;
	protected Set<MessageEndpointFactory> mEndpointFactories = Collections.synchronizedSet(new HashSet<MessageEndpointFactory>());
	private final ConnectionSpecImpl mConnSpec;

	MessageReceiver(ConnectionSpecImpl iConnSpec) {
		mConnSpec = iConnSpec;
	}

	/**
	 * Opens the connection described by the connection spec.
	 */
	protected void init() throws ResourceException {
		mConnection = (ConnectionImpl) new ConnectionFactoryImpl().getConnection(mConnSpec);
	}
}
