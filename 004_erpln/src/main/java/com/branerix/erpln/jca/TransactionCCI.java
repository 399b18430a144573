package com.branerix.erpln.jca;

import javax.resource.ResourceException;
import javax.resource.cci.LocalTransaction;
import javax.resource.spi.ConnectionEvent;

/**
 * The application's view of a local transaction; tells the connection event
 * listeners of its managed connection when a transaction starts and ends.
 */
public class TransactionCCI implements LocalTransaction {

	private final ManagedConnectionImpl mManagedConnection;
	private final TransactionImpl mTransaction;

	public TransactionCCI(ManagedConnectionImpl iManagedConnection, TransactionImpl iTransaction) {
		mManagedConnection = iManagedConnection;
		mTransaction = iTransaction;
	}

	@Override
	public void begin() throws ResourceException {
		mTransaction.begin();
		mManagedConnection.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_STARTED, null, null);
	}

	@Override
	public void commit() throws ResourceException {
		mTransaction.commit();
		mManagedConnection.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_COMMITTED, null, null);
	}

	@Override
	public void rollback() throws ResourceException {
		mTransaction.rollback();
		mManagedConnection.sendEvent(ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK, null, null);
	}
}
