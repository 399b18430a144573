/*
 * Installs Tomcat with the web UI from the media and checks the result on disk and on the network.
 * The silent test runs setup with an answers file, checks the written config, then starts Tomcat
 * with the installer's own start action, logs on to the admin console over HTTP Digest and finally
 * runs the uninstaller. The on-screen test runs the Typical set under Xvfb and matches the panels
 * shown. Both tests skip, through assumptions, the parts whose tools (ksh, xvfb-run) are missing.
 * The media helpers come from the static import of Media.
 */
package com.branerix.install.media;

import static com.branerix.install.media.Media.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.branerix.install.Installer;
import com.branerix.install.actions.FindIUs;
import com.branerix.install.tomcat.StartTomcatAction;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installing Tomcat with the LN UI from the media: silent, then started (the LN UI's admin console takes the password
 * given to the installer) and uninstalled; and the Typical set on screen under Xvfb.
 */
public class TomcatTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Tomcat unpacks into apache-tomcat-<Version>, with Version read from the Tomcat unit's
	 * InstallableUnit.info.
	 */
	private static String tomcatVersion() throws Exception {
		Properties info = new Properties();
		info.load(Files.newInputStream(new File(MEDIA, "Tomcat/InstallableUnit.info").toPath()));
		return "apache-tomcat-" + info.getProperty("Version");
	}

	@Test
	public void silentInstallWritesTheSettingsThenStartsAndUninstalls() throws Exception {
		// Free ports keep the test from clashing with servers already running on the machine.
		int http = freePort(), ajp = freePort(), shutdown = freePort();
		File answers = answers(tmp.getRoot(), "install.properties", "INSTALLER_CHOSENINSTALLSET=Custom",
				"INSTALLER_CHOSEN_INSTALL_FEATURE_LIST=Tomcat,lnui", "TOMCAT_U_HTTP_PORT=" + http, "TOMCAT_U_AJP_PORT=" + ajp,
				"TOMCAT_U_SHUTDOWN_PORT=" + shutdown, "TOMCAT_STARTOPTIONS_TOMCAT=0", "LNUI_U_PASSWORD=Secret1");
		// The setup output is the failure text, so a non-zero exit code shows what the installer
		// printed.
		assertEquals(output, 0, setup("-s", "-p:" + answers));
		File install = new File(tmp.getRoot(), "install");
		File tomcat = new File(install, tomcatVersion());
		String server = read(new File(tomcat, "conf/server.xml"));
		assertTrue(server.contains("<Server port=\"" + shutdown + "\""));
		assertTrue(server.contains("port=\"" + http + "\" protocol=\"HTTP/1.1\""));
		assertTrue(server.contains("port=\"" + ajp + "\" protocol=\"AJP/1.3\""));
		// The redirect port is not one of the answers and stays as it was.
		assertTrue(server, server.contains("redirectPort=\"8443\""));
		String users = read(new File(tomcat, "conf/tomcat-users.xml"));
		assertTrue(users.contains("username=\"lnmanager\"") && users.contains("rolename=\"manager-gui\""));
		// The manager's placeholder password must have been replaced.
		assertFalse(users, users.contains("password=\"CHANGE_ME\""));
		assertTrue(read(new File(tomcat, "bin/setenv.sh")).contains("CATALINA_HOME=" + tomcat.getPath()));
		assertTrue(read(new File(tomcat, "Properties.txt")).contains("HTTP_Port=" + http));
		assertTrue(new File(install, "Uninstall_ESE/lib/BaseInstaller.jar").isFile());
		// The Tomcat archive is removed once it is unpacked.
		assertFalse(new File(tomcat, tomcatVersion() + ".zip").exists());

		// Without ksh the test stops here as skipped, after the file checks have passed.
		assumeTrue("ksh is needed to start Tomcat and to uninstall", has("ksh"));
		// the test's server listens on the loopback only
		Files.write(new File(tomcat, "conf/server.xml").toPath(),
				server.replace("port=\"" + http + "\"", "address=\"127.0.0.1\" port=\"" + http + "\"").getBytes("UTF-8"));
		Properties variables = new Properties();
		variables.setProperty("INSTALLER_EXTRACTOR_DIR", BIN.getPath());
		variables.setProperty("INSTALLER_USER_INSTALL_DIR", install.getPath());
		variables.setProperty("TOMCAT_STARTOPTIONS_TOMCAT", "1");
		Installer support = new Installer(variables, false, true, false);
		StartTomcatAction start = new StartTomcatAction();
		start.setSupport(support);
		// The start action works on the current unit, so the Tomcat unit is looked up by its key
		// and set first.
		support.setCurrentIU(FindIUs.getIUs().containsValue("Key", "Tomcat"));
		try {
			start.install();
			// Waits up to 60 seconds for the server's root to answer 200.
			assertEquals(200, status("http://127.0.0.1:" + http + "/", 200, 60));
			String admin = "http://127.0.0.1:" + http + "/webui/servlet/admin";
			assertEquals(401, adminLogOn(admin, "wrong"));
			assertEquals(200, adminLogOn(admin, "Secret1"));
		} finally {
			// Runs even when a check fails, so no server is left running on the test's ports.
			run(new File(tomcat, "bin"), "sh", "shutdown.sh");
			// Waits until the port stops answering.
			status("http://127.0.0.1:" + http + "/", -1, 30);
			// the LN UI may leave a thread that keeps Tomcat's JVM running
			ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(tomcat.getPath()))
					.forEach(ProcessHandle::destroyForcibly);
		}

		File uninstall = answers(tmp.getRoot(), "uninstall.properties", "INSTALLER_FEATURE_UNINSTALL_LIST=Tomcat,lnui",
				"INSTALLER_U_UNINST_ALL=1");
		run(install, "ksh", "./Uninstall.sh", "-s", "-p:" + uninstall);
		assertFalse(output, new File(install, "lnui").exists());
		assertFalse(output, new File(tomcat, "conf").exists());
		// finalRemove.sh removes the uninstaller itself after a pause
		for (int i = 0; i < 60 && new File(install, "Uninstall_ESE").exists(); i++) {
			Thread.sleep(500);
		}
		assertFalse(new File(install, "Uninstall_ESE").exists());
		assertFalse(new File(install, "Uninstall.sh").exists());
	}

	/** Logs on to the LN UI's admin console (HTTP Digest, user admin, in the session of the challenge); @return the status */
	private static int adminLogOn(String url, String password) throws Exception {
		// The first request has no credentials and is answered with the Digest challenge and the
		// session cookie.
		java.net.URLConnection first = new URL(url).openConnection();
		String challenge = first.getHeaderField("WWW-Authenticate"), session = first.getHeaderField("Set-Cookie").split(";")[0];
		// The nonce and opaque are cut out of the challenge header by regular expression.
		String nonce = challenge.replaceAll(".*nonce=\"([^\"]*)\".*", "$1"), opaque = challenge.replaceAll(".*opaque=\"([^\"]*)\".*", "$1");
		String realm = "LN UI Administration", uri = new URL(url).getPath();
		// The Digest answer with qop=auth: md5 of md5(user:realm:password), nonce, the count
		// 00000001, the client nonce c0ffee, "auth" and md5(GET:uri); the count and client nonce
		// must match those sent below.
		String response = md5(md5("admin:" + realm + ":" + password) + ":" + nonce + ":00000001:c0ffee:auth:" + md5("GET:" + uri));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Cookie", session);
		connection.setRequestProperty("Authorization", "Digest username=\"admin\", realm=\"" + realm + "\", nonce=\"" + nonce
				+ "\", uri=\"" + uri + "\", qop=auth, nc=00000001, cnonce=\"c0ffee\", response=\"" + response + "\", opaque=\"" + opaque + "\"");
		return connection.getResponseCode();
	}

	private static String md5(String text) throws Exception {
		// BigInteger with signum 1 keeps the digest positive, and %032x pads it with leading zeros
		// to 32 hex digits, so a digest starting with byte 0x0a still starts with "0a".
		return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	/** Polls url until it answers with status (-1: until nothing answers); @return the last status */
	private static int status(String url, int wanted, int seconds) throws Exception {
		// Tries twice a second, so 60 seconds means 120 tries; a refused or failed connection
		// counts as -1, which is why -1 as wanted means waiting until nothing answers.
		int status = -1;
		for (int i = 0; i < seconds * 2; i++) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// A port that does not answer costs at most a second per try.
				connection.setConnectTimeout(1000);
				status = connection.getResponseCode();
				connection.disconnect();
			} catch (java.io.IOException e) {
				status = -1;
			}
			if (status == wanted) {
				break;
			}
			Thread.sleep(500);
		}
		return status;
	}

	@Test
	public void onScreenTheTypicalSetWalksThroughItsPanels() throws Exception {
		assumeTrue("xvfb-run is needed", has("xvfb-run"));
		File answers = answers(tmp.getRoot(), "gui.properties", "INSTALLER_CHOSENINSTALLSET=Typical", "TOMCAT_U_HTTP_PORT=" + freePort(),
				"TOMCAT_U_AJP_PORT=" + freePort(), "TOMCAT_U_SHUTDOWN_PORT=" + freePort(), "TOMCAT_STARTOPTIONS_TOMCAT=0",
				"LNUI_U_PASSWORD=Secret1", "LNUI_U_PASSWORD_VERIFY=Secret1");
		// The installer's jars are found relative to BIN, where the command runs, and the test
		// classes by their absolute path.
		String classPath = "../../lib/BaseInstaller.jar:../../lib/WinRegistry.jar:" + new File("target/test-classes").getAbsolutePath();
		assertEquals(output, 0, run(BIN, "xvfb-run", "-a", JAVA_HOME + "/bin/java", "-cp", classPath, GuiDriver.class.getName(), "-p:" + answers));
		// the units' panels with their titles (labels of the unit)
		assertTrue(output, output.matches("(?s)PANEL InstallSetsPanel Choose Install Set\\s+PANEL InstallFeaturesPanel Choose Features\\s+"
				+ "PANEL LNUIConfigPanel LN UI Configuration\\s+PANEL ERPBackendPanel ERP Backend\\s+PANEL InstallSummaryPanel Summary\\s+"
				+ "PANEL InstallShowReadmePanel Read Me\\s+PANEL BaseFinalActionsPanel Finish\\s*"));
		// The Typical set installs Tomcat, the web UI and Webtop, each checked by one file it must
		// leave behind.
		assertTrue(new File(tmp.getRoot(), "install/" + tomcatVersion() + "/conf/server.xml").isFile());
		assertTrue(new File(tmp.getRoot(), "install/lnui/web/WEB-INF/web.xml").isFile());
		assertTrue(new File(tmp.getRoot(), "install/Webtop/web/index.html").isFile());
	}
}
