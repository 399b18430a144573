/*
 * Holds the settings of one named connection point read from the connection points file: host,
 * port, pool limits and a cleanup flag, or, for an alias, the name it links to plus a company
 * number. The numeric setters take strings and parse them, so text that is not a number throws
 * NumberFormatException out of the setter. An optional activation is created on demand and kept
 * with the point.
 */
package com.branerix.erpln.util;

import java.io.Serializable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class ConnectionPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private ConnectionPointActivation mActivation;
	private String mName;
	private String mHostName;
	private int mPort;
	/**
	 * Zero means no timer, and getTimerDelay logs a debug note each time it is read while the
	 * value is still zero.
	 */
	private int mTimerDelay = 0;
	private int mMaxConnections;
	private int mMaxReferences;
	private int mMaxThreads;
	private boolean mForceCleanup = true;
	private String mLinkTo;
	/**
	 * Stays -1 unless the alias element supplies a company attribute.
	 */
	private int mBdeManagerCompany = -1;

	private static final Logger LOG = ESAPI.getLogger(ConnectionPoint.class);

	/**
	 * Each call replaces any earlier activation with a new one, so the caller fills in the
	 * returned object; getActivation returns null until this runs.
	 */
	public ConnectionPointActivation createActivation() {
		mActivation = new ConnectionPointActivation();
		return mActivation;
	}

	public ConnectionPointActivation getActivation() {
		return mActivation;
	}

	public String getName() {
		return mName;
	}

	public void setName(String iName) {
		mName = iName;
	}

	public String getHostName() {
		return mHostName;
	}

	public void setHostName(String iHostName) {
		mHostName = iHostName;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(String iPort) {
		Integer port = new Integer(iPort);
		mPort = port;
	}

	public int getTimerDelay() {
		if (mTimerDelay == 0) {
			LOG.debug(Logger.EVENT_UNSPECIFIED, "Using a default timer delay for the ConnectionPool of 0 secs (no timer)");
		}
		return mTimerDelay;
	}

	public void setTimerDelay(String iTimerDelay) {
		Integer timer = new Integer(iTimerDelay);
		mTimerDelay = timer;
	}

	public String getLinkTo() {
		return mLinkTo;
	}

	public void setLinkTo(String iLinkTo) {
		mLinkTo = iLinkTo;
	}

	/**
	 * A point counts as an alias exactly when a link target has been set, and save uses this to
	 * choose between writing an alias element and a full connection point element.
	 */
	public boolean isAlias() {
		return mLinkTo != null;
	}

	public int getMaxConnections() {
		return mMaxConnections;
	}

	public void setMaxConnections(String pMaxConnections) {
		mMaxConnections = Integer.parseInt(pMaxConnections);
	}

	public int getMaxReferences() {
		return mMaxReferences;
	}

	public void setMaxReferences(String pMaxReferences) {
		mMaxReferences = Integer.parseInt(pMaxReferences);
	}

	public int getMaxThreads() {
		return mMaxThreads;
	}

	public void setMaxThreads(String pMaxThreads) {
		mMaxThreads = Integer.parseInt(pMaxThreads);
	}

	public boolean getForceCleanup() {
		return mForceCleanup;
	}

	public void setForceCleanup(boolean iValue) {
		mForceCleanup = iValue;
	}

	public int getBdeManagerCompany() {
		return mBdeManagerCompany;
	}

	public void setBdeManagerCompany(String pBdeManCompany) {
		mBdeManagerCompany = Integer.parseInt(pBdeManCompany);
	}

}
