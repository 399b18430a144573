package com.branerix.install.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.install.TestSupport;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.InstallableUnit;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesAndActionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the parent folders first, and returns the file so that a caller can go on with it,
	 * as the setup script does.
	 */
	private File write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/**
	 * A unit is a folder media/<key> with an InstallableUnit.info giving its Key and Name;
	 * Properties.txt is written only when properties is not null.
	 */
	private InstallableUnit unit(String key, String properties) throws Exception {
		File dir = new File(tmp.getRoot(), "media/" + key);
		write(new File(dir, "InstallableUnit.info"), "Key=" + key + "\nName=" + key + "\n");
		if (properties != null) {
			write(new File(dir, "Properties.txt"), properties);
		}
		return new InstallableUnit(dir);
	}

	@Test
	public void propertiesTxtIsReadIntoTheMappedVariables() throws Exception {
		TestSupport support = TestSupport.onMedia(new File(tmp.getRoot(), "media"));
		// The spaces around = in "HTTP_Port = 8080" must not end up in the value, which is read
		// back as "8080".
		support.setCurrentIU(unit("Tomcat", "HTTP_Port = 8080\nShutdown_Port=8005\nOther=1\n"));
		BaseProperties properties = new BaseProperties() {
			static final long serialVersionUID = 1;
			public Properties getPropertiesMap() {
				Properties map = new Properties();
				map.put("HTTP_Port", "TOMCAT_HTTP_PORT");
				map.put("Shutdown_Port", "TOMCAT_SHUTDOWN_PORT");
				map.put("AJP_Port", "TOMCAT_AJP_PORT");
				return map;
			}
		};
		properties.setSupport(support);
		properties.install();
		assertEquals("8080", support.substitute("TOMCAT_HTTP_PORT"));
		assertEquals("8005", support.substitute("TOMCAT_SHUTDOWN_PORT"));
		// AJP_Port is mapped but missing from the file, and Other is in the file but not mapped,
		// so neither sets a variable.
		assertFalse(support.getProperties().containsKey("TOMCAT_AJP_PORT"));
		assertFalse(support.getProperties().containsKey("Other"));
	}

	/**
	 * Shows the current unit's key in bold, so the summary text tells which unit was current when
	 * each action ran.
	 */
	static class Summary extends BaseSummaryAction {
		public String getSummaryText(String color) {
			return "<b>" + m_support.getCurrentIU().getKey() + "</b>";
		}
		public String getKey() {
			return m_support.getCurrentIU().getKey();
		}
	}

	@Test
	public void summaryGathersTheChosenUnitsWithTheUnitCurrent() throws Exception {
		TestSupport support = TestSupport.onMedia(new File(tmp.getRoot(), "media"));
		// The chosen list puts LNUI before Tomcat and leaves out JBoss, though the actions are
		// added as Tomcat, JBoss, LNUI.
		support.setVariable("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST", "LNUI,Tomcat");
		InstallSummaryPanel panel = new InstallSummaryPanel();
		panel.setSupport(support);
		for (String key : new String[] {"Tomcat", "JBoss", "LNUI"}) {
			Summary action = new Summary();
			action.setSupport(support);
			panel.addSummaryAction(action, unit(key, null));
		}
		String text = panel.getText();
		assertTrue(text.indexOf("<b>LNUI</b>") < text.indexOf("<b>Tomcat</b>"));
		assertFalse(text.contains("<b>JBoss</b>"));
		// Once the text is built the current unit is reset, so no unit stays current after the
		// summary.
		assertEquals(null, support.getCurrentIU());
	}

	/**
	 * A script action that fills Directory from the DEST variable in both property files and
	 * records that afterInstall() ran.
	 */
	static class ScriptAction extends BaseInstallScriptAction {
		boolean after = false;
		protected void beforeInstall() {
		}
		protected void afterInstall() {
			after = true;
		}
		protected void beforeUninstall() {
		}
		protected void afterUninstall() {
		}
		protected Properties setProperties() {
			Properties p = new Properties();
			p.put("Directory", m_support.substitute("DEST"));
			return p;
		}
		protected Properties setSilentInstallProperties() {
			Properties p = new Properties();
			p.put("Directory", m_support.substitute("DEST"));
			return p;
		}
		protected String getInstallScriptDir() {
			return m_iu.getDir() + "/setup";
		}
		protected String getSilentPropertiesFile() {
			return "silentinstall.txt";
		}
		protected String getSetupExeName() {
			return "Setup.exe";
		}
		protected String getExtraInstallArgs() {
			return "/v";
		}
		protected String getUninstallString() {
			return "";
		}
		protected void onInstallError() {
		}
		protected void onUninstallError() {
		}
	}

	@Test
	public void setupProgramRunsOnTheFilledSilentFile() throws Exception {
		InstallableUnit iu = unit("DBC", null);
		// The copy list names the two files to copy into the unit's folder under the install
		// folder.
		write(new File(iu.getDir(), "CopyList.txt"), "/InstallableUnit.info\n/Properties.txt\n");
		write(new File(iu.getDir(), "Properties.txt"), "Directory=\n");
		write(new File(iu.getDir(), "setup/silentinstall.txt"), "[Setup]\nDirectory=\nUser=me\n");
		// A shell script standing in for the setup program: it writes its arguments to ran.txt
		// beside itself.
		File setup = write(new File(iu.getDir(), "setup/Setup.exe"), "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/ran.txt\"\n");
		setup.setExecutable(true);
		File install = tmp.newFolder("install");
		TestSupport support = TestSupport.onMedia(new File(tmp.getRoot(), "media"));
		// The unit's folder is <install>/DBC, since the unit's key is DBC.
		support.setVariable("INSTALLER_USER_INSTALL_DIR", install.getPath());
		support.setVariable("DEST", "/opt/dbc");
		support.setCurrentIU(iu);
		ScriptAction action = new ScriptAction();
		action.setSupport(support);
		action.install();

		File silent = new File(install, "DBC/silentinstall.txt");
		String filled = new String(Files.readAllBytes(silent.toPath()), "UTF-8");
		assertTrue(filled.contains("Directory=/opt/dbc") && filled.contains("User=me"));
		assertTrue(new String(Files.readAllBytes(new File(install, "DBC/Properties.txt").toPath()), "UTF-8").contains("Directory=/opt/dbc"));
		String ran = new String(Files.readAllBytes(new File(iu.getDir(), "setup/ran.txt").toPath()), "UTF-8");
		// The setup program gets /s, then /f1 joined to the filled silent file's path, then the
		// extra argument /v.
		assertEquals("/s /f1" + silent.getPath() + " /v", ran.trim());
		assertTrue(action.after);
		// The list of installed files is saved in the unit's folder, and uninstall() reads it
		// back.
		assertTrue(new File(install, "DBC/InstalledFiles").exists());

		// the end of the install: the uninstaller's list, the date the unchanged files are kept against
		write(new File(install, "Uninstall_/InstalledFiles"), "");
		action.uninstall();
		// The uninstall string is "", so nothing is run, but the listed files and the emptied
		// folder are removed.
		assertFalse(new File(install, "DBC").exists());
	}
}
