// Stand-in for the ERP LN server: the BaanLogin SSL key store functions (ottdlladfs) the LN UI's admin console calls
// when it builds the SSL key stores with LN (checkPermissions, getCurrentKeyStore, setCurrentKeyStore).
package com.branerix.erpln.stub.webui;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.stub.FunctionCall;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * LN's key store of a login daemon folder lives in the server files folder ({@code erpln.server.files}):
 * {@code <daemon folder>/keystore.p12}, created empty when the daemon has none yet, and the current key store's
 * name and password in {@code <daemon folder>/keystore.properties} (written by setCurrentKeyStore).
 * The impersonation user has the permissions on the daemon folder when it is the user of the session.
 */
public class KeystoreFunctions {

	private final Path m_files;

	public KeystoreFunctions(Properties a_settings) {
		m_files = Paths.get(a_settings.getProperty(ErpLnServer.FILES, System.getProperty("java.io.tmpdir") + "/erpln-server-files"));
	}

	public void registerOn(ErpLnServer a_server) {
		a_server.register("ottdlladfs", "checkPermissions", call -> {
			boolean allowed = call.getUser().equalsIgnoreCase(call.getString("impersUser"));
			call.setOut("errorMesg", allowed ? "" : "User " + call.getString("impersUser") + " has no permissions on "
					+ call.getString("loginDaemonDir"));
			call.setReturnValue("");
		});
		a_server.register("ottdlladfs", "getCurrentKeyStore", call -> {
			try {
				Properties current = current(call);
				String name = current.getProperty("filename", daemonDir(call) + "/keystore.p12");
				Path file = m_files.resolve(name.startsWith("/") ? name.substring(1) : name);
				if (!Files.exists(file)) {
					Files.createDirectories(file.getParent());
					Files.createFile(file);
				}
				call.setOut("filename", name);
				call.setOut("keyStorePwd", current.getProperty("password", ""));
				call.setOut("errorMesg", "");
			} catch (IOException e) {
				call.setOut("errorMesg", "Key store not readable: " + e.getMessage());
			}
			call.setReturnValue("");
		});
		a_server.register("ottdlladfs", "setCurrentKeyStore", call -> {
			Properties current = new Properties();
			current.setProperty("filename", call.getString("filename"));
			current.setProperty("password", call.getString("keyStorePwd"));
			try (Writer out = Files.newBufferedWriter(properties(call))) {
				current.store(out, "current key store of the login daemon");
				call.setOut("errorMesg", "");
			} catch (IOException e) {
				call.setOut("errorMesg", "Key store not stored: " + e.getMessage());
			}
			call.setReturnValue("");
		});
	}

	private static String daemonDir(FunctionCall a_call) {
		String dir = a_call.getString("loginDaemonDir");
		return dir == null || dir.isEmpty() ? "daemon" : dir;
	}

	private Path properties(FunctionCall a_call) throws IOException {
		String dir = daemonDir(a_call);
		Path folder = m_files.resolve(dir.startsWith("/") ? dir.substring(1) : dir);
		Files.createDirectories(folder);
		return folder.resolve("keystore.properties");
	}

	private Properties current(FunctionCall a_call) throws IOException {
		Properties current = new Properties();
		Path file = properties(a_call);
		if (Files.exists(file)) {
			try (Reader in = Files.newBufferedReader(file)) {
				current.load(in);
			}
		}
		return current;
	}
}
