/*
 * Answers CCI clients with fixed descriptions of this adapter; nothing is read from configuration,
 * so every call returns the same values.
 */
package com.branerix.erpln.jca;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * Describes this resource adapter.
 */
public class ResourceAdapterMetaDataImpl implements ResourceAdapterMetaData {

	@Override
	public String getAdapterVersion() {
		return "1.0";
	}

	@Override
	public String getAdapterVendorName() {
		return "Branerix";
	}

	@Override
	public String getAdapterName() {
		return "ERP LN Resource Adapter";
	}

	@Override
	public String getAdapterShortDescription() {
		return "Connects to ERP LN: BDE calls, DLL calls, SQL queries and server files";
	}

	@Override
	public String getSpecVersion() {
		return "1.5";
	}

	@Override
	public String[] getInteractionSpecsSupported() {
		// Only the BDE interaction spec class is listed, and a new array is built on each call.
		return new String[] { InteractionSpecBde.class.getName() };
	}

	@Override
	public boolean supportsExecuteWithInputAndOutputRecord() {
		return true;
	}

	@Override
	public boolean supportsExecuteWithInputRecordOnly() {
		return true;
	}

	/**
	 * Reports support for local transaction demarcation, alongside execute with an input record
	 * alone or with input and output records.
	 */
	@Override
	public boolean supportsLocalTransactionDemarcation() {
		return true;
	}
}
