/*
 * Runs two silent installs through Setup.sh and reads the files they write back. The first
 * installs Tomcat, lnui and Webtop together, and checks the encrypted passwords in the config XML
 * and the Tomcat context files. The expected encrypted values come from the same
 * PasswordEncryption and SE classes. The second builds a minimal JBoss folder in the temp root and
 * installs lnui into it. It checks that the bind address, the http port and the deployment path
 * were rewritten and that start and stop scripts were written.
 */
package com.branerix.install.media;

import static com.branerix.install.media.Media.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.install.crypto.SE;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The LN UI and Webtop installed silently on the media's Tomcat, and the LN UI on an existing JBoss / WildFly. */
public class WebAppsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lnuiAndWebtopOnTomcat() throws Exception {
		// LNUI_U_CLDEXSYN=true is expected back as cloud.synchronizer.enabled in
		// webuiProperties.xml.
		File answers = answers(tmp.getRoot(), "install.properties", "INSTALLER_CHOSENINSTALLSET=Custom",
				"INSTALLER_CHOSEN_INSTALL_FEATURE_LIST=Tomcat,lnui,Webtop", "TOMCAT_U_HTTP_PORT=" + freePort(),
				"TOMCAT_U_AJP_PORT=" + freePort(), "TOMCAT_U_SHUTDOWN_PORT=" + freePort(), "LNUI_U_PASSWORD=Secret1",
				"LNUI_U_CLDEXSYN=true", "WEBTOP_U_PASSWORD=WtSecret", "WEBTOP_U_ERPBACKEND_HOST=erp.example.com",
				"WEBTOP_U_ERPBACKEND_BSE=/opt/bse", "WEBTOP_U_ERPBACKEND_BSHELL=bshell", "WEBTOP_U_ERPBACKEND_PORT=7150");
		assertEquals(output, 0, setup("-s", "-p:" + answers));
		File install = new File(tmp.getRoot(), "install");
		File lnui = new File(install, "lnui");
		String properties = read(new File(lnui, "config/webuiProperties.xml"));
		// The expected value is a fresh getEncryptionPassword call, so equal input must yield
		// equal text.
		assertTrue(properties, properties.contains("<adminpassword>" + PasswordEncryption.getEncryptionPassword("Secret1") + "</adminpassword>"));
		assertTrue(properties.contains("<cloud.synchronizer.enabled>true<"));
		// Picks the first folder whose name starts with apache-tomcat-; listFiles gives no order,
		// so this expects exactly one.
		File localhost = new File(install.listFiles((d, n) -> n.startsWith("apache-tomcat-"))[0], "conf/Catalina/localhost");
		String context = read(new File(localhost, "webui.xml"));
		assertTrue(context.contains("docBase=\"" + new File(lnui, "web") + "\""));
		// ConfigPath in the context must point at lnui/config with override="false".
		assertTrue(context.contains("name=\"ConfigPath\" override=\"false\" value=\"" + new File(lnui, "config") + "\""));
		assertTrue(new File(lnui, "web/WEB-INF/web.xml").isFile());

