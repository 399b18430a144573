package com.branerix.install.actions;

import com.branerix.install.InstallerSupport;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Arrays;

/**
 * The units installed in an install folder: every subfolder holding an InstallableUnit.info
 * (a unit's folder need not be named after its key: Tomcat's is apache-tomcat-&lt;version&gt;).
 */
public class FindExistingIUs {

	/**
	 * null until the first readExistingIUs: getExistingIUs gives an empty set then, getExistingIU
	 * reads the folder first.
	 */
	private static InstallableUnits m_existingIUs = null;

	/**
	 * Reads the units installed in dir.
	 * @param is - the InstallerSupport
	 * @param dir - the install folder
	 */
	public static void readExistingIUs(InstallerSupport is, String dir) {
		InstallableUnits ius = new InstallableUnits();
		File[] children = new File(dir).listFiles();
		if (children != null) {
			// Sorted so the units come in name order on every platform.
			Arrays.sort(children);
			for (File child : children) {
				if (new File(child, InstallableUnit.INFO_FILE).isFile()) {
					try {
						ius.add(new InstallableUnit(child));
					} catch (Exception e) {
						LogFile.Log("Cannot read the unit in " + child + ". " + e.getMessage(), 20, e.getStackTrace());
					}
				}
			}
		}
		LogFile.Log(ius.size() + " installed units found in " + dir, 0);
		// Replaces the units of any earlier read, even with an empty set.
		m_existingIUs = ius;
	}

	/** The units found by the last readExistingIUs; empty before. */
	public static InstallableUnits getExistingIUs() {
		if (m_existingIUs == null) {
			// A new empty set each time, not stored, so a later getExistingIU still reads the
			// folder.
			return new InstallableUnits();
		}
		return m_existingIUs;
	}

	/**
	 * @param is - the InstallerSupport; the units of INSTALLER_USER_INSTALL_DIR are read when none were read before
	 * @param key - the Key of a unit
	 * @return the installed unit with that key, or null
	 */
	public static InstallableUnit getExistingIU(InstallerSupport is, String key) {
		if (m_existingIUs == null) {
			readExistingIUs(is, is.substitute("INSTALLER_USER_INSTALL_DIR"));
		}
		return m_existingIUs.containsValue("Key", key);
	}
}
