/*
 * Each of begin, commit and rollback asks the JcaHandler to start, commit or abort a local
 * transaction and passes the returned int to check, which turns a negative value into a
 * LocalTransactionException naming the action. A BaanConnectionException from the handler is
 * wrapped the same way, with the handler's exception kept as cause, so callers see only
 * ResourceException subtypes.
 */
package com.branerix.erpln.jca;

import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.erpln.protocol.JcaHandler;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.LocalTransactionException;

/**
 * Local transaction of a BDE manager: begin, commit and rollback are sent to the backend.
 */
public class TransactionImpl implements LocalTransaction {

	private final JcaHandler mBdeManager;

	public TransactionImpl(JcaHandler iBdeManager) {
		mBdeManager = iBdeManager;
	}

	@Override
	public void begin() throws ResourceException {
		try {
			check("begin", mBdeManager.startLocalTransaction());
		} catch (BaanConnectionException e) {
			throw new LocalTransactionException("begin failed", e);
		}
	}

	@Override
	public void commit() throws ResourceException {
		try {
			check("commit", mBdeManager.commitLocalTransaction());
		} catch (BaanConnectionException e) {
			throw new LocalTransactionException("commit failed", e);
		}
	}

	@Override
	public void rollback() throws ResourceException {
		try {
			check("rollback", mBdeManager.abortLocalTransaction());
		} catch (BaanConnectionException e) {
			throw new LocalTransactionException("rollback failed", e);
		}
	}

	/**
	 * Zero and positive values pass; for example, -3 from commitLocalTransaction gives the message
	 * "commit refused by the backend, return value -3".
	 */
	private static void check(String iAction, int iReturnValue) throws LocalTransactionException {
		if (iReturnValue < 0) {
			throw new LocalTransactionException(iAction + " refused by the backend, return value " + iReturnValue);
		}
	}
}
