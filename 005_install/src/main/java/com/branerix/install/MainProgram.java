package com.branerix.install;

import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Locale;
import java.util.Properties;

/**
 * The start of the installer (Setup.sh / Setup.bat in the media's installer/bin folder) and of the
 * uninstaller (Uninstall.sh / uninstall.bat in the install folder), run in that folder.
 * <p>
 * Options: -u uninstall; -b resume after a reboot; -p:&lt;file&gt; the answers (VARIABLE=value
 * lines, as the installer writes them to INSTALLER_SILENT_FILE); -s silent: no window, the
 * answers are taken as given.
 */
public class MainProgram {

	static final String USAGE = "Options: [-u] [-b] [-s] [-p:<answers file>]";

	public static void main(String[] args) throws Exception {
		System.exit(run(args, System.getProperty("user.dir")));
	}

	/** Runs the installer in workDir; @return the exit code: 0 done, 1 failed or cancelled, 2 wrong options */
	static int run(String[] args, String workDir) throws Exception {
		Installer installer;
		try {
			installer = createInstaller(args, workDir);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			// Wrong options exit with 2 before anything runs.
			return 2;
		}
		int result;
		if (installer.isSilent()) {
			// A frame cannot be made in a headless environment, so there the silent run goes
			// without one.
			if (!GraphicsEnvironment.isHeadless()) {
				// the hidden window is the support of the panels as on screen
				new BaseFrame(installer);
			}
			result = installer.runSilent();
		} else {
			BaseFrame frame = new BaseFrame(installer);
			frame.start();
			// Blocks the main thread until the window closes.
			result = frame.waitForEnd();
		}
		LogFile.Log("Exit code " + result, 0);
		LogFile.close();
		return result;
	}

	/**
	 * Reads the options and sets the installer's start variables: INSTALLER_EXTRACTOR_DIR (the work
	 * folder: the media root is two levels up from it; uninstalling, the uninstall folder),
	 * INSTALLER_UNINSTALL, INSTALLER_JAVA_HOME and INSTALLER_JAVA_EXECUTABLE (the Java running),
	 * INSTALLER_INSTALLER_LOCALE; the answers file's values come before those of the definition.
	 */
	static Installer createInstaller(String[] args, String workDir) throws Exception {
		boolean uninstall = false;
		boolean resume = false;
		boolean silent = false;
		String answers = null;
		for (String arg : args) {
			if (arg.equals("-u")) {
				uninstall = true;
			} else if (arg.equals("-b")) {
				resume = true;
			} else if (arg.equals("-s")) {
				silent = true;
			} else if (arg.startsWith("-p:") && arg.length() > 3) {
				answers = arg.substring(3);
			} else if (!arg.equals("")) {
				throw new IllegalArgumentException("Unknown option " + arg + ". " + USAGE);
			}
		}
		Properties variables = new Properties();
		if (answers != null) {
			if (!new File(answers).isFile()) {
				throw new IllegalArgumentException("Answers file not found: " + answers);
			}
			GeneralUtils.readAllPropertiesFromFile(variables, answers);
			LogFile.Log("Answers read from " + answers, 0);
		}
		// Resuming after a reboot on Windows removes the boot files first.
		if (resume && GeneralUtils.isWindows()) {
			InstallerUtils.removeBootFiles();
		}
		// Set after the answers are read, so these two always override the answers file.
		variables.setProperty("INSTALLER_EXTRACTOR_DIR", new File(workDir).getAbsolutePath());
		variables.setProperty("INSTALLER_UNINSTALL", uninstall ? "1" : "0");
		// The home and executable are set only when the answers give no home; then both come from
		// the running Java, e.g. <home>/bin/java, or java.exe on Windows.
		if (!variables.containsKey("INSTALLER_JAVA_HOME")) {
			String javaHome = System.getProperty("java.home");
			variables.setProperty("INSTALLER_JAVA_HOME", javaHome);
			variables.setProperty("INSTALLER_JAVA_EXECUTABLE", javaHome + File.separator + "bin" + File.separator
					+ (GeneralUtils.isWindows() ? "java.exe" : "java"));
		}
		if (!variables.containsKey("INSTALLER_INSTALLER_LOCALE")) {
			// Only the language part of the default locale, e.g. "de".
			variables.setProperty("INSTALLER_INSTALLER_LOCALE", Locale.getDefault().getLanguage());
		}
		return new Installer(variables, uninstall, silent, resume);
	}
}
