/*
 * CCI record holding the result of a BDE call: the response bytes and an integer return value,
 * plus the record name and description that Record requires. ConnectionImpl.execute fills it only
 * after a successful dispatch, so the records it builds carry return value 0. The String accessors
 * decode as UTF-8, and clone copies the byte array.
 */
package com.branerix.erpln.jca;

import java.io.UnsupportedEncodingException;

import javax.resource.cci.Record;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class BDEResponseRecord implements Record {
	
	private static final long serialVersionUID = 2444764471795551334L;

	private static final Logger LOG = ESAPI.getLogger(BDEResponseRecord.class);

	/**
	 * Defaults to 0 in a freshly built record.
	 */
	private int mReturnValue;
	private byte[] mResponse;
	private String mRecordName;
	private String mRecordShortDescription;

	public BDEResponseRecord() {
	}

	public String getRecordName() {
		return mRecordName;
	}

	public String getRecordShortDescription() {
		return mRecordShortDescription;
	}

	public void setRecordName(String iRecordName) {
		mRecordName = iRecordName;
	}

	public void setRecordShortDescription(String iRecordShortDescription) {
		mRecordShortDescription = iRecordShortDescription;
	}

	public byte[] getResponse() {
		return mResponse;
	}

	public String getResponseString() {
		String responseString = null;
		try {
			// A null response throws NullPointerException; an encoding failure is logged and null
			// is returned.
			responseString = new String(mResponse, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.error(Logger.EVENT_FAILURE, "getResponseString() exception", e);
		}
		return responseString;
	}

	public void setResponse(byte[] response) {
		mResponse = response;
	}

	public int getReturnValue() {
		return mReturnValue;
	}

	public void setReturnValue(int returnValue) {
		mReturnValue = returnValue;
	}

	@Override()
	public Object clone() {
		BDEResponseRecord retObj = new BDEResponseRecord();

		retObj.mReturnValue = mReturnValue;
		// A null response stays null; otherwise the copy gets its own array, so edits to one
		// record do not reach the other.
		if (mResponse != null)
			retObj.mResponse = mResponse.clone();
		retObj.mRecordName = mRecordName;
		retObj.mRecordShortDescription = mRecordShortDescription;
		return retObj;
	}
}
