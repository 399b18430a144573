/*
 * Tests how InstallableUnit reads an InstallableUnit.info file and how InstallableUnits finds
 * units, using folders made under a temporary root. Each test first writes unit folders with the
 * unit helper and then checks one of four things: the parsed dependency list, the defaults of an
 * info file holding only a Key, lookups over a list of units, or finding an info file one level
 * below a backup folder.
 */
package com.branerix.install.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallableUnitsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the folder and any missing parents, then writes the text as InstallableUnit.info in
	 * UTF-8. It returns the folder so the call can be passed straight to the InstallableUnit
	 * constructor.
	 */
	static File unit(File dir, String info) throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, "InstallableUnit.info").toPath(), info.getBytes("UTF-8"));
		return dir;
	}

	@Test
	public void dependsListsRequiredUnitsAndAlternatives() throws Exception {
		InstallableUnit iu = new InstallableUnit(unit(tmp.newFolder("LNUI"),
				"Key=LNUI\nDepends= Tomcat:9.0:any:1.0|JBoss:7.0 ; Base_Installer:10.0:2\n"));
		// In the Depends value, ';' separates groups and '|' separates alternatives within a
		// group, so this value gives three entries in order. The two alternatives of the first
		// group come out as not required, and the lone Base_Installer entry comes out as required.
		Vector<InstallableUnit.Depend> deps = iu.getDependencyList();
		assertEquals(3, deps.size());
		InstallableUnit.Depend tomcat = deps.get(0);
		assertEquals("Tomcat 9.0 any 1.0", tomcat.key + " " + tomcat.version + " " + tomcat.build + " " + tomcat.iubuild);
		assertFalse(tomcat.required);
		InstallableUnit.Depend jboss = deps.get(1);
		// JBoss:7.0 gives only a key and a version, so the build comes out as "any" and the
		// iubuild as an empty string, which is why the expected text ends in a space.
		assertEquals("JBoss 7.0 any ", jboss.key + " " + jboss.version + " " + jboss.build + " " + jboss.iubuild);
		assertFalse(jboss.required);
		InstallableUnit.Depend installer = deps.get(2);
		assertEquals("Base_Installer 10.0 2", installer.key + " " + installer.version + " " + installer.build);
		assertTrue(installer.required);
	}

	@Test
	public void unitWithoutEntriesIsOldStyleAndIndependent() throws Exception {
		// An info file holding only a Key yields a null IUBuild, an IUVersion of 0, no
		// dependencies and an empty excludes string.
		InstallableUnit iu = new InstallableUnit(unit(tmp.newFolder("Old"), "Key=Old\n"));
		assertNull(iu.getIUBuild());
		assertEquals(0, iu.getIUVersion());
		assertTrue(iu.getDependencyList().isEmpty());
		assertEquals("", iu.getExcludes());
	}

	@Test
	public void lookupsByFieldAndKey() throws Exception {
		File tomcatDir = unit(tmp.newFolder("apache-tomcat-9"), "Key=Tomcat\nExtendedDescription=Apache Tomcat 9\nIUVersion=2\n");
		InstallableUnits ius = new InstallableUnits();
		ius.add(new InstallableUnit(unit(tmp.newFolder("LNUI"), "Key=LNUI\nExtendedDescription=LN UI\n")));
		ius.add(new InstallableUnit(tomcatDir));

		// containsValue returns the matching unit itself, which assertSame checks by identity, and
		// returns null when no unit matches.
		assertSame(ius.get(1), ius.containsValue("Key", "Tomcat"));
		assertSame(ius.get(0), ius.containsValue("ExtendedDescription", "LN UI"));
		assertNull(ius.containsValue("Key", "JBoss"));
		// The info file has no Dir entry, yet Dir resolves to the folder the unit was read from.
		assertEquals(tomcatDir.getPath(), ius.getPropertyValueForKeyValue("Tomcat", "Dir"));
		assertNull(ius.getPropertyValueForKeyValue("JBoss", "Dir"));
		assertEquals(2, ius.get(1).getIUVersion());
	}

	@Test
	public void infoFileIsFoundBelowABackupFolder() throws Exception {
		File backup = tmp.newFolder("Backups", "Tomcat_9.0_1");
		// While the backup folder holds no info file, the lookup returns an empty string rather
		// than null.
		assertEquals("", InstallableUnits.getIUInfoFileFromDir(backup.getPath()));
		// The info file sits in a subfolder of the backup folder, and it is still found and its
		// Key read back.
		File info = new File(unit(new File(backup, "apache-tomcat-9"), "Key=Tomcat\n"), "InstallableUnit.info");
		String found = InstallableUnits.getIUInfoFileFromDir(backup.getPath());
		assertEquals(info.getPath(), found);
		assertEquals("Tomcat", InstallableUnits.getKeyFromIUInfo(found));
	}
}
