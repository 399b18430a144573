package com.branerix.install.actions;

import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Arrays;

/**
 * The units on the install media: every folder holding an InstallableUnit.info.
 */
public class FindIUs {

	private static InstallableUnits m_ius = null;

	/** The units found by the last readIUs, null before. */
	public static InstallableUnits getIUs() {
		return m_ius;
	}

	/**
	 * Scans the media for units.
	 * @param mediaDir - the root folder of the install media
	 * @return the units found
	 */
	public static InstallableUnits readIUs(String mediaDir) {
		InstallableUnits ius = new InstallableUnits();
		scan(new File(mediaDir), ius);
		LogFile.Log(ius.size() + " installable units found in " + mediaDir, 0);
		m_ius = ius;
		return ius;
	}

	private static void scan(File dir, InstallableUnits ius) {
		// A folder with an info file is a unit and its subfolders are not searched, so units are
		// never nested.
		if (new File(dir, InstallableUnit.INFO_FILE).isFile()) {
			try {
				ius.add(new InstallableUnit(dir));
			} catch (Exception e) {
				// A unit that cannot be read is logged and left out.
				LogFile.Log("Cannot read the unit in " + dir + ". " + e.getMessage(), 20, e.getStackTrace());
			}
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			// Sorted so the units come in the same order on every run.
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					scan(child, ius);
				}
			}
		}
	}
}
