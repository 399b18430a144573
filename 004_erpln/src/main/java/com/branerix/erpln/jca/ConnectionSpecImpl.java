package com.branerix.erpln.jca;

import com.branerix.erpln.protocol.ConnectionConfig;
import com.branerix.erpln.util.ConnectionPoint;
import com.branerix.erpln.util.ConnectionPointActivation;
import com.branerix.erpln.util.ConnectionPointsManager;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * <p>
 * Title: Socket ERP SDK Resource Adapter
 * </p>
 * 
 * <p>
 * Description: Implementation of the ConnectionSpec class for the SocketERP
 * Resource Adapter
 * </p>
 */
public class ConnectionSpecImpl implements ConnectionSpec,
		ConnectionRequestInfo, ConnectionConfig {
	/**
	 * Empty strings here, not null, mean "not given". resolveConnectionPoint replaces an empty or
	 * null user or tenant with the activation's values.
	 */
	private String mUserName = "";
	private String mPassword = "";
	private String mTenant = "";
	private String mClientLocationHost = "";
	private String mClientLocationIP = "";
	private String mClientLanguage = "";
	private String mClientLocale = "";
	private String mApplication = "";
	private OAuth2Callback mOAuth2Callback;
	/**
	 * Null when the specification was built from explicit parameters. clone and toString branch on
	 * this.
	 */
	private String mConnectionPoint;
	private String mBackend;
	private int mPort;
	private String mActivationType = "";
	private int mTimerDelay = 0;
	private int mMaxConnections = 0;
	private int mMaxReferences = 0;
	private int mMaxThreads = 0;
	private boolean mForceCleanup = true;
	/**
	 * -1 means no BDE manager company. Resolution sets it from an alias entry.
	 */
	private int mBdeManagerCompany = -1;
	private String mBSE;
	private String mBshellName;
	/**
	 * -1 means no company was given, so resolution takes the activation's company instead. A
	 * company really numbered -1 cannot be told apart from this.
	 */
	private int mCompany = -1;
	private String mCommand;
	private String mDaemonOptions;
	private ConnectionPointsManager mConnectionPointsManager;
	/**
	 * False while a connection point name still waits for a ConnectionPointsManager to translate
	 * it into backend, port and activation settings.
	 */
	private boolean mResolved;

	private final static Logger LOG = ESAPI.getLogger(ConnectionSpecImpl.class);

	/**
	 * Constructor for connection specification implementation
	 * 
	 * @param iBackend
	 *            Name of the backend (hostname or ip adress)
	 * @param iActivationType
	 *            The activation type to activate the Service Manager
	 * @param iPort
	 *            The port to use
	 * @param iBSE
	 *            The name of the Business Service Engine to use
	 * @param iBshellName
	 *            The name of the shell used by 'rexec'
	 * @param iCommand
	 *            The command used at activation
	 * @param iDaemonOptions
	 *            The daemon options at activation
	 * @param iCompany
	 *            The company used for the BSF sessions
	 */
	public ConnectionSpecImpl(String iBackend, String iActivationType,
			int iPort, String iBSE, String iBshellName, String iCommand,
			String iDaemonOptions, int iCompany) {
		mBackend = iBackend;
		mActivationType = iActivationType;
		mPort = iPort;
		mBSE = iBSE;
		mBshellName = iBshellName;
		mCommand = iCommand;
		mDaemonOptions = iDaemonOptions;
		mCompany = iCompany;
		mResolved = true;
	}

	/**
	 * Default constructor; the specification counts as resolved.
	 */
	public ConnectionSpecImpl() {
		mResolved = true;
	}

	/**
	 * Constructur for connection specification implementation
	 * 
	 * @param iConnectionPoint
	 *            The connection point to use. This will be translated to the
	 *            other parameters in this class
	 */
	public ConnectionSpecImpl(String iConnectionPoint) {

		// The lookup is deferred until setConnectionPointsManager. Until then the backend is null,
		// the port 0 and the activation type empty.
		mConnectionPoint = iConnectionPoint;
		mResolved = false;
	}

	/**
	 * Creates a copy of this connection specification
	 * 
	 * @return ConnectionSpec A clone of this connection specification
	 */
	@Override
	public Object clone() {
		ConnectionSpecImpl copy;
		// Rebuilding through the connection point constructor would reset mResolved to false. So
		// the resolved fields, the manager and the flag are copied over. The manager and the
		// OAuth2 callback are shared references, not copies.
		if (mConnectionPoint != null) {
			copy = new ConnectionSpecImpl(mConnectionPoint);
			copy.mConnectionPointsManager = mConnectionPointsManager;
			copy.mActivationType = mActivationType;
			copy.mBackend = mBackend;
			copy.mPort = mPort;
			copy.mBSE = mBSE;
			copy.mBshellName = mBshellName;
			copy.mCommand = mCommand;
			copy.mDaemonOptions = mDaemonOptions;
			copy.mCompany = mCompany;
			copy.mResolved = mResolved;
		} else {
			// A copy made this way has no ConnectionPointsManager.
			copy = new ConnectionSpecImpl(mBackend, mActivationType, mPort,
					mBSE, mBshellName, mCommand, mDaemonOptions, mCompany);
		}
		copy.mTimerDelay = mTimerDelay;
		copy.mMaxReferences = mMaxReferences;
		copy.mMaxThreads = mMaxThreads;
		copy.mMaxConnections = mMaxConnections;
		copy.mForceCleanup = mForceCleanup;
		copy.mUserName = mUserName;
		copy.mPassword = mPassword;
		copy.mTenant = mTenant;
		copy.mBdeManagerCompany = mBdeManagerCompany;
		copy.mClientLocationHost = mClientLocationHost;
		copy.mClientLocationIP = mClientLocationIP;
		copy.mClientLanguage = mClientLanguage;
		copy.mClientLocale = mClientLocale;
		copy.mApplication = mApplication;
		copy.mOAuth2Callback = mOAuth2Callback;
		return copy;
	}

	/**
	 * Returns the delay time for reconnection
	 * 
	 * @return The timer delay
	 */
	public int getTimerDelay() {
		return mTimerDelay;
	}

	/**
	 * Sets the delay time for reconnection
	 * 
	 * @param iDelay
	 *            The timer delay to set
	 */
	public void setTimerDelay(int iDelay) {
		mTimerDelay = iDelay;
	}

	/**
	 * Implementation of the getUser() method of interface ConnectionConfig
	 * 
	 * @return String The username used at the Baan ERP backend
	 */
	@Override
	public String getUser() {
		return mUserName;
	}

	/**
	 * Sets the username used at the Baan ERP backend
	 * 
	 * @param iUserName
	 *            The username used at the Baan ERP backend
	 */
	public void setUser(String iUserName) {
		mUserName = iUserName;
	}

	/**
	 * Implementation of the getPassword() method of interface ConnectionConfig
	 * 
	 * @return String The password used at the Baan ERP backend
	 */
	@Override
	public String getPassword() {
		return mPassword;
	}

	/**
	 * Sets the password used at the Baan ERP backend
	 * 
	 * @param iPassword
	 *            The password used at the Baan ERP backend
	 */
	public void setPassword(String iPassword) {
		mPassword = iPassword;
	}

	/**
	 * Implementation of the getTenant() method of interface ConnectionConfig
	 * 
	 * @return String The tenant used by a multi-tenant Baan ERP backend
	 */
	@Override
	public String getTenant() {
		return mTenant;
	}

	/**
	 * Sets The tenant used by a multi-tenant Baan ERP backend
	 * 
	 * @param iTenant
	 *            The tenant used by a multi-tenant Baan ERP backend
	 */
	public void setTenant(String iTenant) {
		mTenant = iTenant;
	}

	/**
	 * Returns the connectionpoint as was requested by the client.
	 * 
	 * @return The connectionpoint
	 */
	public String getConnectionPoint() {
		return mConnectionPoint;
	}

	/**
	 * Sets The connectionpoint as was requested by the client.
	 * 
	 * @param iConnectionPoint
	 *            The connectionpoint.
	 * @throws ResourceException
	 */
	public void setConnectionPoint(String iConnectionPoint)
			throws ResourceException {
		mConnectionPoint = iConnectionPoint;
		// With a manager known, the name is resolved now and throws ResourceException if it is
		// undefined. Without one, resolution waits for setConnectionPointsManager. The new name is
		// stored before the lookup, so it stays even when resolution throws.
		if (mConnectionPointsManager != null) {
			resolveConnectionPoint();
		} else {
			mResolved = false;
		}
	}

	/**
	 * Gets the type of activation used for this connection
	 * 
	 * @return The activation type
	 */
	public String getActivationType() {
		return mActivationType;
	}

	/**
	 * Sets the type of activation used for this connection
	 * 
	 * @param iActivationType
	 *            The activation type which should be used
	 */
	public void setActivationType(String iActivationType) {
		mActivationType = iActivationType;
	}

	/**
	 * Implementation of the getBackend() method of interface ConnectionConfig
	 * 
	 * @return String The Backend connected to
	 */
	@Override
	public String getBackend() {
		return mBackend;
	}

	/**
	 * Sets the backend to which a connection needs to be created.
	 * 
	 * @param iBackend
	 *            The backend connected to
	 */
	public void setBackend(String iBackend) {
		mBackend = iBackend;
	}

	/**
	 * Implementation of the getPort() method of interface ConnectionConfig
	 * 
	 * @return int The Port connected to
	 */
	@Override
	public int getPort() {
		return mPort;
	}

	/**
	 * Sets the port to which a connection needs to be created.
	 * 
	 * @param iPort
	 *            The port connected to
	 */
	public void setPort(int iPort) {
		mPort = iPort;
	}

	/**
	 * Returns the company for which the BSefs are created
	 * 
	 * @return int The company for which the BSefs are created
	 */
	@Override
	public int getCompany() {
		return mCompany;
	}

	/**
	 * Sets the company for which the BSefs are created
	 * 
	 * @param iCompany
	 *            The company connected to
	 */
	public void setCompany(int iCompany) {
		mCompany = iCompany;
	}

	/**
	 * Returns the Company of the BDE Manager associated with this connection
	 * point.
	 * 
	 * @return int The company of the BDE Manager.
	 */
	public int getBdeManagerCompany() {
		return mBdeManagerCompany;
	}

	/**
	 * Sets the Company of the BDE Manager associated with this connection
	 * point.
	 * 
	 * @param iBdeManagerCompany
	 *            The company of the BDE Manager.
	 */
	public void setBdeManagerCompany(int iBdeManagerCompany) {
		mBdeManagerCompany = iBdeManagerCompany;
	}

	/**
	 * Returns the maximum amount of references on pooled connections.
	 * 
	 * @return The maximum number of references.
	 */
	public int getMaxReferences() {
		// A negative value means unlimited: -1 is returned as Integer.MAX_VALUE (2147483647). Zero
		// is returned as is.
		if (mMaxReferences < 0) {
			return Integer.MAX_VALUE;
		}
		return mMaxReferences;
	}

	/**
	 * Sets the maximum amount of references on pooled connections.
	 * 
	 * @param iMaxReferences
	 *            The maximum number of references to set.
	 */
	public void setMaxReferences(int iMaxReferences) {
		this.mMaxReferences = iMaxReferences;
	}

	/**
	 * Returns the maximum number of threads being used on pooled connections.
	 * 
	 * @return The maximum number of threads.
	 */
	public int getMaxThreads() {
		// Same rule as getMaxReferences: negative reads as Integer.MAX_VALUE.
		if (mMaxThreads < 0) {
			return Integer.MAX_VALUE;
		}
		return mMaxThreads;
	}

	/**
	 * Sets the maximum number of threads being used on pooled connections.
	 * 
	 * @param iMaxThreads
	 *            The maximum number of threads to set.
	 */
	public void setMaxThreads(int iMaxThreads) {
		this.mMaxThreads = iMaxThreads;
	}

	/**
	 * Returns the maximum amount of connections to use in the pool.
	 * 
	 * @return The maximum number of connections in the pool.
	 */
	public int getMaxConnections() {
		// No negative-to-unlimited mapping here, unlike max references and max threads.
		return mMaxConnections;
	}

	/**
	 * Sets the maximum amount of connections to use in the pool.
	 * 
	 * @param iMaxConnections
	 *            The maximum number of connections to use.
	 */
	public void setMaxConnections(int iMaxConnections) {
		this.mMaxConnections = iMaxConnections;
	}

	/**
	 * Returns the state of the clean up process.
	 * 
	 * @return The state of the clean up process.
	 */
	public boolean getForceCleanup() {
		return mForceCleanup;
	}

	/**
	 * Sets the state of the clean up process.
	 * 
	 * @param iValue
	 *            The state to set.
	 */
	public void setForceCleanup(boolean iValue) {
		mForceCleanup = iValue;
	}

	/**
	 * Implementation of the getBSE() method of interface ConnectionConfig
	 * 
	 * @return String The BSE connected to
	 */
	@Override
	public String getBSE() {
		return mBSE;
	}

	/**
	 * Sets the BSE to which a connection needs to be created.
	 * 
	 * @param iBSE
	 *            The BSE connected to
	 */
	public void setBSE(String iBSE) {
		mBSE = iBSE;
	}

	@Override
	public String getBshellName() {
		return mBshellName;
	}

	/**
	 * Sets the bshell_name used by 'rexec' activation
	 * 
	 * @param iBshellName
	 *            The bshell_name to set
	 */
	public void setBshellName(String iBshellName) {
		mBshellName = iBshellName;
	}

	@Override
	public String getCommand() {
		return mCommand;
	}

	/**
	 * Sets the command used at activation.
	 * 
	 * @param iCommand
	 *            The command to set
	 */
	public void setCommand(String iCommand) {
		mCommand = iCommand;
	}

	@Override
	public String getDaemonOptions() {
		return mDaemonOptions;
	}

	/**
	 * Sets the daemon options to be used at activation
	 * 
	 * @param iOptions
	 *            The daemon options to be set
	 */
	public void setDaemonOptions(String iOptions) {
		mDaemonOptions = iOptions;
	}

	/**
	 * As a ConnectionRequestInfo, equals and hashCode decide which pooled connections the
	 * container may match, so both must cover the same fields. The connection point name, BDE
	 * manager company, application and OAuth2 callback take no part. Raw limits are hashed, so max
	 * references -1 and -2 differ although both read as unlimited.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mActivationType == null) ? 0 : mActivationType.hashCode());
		result = prime * result + ((mBSE == null) ? 0 : mBSE.hashCode());
		result = prime * result
				+ ((mBackend == null) ? 0 : mBackend.hashCode());
		result = prime * result
				+ ((mBshellName == null) ? 0 : mBshellName.hashCode());
		result = prime * result
				+ ((mClientLanguage == null) ? 0 : mClientLanguage.hashCode());
		result = prime * result
				+ ((mClientLocale == null) ? 0 : mClientLocale.hashCode());
		result = prime
				* result
				+ ((mClientLocationHost == null) ? 0 : mClientLocationHost
						.hashCode());
		result = prime
				* result
				+ ((mClientLocationIP == null) ? 0 : mClientLocationIP
						.hashCode());
		result = prime * result
				+ ((mCommand == null) ? 0 : mCommand.hashCode());
		result = prime * result + mCompany;
		result = prime * result
				+ ((mDaemonOptions == null) ? 0 : mDaemonOptions.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (mForceCleanup ? 1231 : 1237);
		result = prime * result + mMaxConnections;
		result = prime * result + mMaxReferences;
		result = prime * result + mMaxThreads;
		result = prime * result
				+ ((mPassword == null) ? 0 : mPassword.hashCode());
		result = prime * result + mPort;
		result = prime * result + ((mTenant == null) ? 0 : mTenant.hashCode());
		result = prime * result + mTimerDelay;
		result = prime * result
				+ ((mUserName == null) ? 0 : mUserName.hashCode());
		return result;
	}

	/**
	 * Must compare exactly the fields hashed in hashCode. Specifications differing only in
	 * connection point name, application or OAuth2 callback compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ConnectionSpecImpl)) {
			return false;
		}
		ConnectionSpecImpl other = (ConnectionSpecImpl) obj;
		if (mActivationType == null) {
			if (other.mActivationType != null) {
				return false;
			}
		} else if (!mActivationType.equals(other.mActivationType)) {
			return false;
		}
		if (mBSE == null) {
			if (other.mBSE != null) {
				return false;
			}
		} else if (!mBSE.equals(other.mBSE)) {
			return false;
		}
		if (mBackend == null) {
			if (other.mBackend != null) {
				return false;
			}
		} else if (!mBackend.equals(other.mBackend)) {
			return false;
		}
		if (mBshellName == null) {
			if (other.mBshellName != null) {
				return false;
			}
		} else if (!mBshellName.equals(other.mBshellName)) {
			return false;
		}
		if (mClientLanguage == null) {
			if (other.mClientLanguage != null) {
				return false;
			}
		} else if (!mClientLanguage.equals(other.mClientLanguage)) {
			return false;
		}
		if (mClientLocale == null) {
			if (other.mClientLocale != null) {
				return false;
			}
		} else if (!mClientLocale.equals(other.mClientLocale)) {
			return false;
		}
		if (mClientLocationHost == null) {
			if (other.mClientLocationHost != null) {
				return false;
			}
		} else if (!mClientLocationHost.equals(other.mClientLocationHost)) {
			return false;
		}
		if (mClientLocationIP == null) {
			if (other.mClientLocationIP != null) {
				return false;
			}
		} else if (!mClientLocationIP.equals(other.mClientLocationIP)) {
			return false;
		}
		if (mCommand == null) {
			if (other.mCommand != null) {
				return false;
			}
		} else if (!mCommand.equals(other.mCommand)) {
			return false;
		}
		if (mCompany != other.mCompany) {
			return false;
		}
		if (mDaemonOptions == null) {
			if (other.mDaemonOptions != null) {
				return false;
			}
		} else if (!mDaemonOptions.equals(other.mDaemonOptions)) {
			return false;
		}
		if (mForceCleanup != other.mForceCleanup) {
			return false;
		}
		if (mMaxConnections != other.mMaxConnections) {
			return false;
		}
		if (mMaxReferences != other.mMaxReferences) {
			return false;
		}
		if (mMaxThreads != other.mMaxThreads) {
			return false;
		}
		if (mPassword == null) {
			if (other.mPassword != null) {
				return false;
			}
		} else if (!mPassword.equals(other.mPassword)) {
			return false;
		}
		if (mPort != other.mPort) {
			return false;
		}
		if (mTenant == null) {
			if (other.mTenant != null) {
				return false;
			}
		} else if (!mTenant.equals(other.mTenant)) {
			return false;
		}
		if (mTimerDelay != other.mTimerDelay) {
			return false;
		}
		if (mUserName == null) {
			if (other.mUserName != null) {
				return false;
			}
		} else if (!mUserName.equals(other.mUserName)) {
			return false;
		}
		return true;
	}

	@Override
	public String getClientLocationHost() {
		return mClientLocationHost;
	}

	/**
	 * Sets the hostname of the client
	 */
	public void setClientLocationHost(String iClientLocationHost) {
		mClientLocationHost = iClientLocationHost;
	}

	@Override
	public String getClientLocationIP() {
		return mClientLocationIP;
	}

	/**
	 * Sets the IP number of the client
	 */
	public void setClientLocationIP(String iClientLocationIP) {
		mClientLocationIP = iClientLocationIP;
	}

	@Override
	public String getClientLanguage() {
		return mClientLanguage;
	}

	/**
	 * Sets the Language used by the client
	 */
	public void setClientLanguage(String clientLanguage) {
		mClientLanguage = clientLanguage;
	}

	@Override
	public String getClientLocale() {
		return mClientLocale;
	}

	/**
	 * Sets the Locale for the client
	 */
	public void setClientLocale(String clientLocale) {
		mClientLocale = clientLocale;
	}

	@Override
	public int getConnectionMethod() {
		// Names match ignoring case, except the "EA:" prefix, which is case-sensitive. Unknown
		// types, including the empty default, fall back to 3, the same as "socketout". These
		// numbers must stay in step with the switch in getConnectionMethodString.
		if ((mActivationType.compareToIgnoreCase("rexec") == 0)
				|| (mActivationType.compareToIgnoreCase("execbaan") == 0))
			return 1; // REXEC
		else if (mActivationType.compareToIgnoreCase("baanlogin") == 0)
			return 2; // BAANLOGIN
		else if (mActivationType.compareToIgnoreCase("baanlogin_sso") == 0)
			return 6; // BAANLOGIN_SSO
		else if (mActivationType.compareToIgnoreCase("baanlogin_ssl") == 0)
			return 8; // BAANLOGIN_SSL
		else if (mActivationType.compareToIgnoreCase("socketout") == 0)
			return 3; // SOCKETOUT
		else if (mActivationType.compareToIgnoreCase("socket_sso") == 0)
			return 7; // SOCKETOUT_SSO
		else if (mActivationType.compareToIgnoreCase("socket_ticket") == 0)
			return 9; // SOCKETOUT_TICKET
		else if (mActivationType.compareToIgnoreCase("socketin") == 0)
			return 4; // SOCKETIN
		else if (mActivationType.compareToIgnoreCase("http_basic") == 0)
			return 10; // HTTP_BASIC
		else if (mActivationType.compareToIgnoreCase("http_oauth2") == 0)
			return 11; // HTTP_OAUTH2
		else if (mActivationType.startsWith("EA:"))
			return 5; // EA
		else
			return 3; // Default: SOCKETOUT
	}

	/**
	 * ConnectionPointsManager receives a reference of the ConnectionPointManage
	 * object This object manages the connectionpoints, that are used for this
	 * adapter
	 * 
	 * @param iManager
	 *            The ConnectionPoint object to set
	 * @throws ResourceException
	 */
	public void setConnectionPointsManager(ConnectionPointsManager iManager)
			throws ResourceException {
		mConnectionPointsManager = iManager;
		// Completes a lookup deferred by the connection point constructor or by
		// setConnectionPoint. An undefined point throws here.
		if (!mResolved) {
			resolveConnectionPoint();
		}
	}

	/**
	 * Precondition: mConnectionPointsManager is not null. Translates mConnectionPoint into
	 * backend, port, pool limits and activation settings. mResolved becomes true only if nothing
	 * throws.
	 */
	private void resolveConnectionPoint() throws ResourceException {

		LOG.debug(Logger.EVENT_UNSPECIFIED, "resolveConnectionPoint: "
				+ mConnectionPoint);

		ConnectionPoint endPoint = mConnectionPointsManager
				.getCP(mConnectionPoint);

		if (endPoint == null) {
			final String errorMsg = "Connectionpoint: " + mConnectionPoint
					+ " not defined";
			LOG.error(Logger.EVENT_FAILURE, errorMsg);
			throw new ResourceException(errorMsg);
		}

		/*
		 * An alias is followed once to its target connection point; an alias
		 * pointing to another alias is not allowed.
		 */
		if (endPoint.isAlias()) {
			// Captured before mConnectionPoint is overwritten with the target, so error messages
			// can still name the alias.
			final String aliasName = mConnectionPoint;
			// After resolution, getConnectionPoint returns the target name, not the alias that was
			// requested. On the errors below, the target name is already stored.
			mConnectionPoint = endPoint.getLinkTo();
			// The BDE manager company comes from the alias entry, not from its target.
			mBdeManagerCompany = endPoint.getBdeManagerCompany();
			endPoint = mConnectionPointsManager.getCP(mConnectionPoint);
			if (endPoint == null) {
				final String errorMsg = "Alias from: '" + aliasName + "' To: '"
						+ mConnectionPoint + "' not defined";
				LOG.error(Logger.EVENT_FAILURE, errorMsg);
				throw new ResourceException(errorMsg);
			}
			if (endPoint.isAlias()) {
				final String errorMsg = "Alias from: '" + aliasName
						+ "' to another Alias: '" + mConnectionPoint
						+ "' not allowed";
				LOG.error(Logger.EVENT_FAILURE, errorMsg);
				throw new ResourceException(errorMsg);
			}
		}
		ConnectionPointActivation activation = endPoint.getActivation();
		// Endpoint values always overwrite whatever was set before resolution.
		mBackend = endPoint.getHostName();
		mPort = endPoint.getPort();
		mTimerDelay = endPoint.getTimerDelay();
		mMaxConnections = endPoint.getMaxConnections();
		mMaxReferences = endPoint.getMaxReferences();
		mMaxThreads = endPoint.getMaxThreads();
		mForceCleanup = endPoint.getForceCleanup();

		if (activation != null) {
			// Type, BSE, bshell, command and daemon options are overwritten too. Only company,
			// user with password, and tenant keep values the caller gave.
			mActivationType = activation.getActivationType();
			mBSE = activation.getActivationBse();
			mBshellName = activation.getActivationBshell();
			mCommand = activation.getActivationEnvironment();
			mDaemonOptions = activation.getActivationDaemonOptions();
			if (mCompany == -1) {
				mCompany = activation.getActivationCompany(); // Company in
																// activation
																// will be used
																// when no
																// company in
																// ConnectionSpec
																// is given
			}
			// User and password go together. When no user is given, a password set by the caller
			// is replaced by the activation's password as well.
			if (mUserName == null || mUserName.length() == 0) {
				mUserName = activation.getActivationUser(); // User in
															// activation will
															// be used when no
															// user in
															// ConnectionSpec is
															// given
				mPassword = activation.getActivationPassword(); // Password in
																// activation
																// will be used
																// when no user
																// in
																// ConnectionSpec
																// is given
			}
			if (mTenant == null || mTenant.length() == 0) {
				mTenant = activation.getActivationTenant(); // Tenant in
															// activation will
															// be used when no
															// tenant in
															// ConnectionSpec is
															// given
			}

			// The password is kept out of this log line.
			if (LOG.isDebugEnabled()) {
				LOG.debug(
						Logger.EVENT_UNSPECIFIED,
						"Activation type:"
								+ activation.getActivationType()
								+ " company number:" + Integer.toString(mCompany) + " user:'"
								+ mUserName + "'"
								+ ((mTenant != null && mTenant.length() > 0) ? " tenant:"
										+ mTenant
										: ""));
			}
		} else if (mActivationType == null) {
			// Keeps getConnectionMethod from dereferencing null. The empty type maps to the
			// SOCKETOUT default.
			mActivationType = "";
		}

		mResolved = true;
	}

	/**
	 * Provide String representation.
	 */
	@Override
	public String toString() {
		// The password is left out of this text.
		String l_RetStr = "";
		if (mConnectionPoint != null) {
			l_RetStr = "[ConnectionPoint]" + mConnectionPoint + " ";
		}

		if (mBackend != null) {
			l_RetStr += "[Backend]" + mBackend + " ";
		}

		if (mActivationType != null) {
			l_RetStr += "[Activation]" + mActivationType + " ";
		}
		l_RetStr += "[Port]" + Integer.toString(mPort) + " ";

		if (mBSE != null) {
			l_RetStr += "[BSE]" + mBSE + " ";
		}

		if (mUserName != null) {
			l_RetStr += "[User]" + mUserName + " ";
		}

		if (mTenant != null && mTenant.length() > 0) {
			l_RetStr += "[Tenant]" + mTenant + " ";
		}

		return l_RetStr;
	}

	/**
	 * Translate connection method from number to string
	 */
	@Override
	public String getConnectionMethodString() {
		switch (getConnectionMethod()) {
		case 1:
			return "REXEC";
		case 2:
			return "BAANLOGIN";
		case 6:
			return "BAANLOGIN_SSO";
		case 8:
			return "BAANLOGIN_SSL";
		case 3:
			return "SOCKETOUT";
		case 7:
			return "SOCKETOUT_SSO";
		case 9:
			return "SOCKETOUT_TICKET";
		case 4:
			return "SOCKETIN";
		case 5:
			return "EA";
		case 10:
			return "HTTP_BASIC";
		case 11:
			return "HTTP_OAUTH2";
		// Not reached, because getConnectionMethod only returns values listed above.
		default:
			return "none";
		}
	}

	@Override
	public String getApplication() {
		return mApplication;
	}

	/**
	 * Sets the Application name for the client
	 */
	public void setApplication(String application) {
		mApplication = application;
	}

	@Override
	public OAuth2Callback getOAuth2Callback() {
		return mOAuth2Callback;
	}

	/**
	 * Sets the OAuth2Callback implementation
	 */
	public void setOAuth2Callback(OAuth2Callback OAuth2Callback) {
		mOAuth2Callback = OAuth2Callback;
	}
}
