/*
 * Copies the media into the temp folder without its .zip and .war files and replaces the DB
 * Connection Setup.exe with a shell script. The script writes the status line the installer waits
 * for. The registry library is pointed at a temp folder through winregistry.root, and an
 * environment key LN1 is seeded there. The Installer then runs silently in-process. The test
 * checks the files written per product, the summary panel's text and the ODBC key created in that
 * registry folder.
 */
package com.branerix.install.media;

import static com.branerix.install.media.Media.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.jta.Key;
import at.jta.Regor;

import com.branerix.install.Installer;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.GeneralUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Windows-only products (DB Connection, LN DBC, Workspace) on Linux: their panels and summaries
 * against the registry replacement seeded here; their setup programs are missing, except a fake DB
 * Connection setup that reports the install done where the installer waits for it.
 */
public class WindowsProductsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void registry() {
		// Clears the property after each test, so later tests in the same JVM do not read this
		// test's registry folder.
		System.clearProperty("winregistry.root");
	}

	@Test
	public void installedAgainstTheRegistryReplacement() throws Exception {
		File media = tmp.newFolder("media");
		try (Stream<Path> files = Files.walk(MEDIA.toPath())) {
			for (Path path : (Iterable<Path>) files::iterator) {
				// Resolving by the relative path's string keeps the copy's layout identical under
				// the temp folder.
				Path target = media.toPath().resolve(MEDIA.toPath().relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else if (!path.toString().endsWith(".zip") && !path.toString().endsWith(".war")) {
					// Only .zip and .war files are left out; every folder is still created.
					Files.copy(path, target);
				}
			}
		}
		File setup = new File(media, "DBConnection/ERPInstaller/setup/Setup.exe");
		// The script strips a leading /f1 from its second argument to get the file to read, takes
		// the value of its Directory= line and writes InstallStatus=4000 under that directory with
		// backslash separators.
		Files.write(setup.toPath(), ("#!/bin/sh\n# the DB Connection setup program's stand-in: reports the install done\n"
				+ "dir=$(sed -n 's/^Directory=//p' \"${2#/f1}\")\nprintf 'InstallStatus=4000\\n' > \"$dir\\\\lib\\\\install\\\\BaanERPServer.info\"\n").getBytes("UTF-8"));
		setup.setExecutable(true);

		// an existing ERP environment of type 4 (DB Connection) in the registry
		System.setProperty("winregistry.root", tmp.newFolder("registry").getPath());
		File bse = tmp.newFolder("bse");
		// On Linux the backslashes are part of the file name, so this is one file directly in bse.
		Files.write(new File(bse, "lib\\install\\ExistingIUs.info").toPath(), new byte[0]);
		Regor regor = new Regor();
		// Key LN1 with InstallType 4 and the BSE path is expected back in silentupdate.txt and in
		// the summary.
		Key environment = regor.createKey(Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\baan\\LN1");
		regor.saveValue(environment, "InstallType", "4");
		regor.saveValue(environment, "BSE", bse.getPath());
		File jvm = tmp.newFolder("jvm");
		// An empty jvm.dll is enough for the folder that LNDBC_U_JVM64 points at.
		Files.write(new File(jvm, "jvm.dll").toPath(), new byte[0]);

		File install = new File(tmp.getRoot(), "install");
		Properties variables = new Properties();
		GeneralUtils.readAllPropertiesFromFile(variables, answers(tmp.getRoot(), "answers.properties", "INSTALLER_CHOSENINSTALLSET=Custom",
				"INSTALLER_CHOSEN_INSTALL_FEATURE_LIST=DBConnection,lndbc,Workspace", "LNDBC_U_JVM64=" + jvm,
				"LNDBC_U_USERHOME=" + new File(tmp.getRoot(), "home"), "WS_SELECTED_FEATURES=WSFD_CORE",
				"WS_U_DESTINATION_DIR=C:\\Workspace").getPath());
		// Points the installer at the copied media, so the replaced Setup.exe is the one it runs.
		variables.setProperty("INSTALLER_EXTRACTOR_DIR", new File(media, "installer/bin").getPath());
		Installer installer = new Installer(variables, false, true, false);
		assertEquals(0, installer.runSilent());

		String dbc = read(new File(install, "DBConnection/silentupdate.txt"));
		assertTrue(dbc, dbc.contains("Environment=LN1") && dbc.contains("Directory=" + bse));
		String summary = "";
		// Keeps the text of the last InstallSummaryPanel step; the summary stays empty if no step
		// has one.
		for (Installer.Step step : installer.getSteps()) {
			if (step.panel instanceof InstallSummaryPanel) {
				summary = ((InstallSummaryPanel) step.panel).getText();
			}
		}
		assertTrue(summary, summary.contains("LN1") && summary.contains(bse.getPath()) && summary.contains(jvm.getPath()));
		// The LN DBC driver key must exist in the registry folder after the install.
		assertNotNull(regor.openKey(Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\ODBC\\ODBCINST.INI\\Branerix LN DBC"));
		assertTrue(read(new File(install, "lndbc/Properties.txt")).contains("jvm64=" + jvm));
		assertTrue(read(new File(install, "Workspace/selectedFeatures.txt")).contains("WSFD_CORE"));
		assertTrue(read(new File(install, "Workspace/silentinstall.txt")).contains("szDir=C:\\Workspace"));
	}
}
