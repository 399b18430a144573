/*
 * Keeps the connection points in a map keyed by name, fills it from an XML file on the first load
 * and writes it back to the same file on save. load parses only once, until cleanup clears the
 * flag. The file location must be set before load or save. save rebuilds the whole document from
 * the map, writing alias or connection point elements, and encrypts each activation password again
 * after the activation getter has decrypted it.
 */
package com.branerix.erpln.util;

import com.branerix.erpln.util.encryption.PasswordEncryption;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class ConnectionPointsManager {
	private HashMap<String, ConnectionPoint> mConnectionPoints = new HashMap<String, ConnectionPoint>();
	private String mFilename;
	/**
	 * Set by a completed load; while it is true, further calls to load keep the current map.
	 */
	private boolean mInitialized;

	private static final Logger LOG = ESAPI.getLogger(ConnectionPointsManager.class);

	public void setConnectionPointsLocation(String iFilename) { mFilename = iFilename; }
	/**
	 * Returns null for a name that is not in the map.
	 */
	public ConnectionPoint getCP(String iConnectionName) { return mConnectionPoints.get(iConnectionName); }

	public synchronized void load() {
		if (!mInitialized) {
			// Without a location, load returns without marking itself initialized, so a later call
			// made after setConnectionPointsLocation still parses.
			if (mFilename == null) {
				LOG.info(Logger.EVENT_UNSPECIFIED, "Filename not found (connectionpoints.xml)");
				return;
			}
			ParseXml saxobj = new ParseXml();
			// ParseXml logs read and parse errors instead of throwing them, so the map may be
			// partial or empty, yet the manager still counts as initialized.
			saxobj.parse(mFilename);
			mConnectionPoints = saxobj.getConnectionPoints();
			mInitialized = true;
		}
	}

	public void cleanup() {
		mInitialized = false;
		// After this the map stays null until load or setConnectionPoints runs again.
		mConnectionPoints = null;
	}

	public void setConnectionPoints(HashMap<String, ConnectionPoint> iConnectionPoints) {
		mConnectionPoints = iConnectionPoints;
	}

	public HashMap<String, ConnectionPoint> getConnectionPoints() {
		return mConnectionPoints;
	}

	public void save() {
		// The output file is overwritten completely, and entries appear in the HashMap's iteration
		// order, not in the order they were read.
		File connPointOutFile = new File(mFilename);
		try {
			FileWriter connPointFile = new FileWriter(connPointOutFile);
			StringBuffer stringBuf = new StringBuffer();
			stringBuf.append("<?xml version='1.0'?>\n<connectionpoints>\n");
			// Write each connection point as XML
			Collection<?> col = mConnectionPoints.values();
			Iterator<?> iterator = col.iterator();
			while (iterator.hasNext()) {
				ConnectionPoint connPoint = (ConnectionPoint)iterator.next();
				if (connPoint.isAlias()) {
					stringBuf.append("\t<alias\n\t\tname='"+escapeXml(connPoint.getName())+"'\n\t\tlinkto='"
						+escapeXml(connPoint.getLinkTo())+"'\n\t\tcompany='"
						+escapeXml(connPoint.getBdeManagerCompany())+"'/>\n");
				} else {
					stringBuf.append("\t<connectionpoint\n\t\tname='"+escapeXml(connPoint.getName())+"'\n\t\thostname='"
						+escapeXml(connPoint.getHostName())+"'\n\t\tport='"+escapeXml(connPoint.getPort())+"'\n\t\ttimerdelay='"
						+escapeXml(connPoint.getTimerDelay())+"'\n\t\tmaxconnections='"+escapeXml(connPoint.getMaxConnections())
						+"'\n\t\tmaxreferences='"+escapeXml(connPoint.getMaxReferences())+"'\n\t\tmaxthreads='"
						+escapeXml(connPoint.getMaxThreads())+"'\n\t\tforcecleanup='"+(connPoint.getForceCleanup()?"true":"false")
						+"'>\n");

					ConnectionPointActivation activation = connPoint.getActivation();
					if (activation != null) {
						stringBuf.append("\t\t\t<activation\n\t\t\ttype='"+escapeXml(activation.getActivationType())
								+"'\n\t\t\tbse='"+escapeXml(activation.getActivationBse())+"'\n\t\t\tbshell='"
								+escapeXml(activation.getActivationBshell())+"'\n\t\t\tcompany='"+escapeXml(activation.getActivationCompany())+"'\n");
						// user, password and tenant are written only when they are not empty,
						// because their getters return "" for absent values; environment and
						// daemonoptions are written only when they are not null.
						if (!activation.getActivationUser().equals("")) {
							stringBuf.append("\t\t\tuser='"+escapeXml(activation.getActivationUser())+"'\n");
						}
						if (!activation.getActivationPassword().equals("")) {
							// The getter returns plain text, so it is encrypted here again so that
							// the file holds ciphertext, which the parser stores unchanged.
							stringBuf.append("\t\t\tpassword='"+escapeXml(PasswordEncryption.getEncryptionPassword(activation.getActivationPassword()))+"'\n");
						}
						if (!activation.getActivationTenant().equals("")) {
							stringBuf.append("\t\t\ttenant='"+escapeXml(activation.getActivationTenant())+"'\n");
						}

						if (activation.getActivationEnvironment() != null) {
							stringBuf.append("\t\t\tenvironment='"+escapeXml(activation.getActivationEnvironment())+"'\n");
						}
						if (activation.getActivationDaemonOptions() != null) {
							stringBuf.append("\t\t\tdaemonoptions='"+escapeXml(activation.getActivationDaemonOptions())+"'\n");
						}

						stringBuf.append("\t\t/>\n");
					}
					stringBuf.append("\t</connectionpoint>\n");
				}
			}
			stringBuf.append("</connectionpoints>");
			String result = new String(stringBuf);
			connPointFile.write(result);
			connPointFile.close();
		} catch (IOException e) {
			LOG.error(Logger.EVENT_FAILURE,   "Failed writing " + mFilename + " file, cause: " + e.getMessage(), e);
		}
	}

	/**
	 * Every value goes through String.valueOf, so ints become decimal text and null becomes "null"
	 * before attribute escaping.
	 */
	private static String escapeXml(Object iValue) {
		return XmlUtil.escapeAttributeValue(String.valueOf(iValue));
	}
}
