/*
 * Tests the installer end to end on a temporary media folder that holds Installer.txt,
 * CopyList.txt, a label file and two units, B in folder 1B and A in folder 2A, with B depending on
 * A. The unit definitions name the nested panel and action classes, and those classes append to
 * the shared static calls list, so each test checks behaviour by comparing that list with an
 * expected order. The first test covers command-line options and start variables. The second runs
 * a silent install, then a silent uninstall started from the uninstall folder.
 */
package com.branerix.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.install.base.BasePanel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The installer's options and its sequence on a media of two units whose panels and actions record their calls. */
public class InstallerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static because the installer creates the panels and actions itself from the class names in
	 * the definitions, so the test holds no reference to them; media() clears it before each test
	 * because it outlives test instances.
	 */
	static final Vector<String> calls = new Vector<String>();

	/**
	 * Never skips, and records "install" or "uninstall" with the simple class name and the key of
	 * the current unit, so the expected list shows both which action ran and under which unit.
	 */
	public static class Record extends InstallerAction {
		public boolean skip() {
			return false;
		}

		public void install() {
			calls.add("install " + getClass().getSimpleName() + " " + m_support.getCurrentIU().getKey());
		}

		public void uninstall() {
			calls.add("uninstall " + getClass().getSimpleName() + " " + m_support.getCurrentIU().getKey());
		}
	}

	public static class First extends Record {
	}

	public static class Second extends Record {
	}

	/**
	 * Listed between First and Second in B's Install section; the install test expects no "install
	 * Skipped B" entry, so a skipping action must not run.
	 */
	public static class Skipped extends Record {
		public boolean skip() {
			return true;
		}
	}

	/**
	 * Its name TEST_FINAL is set to 1 in the answers file, and the install test expects "install
	 * Final B" last, after B's ordinary actions.
	 */
	public static class Final extends Record implements IFinalAction {
		public String getFinalActionName() {
			return "TEST_FINAL";
		}

		public String getFinalActionDesc() {
			return "L_FINAL";
		}

		public boolean showFinalAction() {
			return true;
		}
	}

	/**
	 * Records "panel <key>" from checkSilent, the call the silent run is expected to make for each
	 * panel.
	 */
	public static class Panel extends BasePanel {
		public void checkSilent() {
			calls.add("panel " + m_support.getCurrentIU().getKey());
		}
	}

	/**
	 * Listed in B's Panels section; only one "panel B" entry is expected, so a skipped panel must
	 * not be checked.
	 */
	public static class SkippedPanel extends Panel {
		public boolean skip() {
			return true;
		}
	}

	private File media;
	private File install;

	@Before
	public void media() throws Exception {
		calls.clear();
		media = tmp.newFolder("media");
		install = tmp.newFolder("install");
		new File(media, "installer/bin").mkdirs();
		// The install folder points at the temporary folder; the Typical set lists B before A, and
		// Custom is empty, which the options test relies on.
		write(new File(media, "Installer.txt"), "[Variables]\nINSTALLER_PRODUCT_KEY=TEST\nINSTALLER_USER_INSTALL_DIR=" + install
				+ "\nINSTALLER_INTERFACE=1.0\nINSTALLER_JRE_VERSION=17\nINSTALLER_JRE_BUILD=0\nINSTALLER_JRE_REQ_VERSION=17\n[InstallSets]\nTypical=B,A\nCustom=\n");
		write(new File(media, "CopyList.txt"), "/Installer.txt\n/Labels_en.txt\n");
		write(new File(media, "Labels_en.txt"), "L_OK=OK\n");
		// B is found first but depends on A
		unit(new File(media, "1B"), "B", "A:1.0", "[Variables]\nB_DEFAULT=b\n[Panels]\n" + Panel.class.getName() + "\n"
				+ SkippedPanel.class.getName() + "\n[Install]\n" + First.class.getName() + "\n" + Skipped.class.getName()
				+ "\n" + Second.class.getName() + "\n[Uninstall]\n" + First.class.getName() + "\n" + Second.class.getName()
				+ "\n[FinalActions]\n" + Final.class.getName() + "\n");
		// A has no Depends, so it has to come before B in every recorded sequence even though it
		// lies in the later folder.
		unit(new File(media, "2A"), "A", "", "[Panels]\n" + Panel.class.getName() + "\n[Install]\n" + First.class.getName()
				+ "\n[Uninstall]\n" + First.class.getName() + "\n");
	}

	/**
	 * Writes the unit's info file with Version 1.0 and the given Depends (for example "A:1.0"),
	 * plus its definition under the name Installer.UNIT_DEFINITION.
	 */
	private static void unit(File dir, String key, String depends, String definition) throws Exception {
		dir.mkdirs();
		write(new File(dir, "InstallableUnit.info"), "Key=" + key + "\nName=" + key + "\nVersion=1.0\nBuild=1\nIUBuild=1.0\nDepends="
				+ depends + "\nExtendedDescription=Unit " + key + "\n");
		write(new File(dir, Installer.UNIT_DEFINITION), definition);
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Passed to MainProgram as the extractor folder; it lies two levels below media, where
	 * Installer.txt is.
	 */
	private String bin() {
		return new File(media, "installer/bin").getPath();
	}

	@Test
	public void optionsSetTheStartVariables() throws Exception {
		File answers = new File(tmp.getRoot(), "answers.properties");
		write(answers, "INSTALLER_JAVA_HOME=/opt/java\nINSTALLER_INSTALLER_LOCALE=de\nINSTALLER_CHOSENINSTALLSET=Custom\n");
		// "-s" is silent and "-p:" names the answers file; the trailing empty argument is expected
		// to be accepted.
		Installer installer = MainProgram.createInstaller(new String[] { "-s", "-p:" + answers, "" }, bin());
		assertTrue(installer.isSilent());
		assertFalse(installer.isUninstall());
		assertEquals(new File(bin()).getAbsolutePath(), installer.substitute("INSTALLER_EXTRACTOR_DIR"));
		assertEquals("0", installer.substitute("INSTALLER_UNINSTALL"));
		assertEquals("/opt/java", installer.substitute("INSTALLER_JAVA_HOME"));
		assertEquals("de", installer.substitute("INSTALLER_INSTALLER_LOCALE"));
		// definition defaults, the answers before them, the first set's units only when no set is given
		assertEquals("TEST", installer.substitute("INSTALLER_PRODUCT_KEY"));
		assertEquals("b", installer.substitute("B_DEFAULT"));
		// Empty because the answers choose Custom, which lists no units.
		assertEquals("", installer.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST"));
		assertEquals(Arrays.asList("Typical", "Custom"), installer.getAllKnownInstallSets());
		installer.setVariable("INSTALLER_CHOSENINSTALLSET", "Typical");
		assertEquals("B,A", installer.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST"));

		// "-u" is uninstall and "-b" resume; without an answers file INSTALLER_JAVA_HOME is
		// expected to fall back to the running JVM's java.home.
		installer = MainProgram.createInstaller(new String[] { "-u", "-b" }, bin());
		assertTrue(installer.isUninstall());
		assertTrue(installer.isResume());
		assertFalse(installer.isSilent());
		assertEquals("1", installer.substitute("INSTALLER_UNINSTALL"));
		assertEquals(System.getProperty("java.home"), installer.substitute("INSTALLER_JAVA_HOME"));

		// Exit code 2 is expected both for an unknown option and for an answers file that does not
		// exist.
		assertEquals(2, MainProgram.run(new String[] { "-x" }, bin()));
		assertEquals(2, MainProgram.run(new String[] { "-p:" + new File(tmp.getRoot(), "none") }, bin()));
	}

	@Test
	public void installRunsPanelsAndActionsInOrderThenUninstallReverses() throws Exception {
		File answers = new File(tmp.getRoot(), "answers.properties");
		write(answers, "TEST_FINAL=1\nINSTALLER_SILENT_FILE=" + new File(tmp.getRoot(), "silent.properties") + "\n");
		assertEquals(0, MainProgram.run(new String[] { "-s", "-p:" + answers }, bin()));
		// Panels run for A before B, then each unit's actions in definition order with the skipped
		// one missing, and the final action of B last.
		assertEquals(Arrays.asList("panel A", "panel B", "install First A", "install First B", "install Second B", "install Final B"), calls);
		assertTrue(new File(install, "Uninstall_TEST/Installer.txt").exists());
		assertTrue(new File(install, "Uninstall.sh").exists());

		// the units installed, uninstalled from the uninstall folder; the final action is not checked
		calls.clear();
		// Copies each unit's info and definition into the install folder, standing for units
		// already installed there.
		unit(new File(install, "A"), "A", "", new String(Files.readAllBytes(new File(media, "2A/" + Installer.UNIT_DEFINITION).toPath()), "UTF-8"));
		unit(new File(install, "B"), "B", "A:1.0", new String(Files.readAllBytes(new File(media, "1B/" + Installer.UNIT_DEFINITION).toPath()), "UTF-8"));
		write(answers, "INSTALLER_FEATURE_UNINSTALL_LIST=A,B\n");
		// The uninstall runs with Uninstall_TEST as extractor folder, the copy of Installer.txt
		// that the install wrote.
		assertEquals(0, MainProgram.run(new String[] { "-u", "-s", "-p:" + answers }, new File(install, "Uninstall_TEST").getPath()));
		// B, the dependent unit, is undone first and its actions in reverse order; Final has no
		// Uninstall entry, so nothing is recorded for it.
		assertEquals(Arrays.asList("uninstall Second B", "uninstall First B", "uninstall First A"), calls);
		assertEquals(3, BaseFrame.getActions().size());
	}
}
