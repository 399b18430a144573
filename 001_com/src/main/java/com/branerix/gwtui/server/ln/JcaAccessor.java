/*
 * Performs the backend side of key store maintenance over a JCA connection. It logs on, calls
 * backend functions in the ottdlladfs library to check permissions and to report or register the
 * current key store, and moves the key store file through the connection's read and write streams.
 * open must run first because every other call uses the connection it creates, and close releases
 * it. getKeystore records the remote path that putKeystore later writes to and registers, so a
 * download must come before an upload.
 */
package com.branerix.gwtui.server.ln;

import com.branerix.erpln.jca.ConnectionFactoryImpl;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.erp.BackendFunctionCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.resource.ResourceException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class JcaAccessor implements KeystoreAccessor {

	private static final String FUNCTION_CHECK_PERMISSIONS = "checkPermissions";
	private static final String FUNCTION_GET_CURRENT_KEYSTORE = "getCurrentKeyStore";
	private static final String FUNCTION_SET_CURRENT_KEYSTORE = "setCurrentKeyStore";

	private final Environment m_environment;
	private final ConnectionFactoryImpl m_factoryImpl;
	private final ConnectionSpecImpl m_specImpl;
	/**
	 * Null until open succeeds, and null again after close.
	 */
	private ConnectionImpl m_connection;
	private String m_impersonationUser;
	private String m_impersonationDomain;
	/**
	 * Set by getKeystore from the backend's filename output; putKeystore reuses it as both the
	 * upload target and the registered filename.
	 */
	private String m_remoteFilePath;

	public JcaAccessor(Environment environment) throws Exception {
		this(environment, new ConnectionFactoryImpl(), new ConnectionSpecImpl());
	}

	public JcaAccessor(Environment environment, ConnectionFactoryImpl factoryImpl, ConnectionSpecImpl specImpl) {
		m_environment = environment;
		m_factoryImpl = factoryImpl;
		m_specImpl = specImpl;

		// The impersonation user and domain are derived once, here, from the configured login
		// name.
		setUserAndDomain(m_environment);
	}

	@Override
	public void open() throws ResourceException {
		m_specImpl.setBackend(m_environment.getHost());
		m_specImpl.setActivationType("baanlogin");
		m_specImpl.setPort(m_environment.getPort());
		m_specImpl.setBSE(m_environment.getBse());
		m_specImpl.setBshellName(m_environment.getBshell());
		m_specImpl.setUser(m_environment.getUserName());
		m_specImpl.setPassword(m_environment.getPassword());
		// If getConnection throws ResourceException, the assignment never happens and m_connection
		// keeps its previous value.
		m_connection = (ConnectionImpl) m_factoryImpl.getConnection(m_specImpl);
	}

	@Override
	public void checkPermissions() {
		Parameter daemonDir = createParameter(DllParameter.DEAMON_DIR);
		daemonDir.setValue(m_environment.getDaemonDir());

		Parameter user = createParameter(DllParameter.IMPERSONATION_USER);
		user.setValue(m_impersonationUser);
		Parameter domain = createParameter(DllParameter.IMPERSONATION_DOMAIN);
		domain.setValue(m_impersonationDomain);
		Parameter password = createParameter(DllParameter.IMPERSONATION_PASSWORD);
		// The impersonation password is the same environment password that open uses to log on.
		password.setValue(m_environment.getPassword());

		Parameter errorMessage = createParameter(DllParameter.ERROR_MESSAGE);

		// errorMessage is passed as an argument and is also the output that doCall inspects after
		// the call.
		doCall(JcaAccessor.FUNCTION_CHECK_PERMISSIONS, new Parameter[] { daemonDir, errorMessage, user, domain, password }, errorMessage);
	}

	@Override
	public String getKeystore(File localFile) throws IOException {
		String password = "";

		InputStream fis = null;
		OutputStream fos = null;
		try {
			Parameter filename = createParameter(DllParameter.GET_FILENAME);
			Parameter keystorePassword = createParameter(DllParameter.GET_KEYSTORE_PASSWORD);
			Parameter daemonDir = createParameter(DllParameter.DEAMON_DIR);
			daemonDir.setValue(m_environment.getDaemonDir());

			Parameter errorMessage = createParameter(DllParameter.ERROR_MESSAGE);

			doCall(JcaAccessor.FUNCTION_GET_CURRENT_KEYSTORE, new Parameter[] { daemonDir, filename, keystorePassword, errorMessage }, errorMessage);

			password = keystorePassword.getStringValue();
			// Remembered so that a later putKeystore writes back to the same remote location.
			m_remoteFilePath = filename.getStringValue();

			fis = m_connection.openForRead(m_remoteFilePath, false);
			fos = new FileOutputStream(localFile);
			// FileOutputStream creates or truncates the local file, which then receives the remote
			// bytes; both streams are closed quietly in finally, also on failure.
			IOUtils.copy(fis, fos);
		} catch (ResourceException e) {
			throw new KeystoreException(e);
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
		}

		return password;
	}

	@Override
	public void putKeystore(File localFile, String password) throws IOException {
		InputStream fis = null;
		OutputStream fos = null;
		try {
			// send file
			fis = new FileInputStream(localFile);
			// Writes to the path recorded by getKeystore, so this depends on an earlier
			// getKeystore on the same instance.
			fos = m_connection.openForWrite(m_remoteFilePath, false);
			IOUtils.copy(fis, fos);
			// Closing here, before the backend call, finishes the upload before setCurrentKeyStore
			// registers the file.
			fos.close(); // must be closed

			// update properties
			Parameter daemonDir = createParameter(DllParameter.DEAMON_DIR);
			daemonDir.setValue(m_environment.getDaemonDir());

			Parameter filename = createParameter(DllParameter.SET_FILENAME);
			filename.setValue(m_remoteFilePath);

			Parameter keystorePassword = createParameter(DllParameter.SET_KEYSTORE_PASSWORD);
			keystorePassword.setValue(password);

			Parameter errorMessage = createParameter(DllParameter.ERROR_MESSAGE);

			// Registers the uploaded file together with its new password; any backend error text
			// becomes a KeystoreException.
			doCall(JcaAccessor.FUNCTION_SET_CURRENT_KEYSTORE, new Parameter[] { daemonDir, filename, keystorePassword, errorMessage }, errorMessage);

		} catch (ResourceException e) {
			throw new KeystoreException(e);
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
		}

	}

	@Override
	public void close() {
		try {
			if (m_connection != null) {
				m_connection.close();
				// Clearing the field turns a second close into a no-op.
				m_connection = null;
			}

		} catch (ResourceException e) {
			// failures on close are ignored
		}
	}

	private void setUserAndDomain(Environment environment) {
		String[] parts = environment.getUserName().split("\\\\");
		if (parts.length > 1) {
			m_impersonationDomain = parts[0];
			m_impersonationUser = parts[1];
		} else {
			m_impersonationDomain = "";
			m_impersonationUser = parts[0];
		}
	}

	/**
	 * Runs one backend function on the open connection. A call exception's message is overridden
	 * by a non-empty errorMessage output, and any remaining non-empty text is thrown as
	 * KeystoreException; empty text on both sides counts as success.
	 */
	private void doCall(String dllFunction, Parameter[] parameters, Parameter errorMessage) {
		BaanDLLCall call = createBaanDllCallInstance();
		call.attachConnection(m_connection);

		KeystoreDllCall dllCall = new KeystoreDllCall(call, dllFunction, parameters);

		String exception = null;
		try {
			dllCall.doCall();
		} catch (BaanDLLCallException e) {
			exception = e.getMessage();
		}

		if (StringUtils.isNotEmpty(errorMessage.getStringValue())) {
			exception = errorMessage.getStringValue();
		}

		if (StringUtils.isNotEmpty(exception)) {
			throw new KeystoreException(exception);
		}
	}

	/**
	 * Binds a backend call to the ottdlladfs library with a void result and the given parameters;
	 * doCall delegates to execute.
	 */
	private static class KeystoreDllCall extends BackendFunctionCall {

		KeystoreDllCall(BaanDLLCall dllCall, String dllFunction, Parameter[] parameters) {
			super(dllCall);

			initDllCall("ottdlladfs", dllFunction, "void", parameters);
		}

		public void doCall() throws BaanDLLCallException {
			execute();
		}
	}

	/**
	 * Names and directions of the backend arguments; the get and set variants share the same names
	 * but differ between out and in.
	 */
	private enum DllParameter {
		ERROR_MESSAGE("errorMesg", "out"), DEAMON_DIR("loginDaemonDir", "in"),
		IMPERSONATION_USER("impersUser", "inout"), IMPERSONATION_PASSWORD("impersPw", "inout"),
		IMPERSONATION_DOMAIN("impersDomain", "inout"),

		GET_FILENAME("filename", "out"), GET_KEYSTORE_PASSWORD("keyStorePwd", "out"),

		SET_FILENAME("filename", "in"), SET_KEYSTORE_PASSWORD("keyStorePwd", "in");

		private String m_name;
		private String m_scope;

		private DllParameter(String name, String scope) {
			m_name = name;
			m_scope = scope;
		}

		public String getName() {
			return m_name;
		}

		public String getScope() {
			return m_scope;
		}
	}

	private static Parameter createParameter(DllParameter parameter) {
		Parameter newParameter = new Parameter(parameter.getName(), parameter.getScope());
		newParameter.setType("string");
		newParameter.setStringLength(256);
		return newParameter;
	}

	/**
	 * Overridable factory, so a subclass can supply its own BaanDLLCall to doCall.
	 */
	protected BaanDLLCall createBaanDllCallInstance() {
		return new BaanDLLCall();
	}
}
