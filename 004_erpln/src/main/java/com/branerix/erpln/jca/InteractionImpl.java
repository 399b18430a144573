package com.branerix.erpln.jca;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

/**
 * <p>
 * Title: Socket ERP SDK Resource Adapter
 * </p>
 * 
 * <p>
 * Description: Implementation of the Interaction interface
 * </p>
 */
public class InteractionImpl implements Interaction {

	/**
	 * Stores the Connection which will be used for this InteractionImpl
	 * instance
	 */
	private ConnectionImpl mConnection;

	/**
	 * The constructor of the InteractionImpl.java
	 * 
	 * @param iConnection
	 *            The connection object which is used for this interaction
	 */
	public InteractionImpl(ConnectionImpl iConnection) {
		// The interaction holds no state of its own. Every execute goes through this connection,
		// and close leaves it open.
		mConnection = iConnection;
	}

	/**
	 * Implementation of the close() method of interface Interaction; does
	 * nothing
	 * 
	 * @throws ResourceException
	 *             Resource exception
	 */
	public void close() throws ResourceException {
	}

	/**
	 * Implementation of the execute() method of interface Interaction
	 * 
	 * @param iInteractionSpec
	 *            Specifies the properties used by an interaction with an EIS
	 * @param iRecord
	 *            Record to read or write from/to the EIS inside an
	 *            interaction
	 * @return Record the resulting record of the interaction
	 * @throws ResourceException
	 *             Resource exception
	 */
	@Override
	public Record execute(InteractionSpec iInteractionSpec, Record iRecord)
			throws ResourceException {
		return mConnection.execute(iInteractionSpec, iRecord);
	}

	/**
	 * Implementation of the execute() method of interface Interaction
	 * 
	 * @param iInteractionSpec
	 *            Specifies the properties used by an interaction with an EIS
	 * @param iRecord1
	 *            Record containing data that is needed to execute
	 *            iInteractionSpec
	 * @param iRecord2
	 *            BDEResponseRecord to put resulting data in
	 * @return boolean true when data in iRecord2 is usable
	 * @throws ResourceException
	 *             Resource exception
	 */
	public boolean execute(InteractionSpec iInteractionSpec, Record iRecord1,
			Record iRecord2) throws ResourceException {
		// Checked before executing, so a wrong output type fails without any request being made.
		if (!(iRecord2 instanceof BDEResponseRecord)) {
			throw new ResourceException(
					"Only type BDEResponse record expected");
		}
		final BDEResponseRecord outputRecord = (BDEResponseRecord) iRecord2;

		// Assumes the connection returns a BDEResponseRecord or null. Any other record type fails
		// this cast.
		final BDEResponseRecord resultRecord = (BDEResponseRecord) execute(
				iInteractionSpec, iRecord1);

		// On a null result the output record is left untouched and false is returned.
		if (resultRecord != null) {
			outputRecord.setResponse(resultRecord.getResponse());
			outputRecord.setReturnValue(resultRecord.getReturnValue());
		}

		return (resultRecord != null);
	}

	/**
	 * Implementation of the getConnection() method of interface Interaction
	 * 
	 * @return Connection The connection used by this interaction
	 */
	public Connection getConnection() {
		return mConnection;
	}

	/**
	 * Implementation of the getWarnings() method of interface Interaction
	 * 
	 * @return ResourceWarning Always null
	 * @throws ResourceException
	 *             Resource exception
	 */
	public ResourceWarning getWarnings() throws ResourceException {
		// No warnings are collected, so clearWarnings has nothing to clear.
		return null;
	}

	/**
	 * Implementation of the clearWarnings() method of interface Interaction
	 * 
	 * @throws ResourceException
	 *             Resource exception
	 */
	public void clearWarnings() throws ResourceException {
	}
}
