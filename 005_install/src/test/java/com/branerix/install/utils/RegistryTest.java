/*
 * Tests registry access through Regor with its store pointed at a temporary folder by the
 * winregistry.root system property. The property is set before each test and cleared after it, so
 * later tests do not use a deleted folder. One test writes an uninstall entry with one Regor
 * instance, then finds and deletes it through another. The other test reads system variables
 * through GeneralUtils.
 */
package com.branerix.install.utils;

import static org.junit.Assert.assertEquals;

import at.jta.Key;
import at.jta.Regor;

import com.branerix.install.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegistryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void useTemporaryRegistry() {
		System.setProperty("winregistry.root", tmp.getRoot().getPath());
	}

	@After
	public void resetRegistry() {
		System.clearProperty("winregistry.root");
	}

	@Test
	public void uninstallEntryWrittenIsFoundByAnotherInstance() throws Exception {
		Regor writer = new Regor();
		Key uninstall = writer.openKey(Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\");
		// The store is empty at first, so opening the Uninstall key returns null.
		assertEquals(null, uninstall);
		Key product = writer.createKey(Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\ESE_1");
		writer.saveValue(product, "DisplayName", "ESE (/opt/ese)");
		writer.saveValue(product, "InstallLocation", "/opt/ese");
		writer.closeKey(product);

		TestSupport support = new TestSupport();
		// The entry is matched by its DisplayName and the named value is returned; a display name
		// that no entry has gives an empty string.
		assertEquals("/opt/ese", InstallerUtils.getStringFromUninstallInReg(support, false, "ESE (/opt/ese)", "InstallLocation"));
		assertEquals("", InstallerUtils.getStringFromUninstallInReg(support, false, "Other", "InstallLocation"));

		Regor remover = new Regor();
		// The key is opened with a lower-case path, and its reported path keeps the stored case
		// and has no trailing backslash.
		Key parent = remover.openKey(Regor.HKEY_LOCAL_MACHINE, "software\\microsoft\\windows\\currentversion\\uninstall");
		assertEquals("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall", parent.getPath());
		// Deleting the key returns 0 the first time and 2 once the key is already gone.
		assertEquals(0, remover.delKey(parent, "ESE_1"));
		assertEquals(2, remover.delKey(parent, "ESE_1"));
		assertEquals("", InstallerUtils.getStringFromUninstallInReg(support, false, "ESE (/opt/ese)", "InstallLocation"));
	}

	@Test
	public void systemVariablesAreReadAsStringOrExpandableString() throws Exception {
		String path = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
		Key env = new Regor().createKey(Regor.HKEY_LOCAL_MACHINE, path);
		new Regor().saveValue(env, "JAVA_HOME", "C:\\Java");
		// an expandable string, as Windows keeps Path, is seeded in the store's own format
		File values = new File(tmp.getRoot(), "HKEY_LOCAL_MACHINE/" + path.replace('\\', '/') + "/values.properties");
		Properties seeded = new Properties();
		// The existing values are loaded first and then stored back, so the JAVA_HOME value saved
		// above is kept alongside Path.
		try (java.io.FileInputStream in = new java.io.FileInputStream(values)) {
			seeded.load(in);
		}
		seeded.setProperty("Path", "5:%SystemRoot%\\system32");
		try (FileOutputStream out = new FileOutputStream(values)) {
			seeded.store(out, null);
		}

		assertEquals("C:\\Java", GeneralUtils.getSystemVar("JAVA_HOME"));
		// The type prefix is removed and %SystemRoot% is returned as written, without being
		// expanded.
		assertEquals("%SystemRoot%\\system32", GeneralUtils.getSystemVar("Path"));
		// A variable that is not set reads as an empty string.
		assertEquals("", GeneralUtils.getSystemVar("UNSET"));
	}
}
