/*
 * Runs the full key store exchange between this server and the LN backend and writes a progress
 * report to the given writer. It opens and checks the backend accessor, then loads the remote and
 * local key stores, backing up any that loaded or building new ones otherwise. It makes each store
 * trust the other's certificate and saves both. The first exception stops the sequence and is
 * reported and logged, the accessor is closed in every case, and isSuccessful reports whether the
 * final step was reached.
 */
package com.branerix.gwtui.server.ln;

import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.gwtui.server.config.Environment;

import java.io.File;
import java.io.PrintWriter;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class KeystoreBuilder {

	private static final Logger LOG = ESAPI.getLogger(KeystoreBuilder.class);

	private final Environment m_environment;
	private final PrintWriter m_writer;
	private boolean m_success = false;

	public KeystoreBuilder(PrintWriter writer, Environment environment, File configDir) {
		m_environment = environment;
		m_writer = writer;

		// Sets the base directory on the shared KeystoreManager singleton, which execute later
		// asks for both key stores.
		KeystoreManager.getInstance().setBaseDir(configDir);
	}

	public void execute() {
		KeystoreAccessor accessor = null;
		String hostname = m_environment.getHost();

		try {
			m_writer.append("Creating connection with backend ").append(hostname).append('\n');
			accessor = new JcaAccessor(m_environment);
			accessor.open();
			m_writer.append("OK\n\n");

			m_writer.append("Checking permissions on LN system\n");
			accessor.checkPermissions();
			m_writer.append("OK\n\n");

			m_writer.append("Getting key store from LN system\n");
			Keystore remote = KeystoreManager.getInstance().getRemoteKeystoreImpl(m_environment, accessor);
			// A store that loads with a matching key is backed up before it is changed; otherwise
			// a fresh one with the default subject is built.
			if (remote.load()) {
				m_writer.append(remote.toString()).append(": backup file created: ").append(remote.backup()).append('\n');
			} else {
				remote.build();
			}
			m_writer.append("OK\n\n");

			m_writer.append("Getting local key store\n");
			Keystore local = KeystoreManager.getInstance().getLocalKeystoreImpl();
			if (local.load()) {
				m_writer.append(local.toString()).append(": backup file created: ").append(local.backup()).append('\n');
			} else {
				local.build();
			}
			m_writer.append("OK\n\n");

			m_writer.append("Checking self-signed certificates in key stores\n");
			// Both stores hold a key at this point, either loaded or built, and setCertificate
			// reads that key from the other store.
			local.setCertificate(remote);
			remote.setCertificate(local);
			m_writer.append("OK\n\n");

			m_writer.append("Sending key store to LN system\n");
			// The remote store is saved before the local one, so a failure here leaves the local
			// file unwritten.
			remote.commit();
			local.commit();
			m_writer.append("OK\n\n");

			m_writer.append("IMPORTANT! Restart the ES Logic Service of ").append(hostname).append(" to activate the changed key store!");
			m_writer.flush();

			m_success = true;

		} catch (Exception e) {
			m_writer.flush();

			String message = e.getMessage();
			Throwable cause = e.getCause();
			
			// A backend connection failure wrapped as the cause is reported with its own message;
			// otherwise the exception message is shown, or a stack trace when there is none.
			if (cause instanceof BaanConnectionException) {
				m_writer.append("Error: ").append(cause.getMessage());
            }
            else if (message != null) {
				m_writer.append("Error: ").append(message);
				
				// This text indicates that the unlimited strength cryptography policy files are
				// missing, so installation hints are appended.
				if (message.contains("Illegal key size")) {
					m_writer.append("\n\nPlease download and install the 'Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files'.");
					m_writer.append("\nFor Oracle Java SE, refer to http://www.oracle.com/technetwork/java/javase/downloads/index.html");
					m_writer.append("\nFor IBM Java 7, refer to http://pic.dhe.ibm.com/infocenter/java7sdk/v7r0/index.jsp?topic=%2Fcom.ibm.java.security.component.70.doc%2Fsecurity-component%2Fsdkpolicyfiles.html");
				}
			} else {
				e.printStackTrace(m_writer);
			}

			LOG.error(Logger.EVENT_FAILURE, "Error generating/updating key stores", e);
		} finally {
			if (accessor != null) {
				accessor.close();
			}
		}
	}

	public boolean isSuccessful() {
		return m_success;
	}
}
