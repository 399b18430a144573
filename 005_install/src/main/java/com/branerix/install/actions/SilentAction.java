package com.branerix.install.actions;

import com.branerix.install.InstallerSupport;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The answers of a run, kept as "VARIABLE=value" lines so that a silent run can repeat it
 * (MainProgram -p:&lt;file&gt;). The file is the one INSTALLER_SILENT_FILE names, else
 * silent.properties in the user's home folder.
 */
public class SilentAction {

	/**
	 * Adds the answers to the answers file; an answer given before is replaced.
	 * @param is - the InstallerSupport
	 * @param answers - variable names and values
	 */
	public static void writeSilentProperties(InstallerSupport is, Hashtable<String, String> answers) {
		String fileName = getSilentFile(is);
		Properties properties = new Properties();
		try {
			// The answers already in the file are read first so a run adds to them; putAll then
			// replaces a value given before.
			if (new File(fileName).exists()) {
				GeneralUtils.readAllPropertiesFromFile(properties, fileName);
			}
			properties.putAll(answers);
			StringBuilder content = new StringBuilder();
			// Written sorted by variable name, so the order does not depend on the hash table.
			for (Object key : new TreeMap<Object, Object>(properties).keySet()) {
				content.append(key).append('=').append(properties.get(key)).append(GeneralUtils.endLine());
			}
			GeneralUtils.writeFile(fileName, content.toString());
		} catch (Exception e) {
			LogFile.Log("Cannot write the answers to " + fileName + ". " + e.getMessage(), 30, e.getStackTrace());
		}
	}

	/** true when the installer runs silent */
	public static boolean isSilent(InstallerSupport is) {
		return is.isSilent();
	}

	private static String getSilentFile(InstallerSupport is) {
		String fileName = is.substitute("INSTALLER_SILENT_FILE");
		if (fileName.equals("")) {
			fileName = System.getProperty("user.home") + File.separator + "silent.properties";
		}
		return fileName;
	}
}
