package com.branerix.install.utils;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

/**
 * A list of installable units.
 */
public class InstallableUnits extends Vector<InstallableUnit> {
	static final long serialVersionUID = 42;

	/**
	 * @param field - an entry of the InstallableUnit.info ("Key", "ExtendedDescription", ...)
	 * @param value - the value looked for
	 * @return the first unit whose field has the value, or null
	 */
	public InstallableUnit containsValue(String field, String value) {
		for (InstallableUnit iu : this) {
			if (value != null && value.equals(iu.getValue(field))) {
				return iu;
			}
		}
		return null;
	}

	/**
	 * @param key - the Key of a unit
	 * @param field - the entry asked for ("Dir", "Version"...)
	 * @return the value of that unit's field, or null when there is no such unit
	 */
	public String getPropertyValueForKeyValue(String key, String field) {
		InstallableUnit iu = containsValue("Key", key);
		if (iu == null) {
			return null;
		}
		return iu.getValue(field);
	}

	/**
	 * @param dir - a folder
	 * @return the InstallableUnit.info in dir or in the first of its subfolders holding one; "" when none
	 */
	public static String getIUInfoFileFromDir(String dir) {
		File info = new File(dir, InstallableUnit.INFO_FILE);
		if (info.isFile()) {
			return info.getPath();
		}
		File[] children = new File(dir).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					String found = getIUInfoFileFromDir(child.getPath());
					if (!found.equals("")) {
						return found;
					}
				}
			}
		}
		return "";
	}

	/**
	 * @param iuInfo - an InstallableUnit.info file
	 * @return its Key, "" when it has none or cannot be read
	 */
	public static String getKeyFromIUInfo(String iuInfo) {
		Properties info = new Properties();
		try {
			GeneralUtils.readAllPropertiesFromFile(info, iuInfo);
		} catch (Exception e) {
			LogFile.Log("Cannot read " + iuInfo + ". " + e.getMessage(), 30);
		}
		return info.getProperty("Key", "");
	}
}
