/*
 * Tests how units are found, first under a media folder through FindIUs, then under an install
 * folder through FindExistingIUs, and how SilentAction merges answers into the silent file. Each
 * unit is a folder holding an InstallableUnit.info with a Key and a Version. The finders keep
 * their last result statically, so the test reads it back through the getters and checks that a
 * later read replaces it.
 */
package com.branerix.install.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branerix.install.TestSupport;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnits;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindAndSilentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the folder below the temporary root and writes an info file with the given key and
	 * Version 9.0; returns the folder.
	 */
	private File unit(String path, String key) throws Exception {
		File dir = new File(tmp.getRoot(), path);
		dir.mkdirs();
		Files.write(new File(dir, "InstallableUnit.info").toPath(), ("Key=" + key + "\nVersion=9.0\n").getBytes("UTF-8"));
		return dir;
	}

	@Test
	public void unitsAreFoundOnTheMediaAndInTheInstallFolder() throws Exception {
		unit("media/Tomcat", "Tomcat");
		unit("media/Adapters/LNUI", "LNUI");
		// A unit nested inside the Tomcat unit; with the count expected to be 2 and "Nested" not
		// found, the search is expected to skip it.
		unit("media/Tomcat/lib/Nested", "Nested");
		new File(tmp.getRoot(), "media/Installer/lib").mkdirs();
		InstallableUnits ius = FindIUs.readIUs(new File(tmp.getRoot(), "media").getPath());
		assertEquals(2, ius.size());
		// readIUs both returns the units and keeps them for getIUs.
		assertEquals(ius, FindIUs.getIUs());
		assertEquals(new File(tmp.getRoot(), "media/Adapters/LNUI").getPath(), ius.getPropertyValueForKeyValue("LNUI", "Dir"));
		assertNull(ius.containsValue("Key", "Nested"));

		File install = tmp.newFolder("install");
		File tomcat = unit("install/apache-tomcat-9.0.1", "Tomcat");
		// A second Tomcat under Backups; only one existing unit is expected, the one in
		// apache-tomcat-9.0.1.
		unit("install/Backups/Tomcat_9.0", "Tomcat");
		TestSupport support = new TestSupport();
		support.setVariable("INSTALLER_USER_INSTALL_DIR", install.getPath());
		FindExistingIUs.readExistingIUs(support, install.getPath());
		assertEquals(1, FindExistingIUs.getExistingIUs().size());
		assertEquals(tomcat.getPath(), FindExistingIUs.getExistingIU(support, "Tomcat").getDir());
		assertNull(FindExistingIUs.getExistingIU(support, "LNUI"));

		// Reading a folder that does not exist is expected to leave an empty list, replacing the
		// earlier result.
		FindExistingIUs.readExistingIUs(support, new File(install, "missing").getPath());
		assertTrue(FindExistingIUs.getExistingIUs().isEmpty());
	}

	@Test
	public void answersAreAddedToTheSilentFile() throws Exception {
		TestSupport support = TestSupport.onMedia(tmp.getRoot());
		Hashtable<String, String> first = new Hashtable<String, String>();
		first.put("INSTALLER_CHOSENINSTALLSET", "Typical");
		first.put("TOMCAT_U_HTTP_PORT", "8080");
		SilentAction.writeSilentProperties(support, first);
		Hashtable<String, String> second = new Hashtable<String, String>();
		second.put("INSTALLER_CHOSENINSTALLSET", "Custom");
		second.put("JBOSS_INSTALL_DIR", "C:\\jboss");
		// The second write is merged into the first, so INSTALLER_CHOSENINSTALLSET becomes Custom
		// and the three distinct keys remain.
		SilentAction.writeSilentProperties(support, second);

		Properties answers = new Properties();
		GeneralUtils.readAllPropertiesFromFile(answers, support.substitute("INSTALLER_SILENT_FILE"));
		assertEquals(3, answers.size());
		assertEquals("Custom", answers.get("INSTALLER_CHOSENINSTALLSET"));
		assertEquals("8080", answers.get("TOMCAT_U_HTTP_PORT"));
		assertEquals("C:\\jboss", answers.get("JBOSS_INSTALL_DIR"));
		assertTrue(SilentAction.isSilent(support));
		// The silent file's own path variable is expected not to be written into it.
		assertFalse(answers.containsKey("INSTALLER_SILENT_FILE"));
	}
}