		File webtop = new File(install, "Webtop");
		String webtopProperties = read(new File(webtop, "config/WebtopProperties.xml"));
		// The Webtop password is expected in the encrypted form SE.getInstance().es gives.
		assertTrue(webtopProperties.contains(">" + SE.getInstance().es("WtSecret") + "</PROPERTY>"));
		// The connection property is named after the backend host, and its value starts with the
		// host and the BSE path.
		assertTrue(webtopProperties.contains("NAME=\"ds.connection.erp.example.com\">erp.example.com,/opt/bse,"));
		assertTrue(read(new File(localhost, "webtop.xml")).contains("docBase=\"" + new File(webtop, "web") + "\""));
		assertTrue(new File(webtop, "web/index.html").isFile());
	}

	@Test
	public void lnuiOnAnExistingJBoss() throws Exception {
		File jboss = tmp.newFolder("jboss");
		new File(jboss, "bin").mkdirs();
		// standalone.sh holds only a shebang line; its presence in bin is all the JBoss folder
		// provides besides standalone.xml.
		Files.write(new File(jboss, "bin/standalone.sh").toPath(), "#!/bin/sh\n".getBytes("UTF-8"));
		File configuration = new File(jboss, "standalone/configuration/standalone.xml");
		configuration.getParentFile().mkdirs();
		StringBuilder bindings = new StringBuilder();
		StringBuilder ports = new StringBuilder();
		// Each pair is a socket-binding name in standalone.xml and the suffix of its JBOSS_
		// answers variable.
		String[][] names = { { "management-native", "MANAGEMENT_NATIVE_PORT" }, { "management-http", "MANAGEMENT_HTTP_PORT" },
				{ "management-https", "MANAGEMENT_HTTPS_PORT" }, { "ajp", "AJP_PORT" }, { "http", "HTTP_PORT" }, { "https", "HTTPS_PORT" },
				{ "remoting", "REMOTING_PORT" }, { "txn-recovery-environment", "RECOVERY_ENVIRONMENT_PORT" },
				{ "txn-status-manager", "STATUS_MANAGER_PORT" } };
		int http = 0;
		for (String[] name : names) {
			int port = freePort();
			// Keeps the port chosen for the http binding; every binding is written with port 1, so
			// the assertion below proves the installer replaced it.
			http = name[0].equals("http") ? port : http;
			bindings.append("<socket-binding name=\"").append(name[0]).append("\" port=\"1\"/>\n");
			ports.append("JBOSS_").append(name[1]).append('=').append(port).append('\n');
		}
		// The public interface defaults to the loopback address; after the install the expression
		// must default to 0.0.0.0.
		Files.write(configuration.toPath(), ("<server xmlns=\"urn:jboss:domain:20.0\"><profile>"
				+ "<subsystem xmlns=\"urn:jboss:domain:deployment-scanner:2.0\"><deployment-scanner path=\"deployments\"/></subsystem></profile>"
				+ "<interfaces><interface name=\"public\"><inet-address value=\"${jboss.bind.address:127.0.0.1}\"/></interface></interfaces>"
				+ "<socket-binding-group name=\"standard-sockets\" default-interface=\"public\">\n" + bindings
				+ "</socket-binding-group></server>").getBytes("UTF-8"));
		// ports.toString().trim() is one argument holding several lines; trim drops the last
		// newline, so the file gets no empty line.
		File answers = answers(tmp.getRoot(), "install.properties", "INSTALLER_CHOSENINSTALLSET=Custom",
				"INSTALLER_CHOSEN_INSTALL_FEATURE_LIST=JBoss,lnui", "JBOSS_INSTALL_DIR=" + jboss, ports.toString().trim(),
				"LNUI_U_PASSWORD=Secret1", "LNUI_U_CONFIG_DIR=" + new File(tmp.getRoot(), "install/lnui/config"));
		assertEquals(output, 0, setup("-s", "-p:" + answers));

		String standalone = read(configuration);
		assertTrue(standalone, standalone.contains("${jboss.bind.address:0.0.0.0}"));
		assertTrue(standalone.contains("name=\"http\" port=\"" + http + "\""));
		File lnui = new File(tmp.getRoot(), "install/lnui");
		assertTrue(standalone.contains("path=\"" + new File(lnui, "web") + "\""));
		File install = new File(tmp.getRoot(), "install/JBoss");
		// The start script must change into the JBoss bin folder.
		assertTrue(read(new File(install, "eseJBoss_start.sh")).contains("cd " + new File(jboss, "bin")));
		assertTrue(new File(install, "eseJBoss_stop.sh").isFile());
		assertTrue(new File(lnui, "web/webui.war/WEB-INF/web.xml").isFile());
		// The exploded webui.war and its .dodeploy marker sit side by side for the deployment
		// scanner.
		assertTrue(new File(lnui, "web/webui.war.dodeploy").isFile());
		assertTrue(read(new File(lnui, "web/webui.war/configuration.properties")).contains("ConfigPath=" + new File(lnui, "config")));
		// The BouncyCastle provider jar must be placed as a module inside the JBoss folder.
		assertTrue(new File(jboss, "modules/org/bouncycastle/main/bcprov-jdk18on-1.78.1.jar").isFile());
		assertTrue(read(new File(lnui, "config/webuiProperties.xml")).contains(PasswordEncryption.getEncryptionPassword("Secret1")));
	}
}
