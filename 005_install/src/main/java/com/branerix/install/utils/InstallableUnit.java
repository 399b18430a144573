package com.branerix.install.utils;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

/**
 * A unit of the installer: a folder holding an InstallableUnit.info, whose "Key=Value" lines
 * (Key, Name, Version, Build, IUBuild, IUVersion, ExtendedDescription, Type, Depends, Excludes,
 * Platforms, OneInstance) describe it. "Dir" is the folder the unit was read from.
 * <p>
 * Depends lists the units needed, separated by ';', each as Key:Version:Build:IUBuild (Version
 * defaults to 0, Build to "any"). Alternatives separated by '|' are optional: one of them will do.
 */
public class InstallableUnit {

	public static final String INFO_FILE = "InstallableUnit.info";

	private final Properties m_info = new Properties();
	private boolean m_available = false;

	/** A dependency of a unit. */
	public static class Depend {
		public String key;
		public String version;
		public String build;
		public String iubuild;
		public boolean required;
	}

	/**
	 * Reads the unit from the InstallableUnit.info of dir.
	 */
	public InstallableUnit(File dir) throws Exception {
		GeneralUtils.readAllPropertiesFromFile(m_info, dir.getPath() + File.separator + INFO_FILE);
		m_info.put("Dir", dir.getPath());
	}

	/** The value of an entry of the InstallableUnit.info (or "Dir"), null when absent. */
	String getValue(String field) {
		return m_info.getProperty(field);
	}

	private String get(String field) {
		String value = m_info.getProperty(field);
		return value == null ? "" : value;
	}

	public String getKey() {
		return get("Key");
	}

	public String getName() {
		return get("Name");
	}

	public String getVersion() {
		return get("Version");
	}

	public String getBuild() {
		return get("Build");
	}

	/** The build of the unit's packaging; null for an old style unit that has none. */
	public String getIUBuild() {
		return m_info.getProperty("IUBuild");
	}

	/** The version of the unit's packaging, 0 when not given. */
	public int getIUVersion() {
		try {
			return Integer.parseInt(get("IUVersion").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getExtendedDesc() {
		return get("ExtendedDescription");
	}

	public String getType() {
		return get("Type");
	}

	public String getDepends() {
		return get("Depends");
	}

	public String getExcludes() {
		return get("Excludes");
	}

	public String getPlatforms() {
		return get("Platforms");
	}

	public String getOneInstance() {
		return get("OneInstance");
	}

	public String getDir() {
		return get("Dir");
	}

	/** Marks the unit as already installed in the same version and build. */
	public void setAvailable(boolean available) {
		m_available = available;
	}

	/**
	 * @return the dependencies of the Depends entry
	 */
	public Vector<Depend> getDependencyList() {
		Vector<Depend> list = new Vector<Depend>();
		for (String group : getDepends().split(";")) {
			String[] alternatives = group.split("\\|");
			for (String entry : alternatives) {
				if (entry.trim().isEmpty()) {
					continue;
				}
				String[] parts = entry.trim().split(":", -1);
				Depend depend = new Depend();
				depend.key = parts[0].trim();
				depend.version = part(parts, 1, "0");
				depend.build = part(parts, 2, "any");
				depend.iubuild = part(parts, 3, "");
				depend.required = alternatives.length == 1;
				list.addElement(depend);
			}
		}
		return list;
	}

	private static String part(String[] parts, int index, String defaultValue) {
		if (index >= parts.length || parts[index].trim().isEmpty()) {
			return defaultValue;
		}
		return parts[index].trim();
	}
}
