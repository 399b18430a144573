/*
 * Application-level connection handle that forwards CCI, file, BOD, DLL and SQL requests to a
 * JcaHandler or to its ManagedConnectionImpl and reports its life cycle to that managed
 * connection. execute, the file openers, executeBODV2, executeBaanDll and executeSQLQuery all run
 * checkConnection first and then delegate; a BaanConnectionException is reported as
 * CONNECTION_ERROR_OCCURRED and rethrown wrapped in a ResourceException. close only flips the
 * closed flag and sends CONNECTION_CLOSED, while invalidate also shuts the handler down and drops
 * it. setOpened clears the flag, after which the checks pass again.
 */
package com.branerix.erpln.jca;

import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.erpln.protocol.DispatchBdeResult;
import com.branerix.erpln.protocol.JcaHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ConnectionEvent;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class ConnectionImpl implements Connection {

	private final ManagedConnectionImpl mManagedConnection;
	/**
	 * Null after invalidate, which isRunning reports as a lost connection.
	 */
	private JcaHandler mBdeManager;
	private TransactionImpl mTransImpl;
	/**
	 * Set by close, cleared only by setOpened; checkConnection rejects calls while it is true.
	 */
	private boolean mClosed = false;
	private final int mBdeManagerCompany;

	private static final Logger LOG = ESAPI.getLogger(ConnectionImpl.class);

	/**
	 * Constructor
	 * 
	 * @param iManagedConnection
	 *            ManagedConnectionImpl
	 * @param iBdeManager
	 *            BdeManager
	 */
	public ConnectionImpl(ManagedConnectionImpl iManagedConnection, JcaHandler iBdeManager, int iBdeManagerCompany) {
		LOG.debug(Logger.EVENT_UNSPECIFIED,"ConnectionImpl(ManagedConnectionImpl)");
		mManagedConnection = iManagedConnection;
		mBdeManager = iBdeManager;
		mBdeManagerCompany = iBdeManagerCompany;
	}

	@Override()
	public void close() throws ResourceException {
		// A second close is a no-op, so CONNECTION_CLOSED is sent at most once until setOpened
		// clears the flag.
		if (mClosed) {
			LOG.debug(Logger.EVENT_UNSPECIFIED,"close(): already closed");
			return;
		}
		// Flagged before the event goes out, so a listener that calls back into this handle
		// already finds it closed.
		mClosed = true;
		LOG.debug(Logger.EVENT_UNSPECIFIED,"close()");
		mManagedConnection.sendEvent(ConnectionEvent.CONNECTION_CLOSED, null,
				this);

	}

	/**
	 * Returns true when the connection is still available (established)
	 * 
	 * @return boolean
	 */
	public boolean isRunning() {
		// If null, the connection was lost

		return mBdeManager != null && mBdeManager.isRunning();
	}

	@Override()
	public Interaction createInteraction() throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED,"createInteraction()");
		return new InteractionImpl(this);
	}

	@Override()
	public LocalTransaction getLocalTransaction() throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED,"getLocalTransaction()");
		// Created once per handle and reused; every call still wraps it in a new TransactionCCI
		// bound to the managed connection.
		if (mTransImpl == null) {
			mTransImpl = new TransactionImpl(mBdeManager);
		}
		return new TransactionCCI(mManagedConnection, mTransImpl);
	}

	@Override()
	public ConnectionMetaData getMetaData() throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED,"getMetaData()");
		// The field is final, so this only fails when the handle was built with a null managed
		// connection.
		if (mManagedConnection == null) {
			throw new ResourceException("Invalid connection");
		}
		return mManagedConnection.getMetaData();
	}

	@Override()
	public ResultSetInfo getResultSetInfo() throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED,"getResultSetInfo()");
		/* ResultSets are not supported in this implementation */
		return null;
	}
	
	public String getStartupMessages() {
	    return mManagedConnection.getStartupMessages();
	}

	public Record execute(InteractionSpec iInteractionSpec, Record iRecord)
			throws ResourceException {

		BDEResponseRecord output;

		// A closed handle fails here before any dispatch.
		checkConnection();
		try {
			// Any other InteractionSpec type returns null without contacting the server.
			if (iInteractionSpec instanceof InteractionSpecBde) {
				InteractionSpecBde ispec = (InteractionSpecBde) iInteractionSpec;

				output = null;
				if (iRecord instanceof BDERequestRecord) {
					BDERequestRecord input = (BDERequestRecord) iRecord;
					// A non-zero return value, say 3, becomes a BDEException carrying 3 and the
					// response bytes; being a ResourceException rather than a
					// BaanConnectionException, it passes the catch below and sends no error event.
					DispatchBdeResult result = mBdeManager.dispatchBDE(
							ispec.getBdeName(),
							ispec.getBdeMethod(),
							input.getData());
					// If there's an error, throw an exception
					if (result.getReturnValue() != 0)
						throw new BDEException(
								"BDE execution returned an error",
								result.getResponse(), result.getReturnValue());

					// Only reached with return value 0, so the record always stores 0.
					output = new BDEResponseRecord();
					output.setResponse(result.getResponse());
					output.setReturnValue(result.getReturnValue());
				} else {
					// Also not caught below, so a wrong record type sends no error event either.
					throw new ResourceException(
							"Input record no instance of BDERequestRecord");
				}
				return output;
			} else {
				return null;
			}
		} catch (BaanConnectionException e) {
			throw handleConnectionException(e);
		}
	}

	public InputStream openForRead(String iServerFile, boolean iTextMode)
			throws IOException, ResourceException {
		// Polling defaults to false.
		return openForRead(iServerFile, iTextMode, false);
	}

	public InputStream openForRead(String iServerFile, boolean iTextMode,
			boolean iPolling) throws IOException, ResourceException {
		checkConnection();
		try {
			// File streams come from the managed connection rather than the JcaHandler.
			return mManagedConnection.openForRead(iServerFile, iTextMode,
					iPolling);
		} catch (BaanConnectionException e) {
			throw handleConnectionException(e);
		}
	}

	public OutputStream openForWrite(String iServerFile, boolean iTextMode)
			throws IOException, ResourceException {
		checkConnection();
		try {
			return mManagedConnection.openForWrite(iServerFile, iTextMode);
		} catch (BaanConnectionException e) {
			throw handleConnectionException(e);
		}
	}

	public BODResponse executeBODV2(byte[] jsonHeader, byte[] xmlBod)
			throws ResourceException {
		checkConnection();
		try {
			return mBdeManager.dispatchBOD(jsonHeader, xmlBod);
		} catch (BaanConnectionException e) {
			throw handleConnectionException(e);
		}
	}

    public byte[] executeBaanDll(byte[] a_request, Vector<String> a_errors)
            throws ResourceException {
        // Delegates with a null third argument.
        return executeBaanDll(a_request, a_errors, null);
    }

	public byte[] executeBaanDll(byte[] a_request, Vector<String> a_errors, OutputStream a_dsMessages)
			throws ResourceException {
		checkConnection();
		try {
			return mBdeManager.executeBaanDll(a_request, a_errors, a_dsMessages);
		} catch (BaanConnectionException e) {
			throw handleConnectionException(e);
		}
	}

    public byte[] executeSQLQuery(byte[] a_request, Vector<String> a_errors)
            throws ResourceException {
        checkConnection();
        try {
            return mBdeManager.executeSQLQuery(a_request, a_errors);
        } catch (BaanConnectionException e) {
            throw handleConnectionException(e);
        }
    }

	/**
	 * Add listener on the managed connection.
	 * 
	 * @param iConsumer
	 *            BDEConsumer to callback
	 * @throws ResourceException
	 */
	public void activateListener(BDEConsumer iConsumer) throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED,"activateListener(BDEConsumer)");
		// No checkConnection here, so a listener can be registered on a closed handle.
		mManagedConnection.activateListener(iConsumer);
	}

	/**
	 * Invalidate the connection: close it and release the JcaHandler.
	 */
	public void invalidate() {
		LOG.debug(Logger.EVENT_UNSPECIFIED,"invalidate()");
		// Closing first sends CONNECTION_CLOSED unless the handle was already closed.
		if (!mClosed) {
			try {
				close();
			} catch (ResourceException e) {
				// Ignore. Already invalidated
			}
		}

		/*
		 * When the JcaHandler is null the it proves that the connection is no
		 * longer available and shouldn't be used anymore. isRunning() will
		 * return false then as well.
		 */
		if (mBdeManager != null) {
			try {
				// Close failures are ignored since the handler is dropped either way.
				mBdeManager.close();
			} catch (BaanConnectionException e) {
				// Ignore
			}
			mBdeManager = null;
		}
	}

	private void checkConnection() throws ResourceException {
		if (mClosed) {
			// Carries a nested BaanConnectionException as cause but, unlike
			// handleConnectionException, sends no error event.
			BaanConnectionException nested = new BaanConnectionException(
					"Connection already closed", 5);
			throw new ResourceException("Invalid connection", nested);
		}
	}

	private ResourceException handleConnectionException(
			BaanConnectionException iException) {
		LOG.debug(Logger.EVENT_UNSPECIFIED,"handleConnectionException reason=" + iException.getReason());
		// Listeners get the original exception; the wrapper is returned rather than thrown so
		// callers can write throw handleConnectionException(e).
		mManagedConnection.sendEvent(
				ConnectionEvent.CONNECTION_ERROR_OCCURRED, iException, this);
		return new ResourceException("Communication problem", iException);
	}

	public boolean isClosed() {
		return mClosed;
	}

	public void setOpened() {
		// Reopens only the flag; a handler dropped by invalidate is not restored.
		mClosed = false;
	}

    public int getBdeManagerCompany() {
        // Value fixed at construction.
        return mBdeManagerCompany;
    }
}
