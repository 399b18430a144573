/*
 * Holds log4j.xml settings as plain String fields with getters and setters, plus two maps for FILE
 * appender parameters and logger levels. Nothing here checks values or reads or writes the file:
 * each setter stores its argument as given, and fields that were never set stay null. Both maps
 * are handed out live, so edits made through getFA_Params or getLoggers change this object
 * directly.
 */
package com.branerix.erpln.log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory form of the log4j.xml settings the configuration manager handles:
 * the FILE appender (FA_), the CONSOLE appender (CA_), the root level and the loggers.
 */
public class Log4jXMLObject {

	private String mFA_FileAppenderName;
	private String mFA_FileAppenderClass;
	private String mFA_AppendLayoutClass;
	private String mFA_AppendLayoutPatternName;
	private String mFA_AppendLayoutPatternValue;
	private String mCA_ConsoleAppenderName;
	private String mCA_ConsoleAppenderClass;
	private String mCA_ConsoleTargetName;
	private String mCA_ConsoleTargetValue;
	private String mCA_ConsoleLayoutClass;
	private String mCA_ConsoleLayoutPatternName;
	private String mCA_ConsoleLayoutPatternValue;
	private String mRootLevelValue;
	/**
	 * A LinkedHashMap keeps parameters in the order they were first added, and re-adding an
	 * existing name replaces the value but keeps its place, so code that iterates getFA_Params
	 * sees a stable order.
	 */
	private final Map<String, String> mFA_Params = new LinkedHashMap<String, String>();
	/**
	 * Maps a logger name to its level text; unlike the parameter map, a HashMap gives no fixed
	 * iteration order.
	 */
	private final HashMap<String, String> mLoggers = new HashMap<String, String>();

	public String getFA_FileAppenderName() {
		return mFA_FileAppenderName;
	}

	public void setFA_FileAppenderName(String pValue) {
		mFA_FileAppenderName = pValue;
	}

	public String getFA_FileAppenderClass() {
		return mFA_FileAppenderClass;
	}

	public void setFA_FileAppenderClass(String pValue) {
		mFA_FileAppenderClass = pValue;
	}

	public String getFA_AppendLayoutClass() {
		return mFA_AppendLayoutClass;
	}

	public void setFA_AppendLayoutClass(String pValue) {
		mFA_AppendLayoutClass = pValue;
	}

	public String getFA_AppendLayoutPatternName() {
		return mFA_AppendLayoutPatternName;
	}

	public void setFA_AppendLayoutPatternName(String pValue) {
		mFA_AppendLayoutPatternName = pValue;
	}

	public String getFA_AppendLayoutPatternValue() {
		return mFA_AppendLayoutPatternValue;
	}

	public void setFA_AppendLayoutPatternValue(String pValue) {
		mFA_AppendLayoutPatternValue = pValue;
	}

	public String getCA_ConsoleAppenderName() {
		return mCA_ConsoleAppenderName;
	}

	public void setCA_ConsoleAppenderName(String pValue) {
		mCA_ConsoleAppenderName = pValue;
	}

	public String getCA_ConsoleAppenderClass() {
		return mCA_ConsoleAppenderClass;
	}

	public void setCA_ConsoleAppenderClass(String pValue) {
		mCA_ConsoleAppenderClass = pValue;
	}

	public String getCA_ConsoleTargetName() {
		return mCA_ConsoleTargetName;
	}

	public void setCA_ConsoleTargetName(String pValue) {
		mCA_ConsoleTargetName = pValue;
	}

	public String getCA_ConsoleTargetValue() {
		return mCA_ConsoleTargetValue;
	}

	public void setCA_ConsoleTargetValue(String pValue) {
		mCA_ConsoleTargetValue = pValue;
	}

	public String getCA_ConsoleLayoutClass() {
		return mCA_ConsoleLayoutClass;
	}

	public void setCA_ConsoleLayoutClass(String pValue) {
		mCA_ConsoleLayoutClass = pValue;
	}

	public String getCA_ConsoleLayoutPatternName() {
		return mCA_ConsoleLayoutPatternName;
	}

	public void setCA_ConsoleLayoutPatternName(String pValue) {
		mCA_ConsoleLayoutPatternName = pValue;
	}

	public String getCA_ConsoleLayoutPatternValue() {
		return mCA_ConsoleLayoutPatternValue;
	}

	public void setCA_ConsoleLayoutPatternValue(String pValue) {
		mCA_ConsoleLayoutPatternValue = pValue;
	}

	public String getRootLevelValue() {
		return mRootLevelValue;
	}

	public void setRootLevelValue(String pValue) {
		mRootLevelValue = pValue;
	}

	/**
	 * @return the value of a FILE appender parameter, null when not set
	 */
	public String getFA_Param(String pName) {
		// A null result does not tell an absent parameter from one stored with a null value,
		// because the map accepts null values.
		return mFA_Params.get(pName);
	}

	/**
	 * Sets (or replaces) a FILE appender parameter.
	 */
	public void addFA_Param(String pName, String pValue) {
		mFA_Params.put(pName, pValue);
	}

	public void removeFA_Param(String pName) {
		// Removing a name that is not present leaves the map unchanged.
		mFA_Params.remove(pName);
	}

	/**
	 * Returns the map itself, not a copy.
	 */
	public Map<String, String> getFA_Params() {
		return mFA_Params;
	}

	/**
	 * Sets (or replaces) the level of a logger.
	 */
	public void addLogger(String pName, String pLevel) {
		mLoggers.put(pName, pLevel);
	}

	/**
	 * Removing a logger that is not configured leaves the map unchanged.
	 */
	public void removeLogger(String pName) {
		mLoggers.remove(pName);
	}

	/**
	 * @return the level of the logger, null when the logger is not configured
	 */
	public String getLogger(String pName) {
		// As with getFA_Param, null covers both an unknown logger and one added with a null level.
		return mLoggers.get(pName);
	}

	/**
	 * Returns the live HashMap; callers that add or remove entries change this object's loggers.
	 */
	public HashMap<String, String> getLoggers() {
		return mLoggers;
	}
}
