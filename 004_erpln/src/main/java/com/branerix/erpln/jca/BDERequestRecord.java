/*
 * CCI record carrying a BDE request payload as raw bytes, plus the record name and short
 * description the Record interface asks for. ConnectionImpl.execute passes getData unchanged to
 * the BDE dispatch. The String accessors convert through UTF-8, and clone gives the copy its own
 * byte array.
 */
package com.branerix.erpln.jca;

import java.io.UnsupportedEncodingException;

import javax.resource.cci.Record;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class BDERequestRecord implements Record {
	private static final long serialVersionUID = -8676767282320749648L;

	private static final Logger LOG = ESAPI.getLogger(BDERequestRecord.class);

	/**
	 * Null until setData or setDataString is called.
	 */
	private byte[] mData;
	private String mRecordName;
	private String mRecordShortDescription;

	public BDERequestRecord() {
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

	public byte[] getData() {
		return mData;
	}

	public String getDataString() {
		String dataString = null;
		try {
			// A null payload throws NullPointerException here; an encoding failure is logged and
			// the method returns null.
			dataString = new String(mData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.error(Logger.EVENT_FAILURE, "getDataString() exception", e);
		}
		return dataString;
	}

	public void setData(byte[] iData) {
		mData = iData;
	}

	public void setDataString(String iData) {
		try {
			// On encoding failure the old bytes stay; a null argument throws NullPointerException.
			mData = iData.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.error(Logger.EVENT_FAILURE, "setDataString() exception", e);
		}
	}

	@Override()
	public Object clone() {
		BDERequestRecord retObj = new BDERequestRecord();

		// A null payload stays null in the copy; the name and description references are shared,
		// Strings being immutable.
		if (mData != null)
			retObj.mData = mData.clone();
		retObj.mRecordName = mRecordName;
		retObj.mRecordShortDescription = mRecordShortDescription;
		return retObj;
	}
}
