package com.branerix.install.base;

import com.branerix.install.InstallerSupport;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Properties;

/**
 * The Properties.txt of a unit: getPropertiesMap() maps its keys to installer variables.
 */
public abstract class BaseProperties extends Properties {
	static final long serialVersionUID = 42;

	protected InstallerSupport m_support = null;

	public void setSupport(InstallerSupport support) {
		m_support = support;
	}

	/** The map of Properties.txt keys to installer variables. */
	public abstract Properties getPropertiesMap();

	/**
	 * Reads the Properties.txt of the current unit into the installer variables the map names.
	 */
	public void install() throws Exception {
		String fileName = m_support.getCurrentIU().getDir() + File.separator + "Properties.txt";
		if (!new File(fileName).exists()) {
			LogFile.Log(fileName + " not found", 0);
			return;
		}
		GeneralUtils.readPropertiesFromFile(this, fileName, getPropertiesMap());
		for (String variable : stringPropertyNames()) {
			m_support.setVariable(variable, getProperty(variable));
		}
	}
}
