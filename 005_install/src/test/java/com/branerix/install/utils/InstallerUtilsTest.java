/*
 * Checks that removing installed files keeps the ones changed after the last install, whose date
 * is taken from Uninstall_<key>/InstalledFiles.
 */
package com.branerix.install.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uninstallKeepsTheFilesChangedSinceTheLastInstall() throws Exception {
		File install = tmp.newFolder("install");
		// A day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
		long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
		File lastInstall = new File(install, "Uninstall_ESE/InstalledFiles");
		lastInstall.getParentFile().mkdirs();
		lastInstall.createNewFile();
		// the last install's date is kept for the whole run: a day ahead, it leaves the other tests' new files unchanged
		lastInstall.setLastModified(now + day);
		File unchanged = new File(install, "unchanged.txt"), changed = new File(install, "changed.txt");
		unchanged.createNewFile();
		// Older than the last install, so it counts as unchanged and is removed.
		unchanged.setLastModified(now - day);
		changed.createNewFile();
		// Newer than the last install, so it counts as changed and is kept.
		changed.setLastModified(now + 2 * day);
		Vector<String> files = new Vector<String>();
		files.add(unchanged.getPath());
		files.add(changed.getPath());

		InstallerUtils.removeInstalledFiles(install.getPath(), files, "ESE", true);
		assertFalse(unchanged.exists());
		assertTrue(changed.exists());
	}
}
