/*
 * Copies settings from an existing source configuration folder into the destination
 * WebuiProperties and its configuration folder, writing one report line per decision.
 * setReportFile must be called before doImport, because m_report is assigned only there. doImport
 * checks the source folder and has a WebtopPropertiesParser read the XML file. importProperties
 * then adds environments and Logical ID mappings not already present and sets the HTTPS port and
 * authentication type, and after that the IFS configuration files and key stores are copied. The
 * flag m_needsHttpsKeyStore carries the HTTPS port result from importProperties to
 * importTomcatKeyStore, so that order of calls must hold.
 */
package com.branerix.gwtui.server.install;

import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.admin.session.Activation;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.LogicalId;
import com.branerix.gwtui.server.config.LogicalIdAccessor;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.ln.KeystoreManager;
import com.branerix.gwtui.server.util.DateUtil;
import com.branerix.gwtui.server.util.HostUtil;
import com.branerix.gwtui.server.webserver.TomcatWebServer;
import com.branerix.gwtui.server.webserver.WebServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Imports configuration settings from Webtop
 */
public class WebtopImport {
	 
	/**
	 * Relative path used under both the source folder and the destination folder, so the IFS
	 * configuration subtree lands at the same relative place.
	 */
	private static final String FEDLET_CONF = "fedlet/conf";
	
	private final WebuiProperties m_destinationProps;
	
	private final File m_destinationFolder;

	/**
	 * Assigned only by setReportFile. It holds a null writer when the report file cannot be
	 * opened, and every info call is then a no-op.
	 */
	private ImportReport m_report;

    /**
     * Set by importProperties from the result of importHttpsPort and read later by
     * importTomcatKeyStore. It stays false if importProperties has not run.
     */
    private boolean m_needsHttpsKeyStore;

	/**
	 * Constructor
	 * @param properties The logical representation of a WebuiProperties instance
	 * @param configDir The configuration folder where the local files reside
	 */
	public WebtopImport(WebuiProperties properties, File configDir) {
		m_destinationProps = properties;
		m_destinationFolder = configDir;
	}
	
	/**
	 * Imports configuration settings from Webtop.
	 * @return Returns true if the import action was successful
	 */
	public boolean doImport() {
		boolean success = false;
		
		m_report.info("Import action started at {0}", DateUtil.printDate(new Date()));
		
		File webtopConfigFolder = new File(m_destinationProps.getWebtopPath());
		
		m_report.info("Importing from folder {0}", webtopConfigFolder.getAbsolutePath());

		// An empty configured path is rejected before the directory test. The report is closed on
		// this early return too, because the common close at the end is skipped.
		if (m_destinationProps.getWebtopPath().isEmpty() || !webtopConfigFolder.isDirectory()) {
		    m_report.info("Error: import folder {0} not found or not recognized", m_destinationProps.getWebtopPath());
		    m_report.close();
		    return success;
		}
        // The file name comes from an overridable method, so a subclass can point the import at
        // another file name in the same folder.
        File webtopConfigFile = new File(webtopConfigFolder, getWebtopConfigFilename());
		if (webtopConfigFile.exists()) {
		    try {
                WebtopPropertiesSource webtopProperties = new WebtopPropertiesParser();
                webtopProperties.parse(webtopConfigFile);
		        // importProperties runs first because it sets the authentication type checked on
		        // the next line and the flag that importTomcatKeyStore depends on.
		        importProperties(webtopProperties);
                if (m_destinationProps.getAuthenticationType() == AuthenticationType.SSO_ADFS) {
                    // Failures in the file-copy steps here and below are only reported, not
                    // thrown, so success can still be true after a failed copy. Only a
                    // ConfigurationException from parsing or importProperties makes the result
                    // false.
                    importIfsConfigurationFiles(webtopConfigFolder);
                }
                importBaanLoginSslKeyStore(webtopConfigFolder);
                importTomcatKeyStore(webtopConfigFolder);
                // Reached only when nothing above threw, so a failed import does not clear the
                // configured source path.
                m_destinationProps.clearWebtopPath();
                m_report.info("Import action completed successfully at {0}", DateUtil.printDate(new Date()));
                success = true;
            } catch (ConfigurationException e) {
                m_report.info("Error: failure importing properties from file {0}: {1}", webtopConfigFile.getAbsolutePath(), e.getMessage());
            }
		} else {
		    m_report.info("Error: cannot find file {0}", webtopConfigFile.getAbsolutePath());
		}
        // Closes the report on both outcomes once the directory check has passed.
        m_report.close();
		return success;
    }

    /**
     * Imports properties from an existing Webtop configuration.
     * @param source The source logical representation of the Webtop configuration
     * @throws ConfigurationException Thrown when failure to import properties
     */
    void importProperties(final WebtopPropertiesSource source) throws ConfigurationException {
        // Environments and mappings are imported first, then the HTTPS port, then the SSO type.
        // IFS settings and the application name and description are written only when the SSO type
        // maps to SSO_ADFS, that is, when the source value is "adfs".
        importEnvironments(source);
        importLidMappings(source);
        m_needsHttpsKeyStore = importHttpsPort(source);
        AuthenticationType ssoType = importSsoType(source);
        if (ssoType == AuthenticationType.SSO_ADFS) {
            importIfsSettings(source);
            m_destinationProps.getLoginSettings().setIfsApplicationName(getApplName());
            m_destinationProps.getLoginSettings().setIfsApplicationDescription(getApplDescription());
        }
    }

    /**
     * @return the filename of the Webtop XML configuration file
     */
    protected String getWebtopConfigFilename() {
        return "WebtopProperties.xml";
    }

    /**
     * @return the filename of the local key store
     */
    protected String getKeyStoreFilename() {
        return KeystoreManager.getInstance().getLocalKeyStoreName();
    }

    /**
	 * Imports ERP environment configurations from Webtop.
	 * @param source The source logical representation of the Webtop configuration
	 */
	private void importEnvironments(final WebtopPropertiesSource source) {
		// For each source environment, an existing destination entry with the same name wins and
		// the source entry is skipped. Otherwise the protocol picks the activation.
		List<WebtopEnvironment> allEnvironments = source.getEnvironments();
		for (WebtopEnvironment environment : allEnvironments) {
		    boolean isSecure = false;
		    Environment checkExisting = m_destinationProps.getNamedEnvironment(environment.getName());
		    if (checkExisting == null) {
		        String protocol = environment.getProtocol();
		        String activation;
		        // Protocol mapping: "rexec" becomes rexec, "BaanLogin" becomes baanlogin, and
		        // "jca.baanlogin.ssl" becomes baanlogin_ssl. Only the last marks the entry secure.
		        // Any other value, including an empty field, is reported and skipped before
		        // createEnvironment, so no partial entry is created.
		        if ("rexec".equals(protocol)) {
		            activation = Activation.rexec.name();
		        }else if ("BaanLogin".equals(protocol)){
		        	activation = Activation.baanlogin.name();
		        } else if ("jca.baanlogin.ssl".equals(protocol)) {
		            activation = Activation.baanlogin_ssl.name();
		            isSecure = true;
		        } else {
		            m_report.info("Environment {0} not imported due to unknown protocol {1}", environment.getName(), protocol);
		            continue;
		        }
		        Environment newEnvironment = m_destinationProps.createEnvironment(environment.getName());
		        newEnvironment.setHost(environment.getHost());
		        newEnvironment.setPort(environment.getPort());
		        newEnvironment.setActivation(activation);
		        newEnvironment.setBse(environment.getBse());
		        newEnvironment.setSysmess(environment.isSystemMessageEnabled());
		        newEnvironment.setSysmessPoll(environment.getSystemMessageInterval());
		        newEnvironment.setBshell(environment.getBshellName());
		        newEnvironment.setCommand(environment.getCommand());
		        // User name, password and daemon directory are copied only for the SSL protocol.
		        // For the other protocols these source fields are ignored.
		        if (isSecure) {
	                newEnvironment.setUserName(environment.getUser());
	                String password = environment.getPassword();
	                if (StringUtils.isNotBlank(password)) {
	                    // only overwrite password if it exists in the source configuration
	                    newEnvironment.setPassword(password);
	                }
	                newEnvironment.setDaemonDir(environment.getDaemonPath());
		        }
		        m_report.info("Imported {0}", newEnvironment.toString());
		    } else {
		    	m_report.info("Environment {0} not imported because entry exists already", environment.getName());
		    }
		}
	}
	
	/**
	 * Imports Logical ID mappings from Webtop.
	 * @param source The source logical representation of the Webtop configuration
	 */
	private void importLidMappings(final WebtopPropertiesSource source) {
		// A Logical ID already present by name keeps its current environment. New ones are created
		// and pointed at the environment name from the source, whether or not that environment was
		// imported.
		List<WebtopLogicalId> allMappings = source.getLidMappings();
		LogicalIdAccessor lidAccesor = m_destinationProps.getLogicalIdAccessor();
		for (WebtopLogicalId oldLid : allMappings) {
			String lid = oldLid.getName();
		    LogicalId checkExisting = lidAccesor.getByName(lid);
		    if (checkExisting == null) {
		        LogicalId newLidMapping = lidAccesor.create(lid);
		        newLidMapping.setEnvironment(oldLid.getEnvironment());
		        m_report.info("Imported {0}", newLidMapping.toString());
		    } else {
		        m_report.info("Logical ID mapping {0} not imported because entry exists already", lid);
		    }
		}
	}

    /**
     * Imports the HTTPS port from Webtop.
     * @param source The source logical representation of the Webtop configuration
     * @return true if the port was imported, false otherwise
     */
    private boolean importHttpsPort(final WebtopPropertiesSource source) {
        // Example: "443" gives 443 and is imported. "0" or "-1" parse but fail the positive check,
        // while "" (missing property) and "abc" throw NumberFormatException. Every case except the
        // first leaves the destination HTTPS port unchanged and returns false.
        boolean doImport = false;
        String httpsPort = source.getHttpsPort();
        Integer importHttpPortNumber = 0;
        try {
            importHttpPortNumber = Integer.valueOf(httpsPort);
            if (importHttpPortNumber > 0) {
                m_destinationProps.getLoginSettings().setHttpsPort(importHttpPortNumber);
                doImport = true;
            }
        } catch (NumberFormatException e) {
            // import nothing
        }
        if (doImport) {
            // The port is passed as a string because MessageFormat would format an Integer with
            // locale grouping, for example 8443 as "8,443".
            m_report.info("Imported HTTPS port {0}", importHttpPortNumber.toString());
        } else {
            m_report.info("Import of HTTPS port value {0} skipped", httpsPort);
        }
        return doImport;
    }

    /**
     * Imports the SSO type from Webtop.
     * @param source The source logical representation of the Webtop configuration
     * @return The imported {@link AuthenticationType}
     */
    private AuthenticationType importSsoType(final WebtopPropertiesSource source) {
        // Matching is exact and case-sensitive: "kerberos" maps to SSO_IWA, "adfs" to SSO_ADFS and
        // "none" to BACKEND. Any other value, including the empty string for a missing property,
        // also yields BACKEND but is reported as unrecognized.
        String ssoType = source.getSsoType();
        AuthenticationType newSsoType;
        boolean doImport = true;
        if ("kerberos".equals(ssoType)) {
            newSsoType = AuthenticationType.SSO_IWA;
        } else if ("adfs".equals(ssoType)) {
            newSsoType = AuthenticationType.SSO_ADFS;
        } else if ("none".equals(ssoType)) {
            newSsoType = AuthenticationType.BACKEND;
        } else {
            newSsoType = AuthenticationType.BACKEND;
            doImport = false;
        }
        if (doImport) {
            m_report.info("Imported SSO type {0} as {1}", ssoType, newSsoType.toString());
        } else {
            m_report.info("SSO type not recognized, using {0}", newSsoType.toString());
        }
        // Written in every case, so an unrecognized source value still replaces the destination's
        // previous authentication type with BACKEND.
        m_destinationProps.getLoginSettings().setAuthenticationType(newSsoType);
        return newSsoType;
    }

    /**
     * Imports the IFS settings from Webtop.
     * @param source The source logical representation of the Webtop configuration
     */
    private void importIfsSettings(final WebtopPropertiesSource source) {
        // Values are stored as read. With WebtopPropertiesParser a missing property arrives as an
        // empty string and is written and reported as such.
        String webservice = source.getIfsWebService();
        String rpid = source.getIfsRelyingPartyId();
        m_destinationProps.getLoginSettings().setIfsWebService(webservice);
        m_destinationProps.getLoginSettings().setIfsRelyingPartyId(rpid);
        m_report.info("Imported IFS Configuration Web Service {0}", webservice);
        m_report.info("Imported IFS Relying Party ID {0}", rpid);
    }

    /**
     * Gets the IFS Application Name
     * @return The IFS Application Name
     */
    private String getApplName() {
        // The name and the description are both built from the same fully qualified local host
        // name, so they name the machine the import runs on.
        return "WebUI_" + HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName());
    }

    /**
     * Gets the IFS Application Description
     * @return The IFS Application Description
     */
    private String getApplDescription() {
        return "Web UI (" + HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()) + ")";
    }

    /**
     * Imports the IFS configuration files from Webtop.
     * @param sourceFolder The folder where the source files reside
     */
    private void importIfsConfigurationFiles(final File sourceFolder) {
        // Copies the whole fedlet/conf subtree from the source folder into the destination folder.
        // An IOException is only reported.
        File to = new File(m_destinationFolder, FEDLET_CONF);
        try {
            FileUtils.copyDirectory(new File(sourceFolder, FEDLET_CONF), to);
            m_report.info("Copied IFS files to {0}", to.getAbsolutePath());
        } catch (IOException e) {
            m_report.info("Error: failure to copy files to {0}: {1}", to.getAbsolutePath(), e.getMessage());
        }
    }

    /**
     * Imports the BaanLogin SSL key store from Webtop.
     * @param sourceFolder The folder where the source files reside
     */
    private void importBaanLoginSslKeyStore(final File sourceFolder) {
        // Scans all destination environments, not only those imported in this run, and stops at
        // the first with baanlogin_ssl activation. The local key store file is copied only when
        // one is found.
        List<Environment> allEnvironments = m_destinationProps.getEnvironments();
        boolean keyStoreImportNeeded = false;
        for (Environment environment : allEnvironments) {
            if (environment.getActivation().equals(Activation.baanlogin_ssl.name())) {
                keyStoreImportNeeded = true;
                break;
            }
        }
        if (keyStoreImportNeeded) {
            String keyStoreFilename = getKeyStoreFilename();
            // Example: with key store name "x.jks", the source is <source>/keystores/x.jks and it
            // is copied into <destination>/keystores under the same name.
            File from = new File(sourceFolder, "keystores" + File.separator + keyStoreFilename);
            File to = new File(m_destinationFolder, "keystores");
            try {
                FileUtils.copyFileToDirectory(from, to);
                m_report.info("Copied BaanLogin SSL key store from {0} to {1}", from.getAbsolutePath(), to.getAbsolutePath());
            } catch (IOException e) {
                m_report.info("Error: failure to copy files from {0} to {1}: {2}", from.getAbsolutePath(), to.getAbsolutePath(), e.getMessage());
            }
        }
    }

    /**
     * Imports the web server HTTPS key store from Webtop.
     * @param webtopConfigFolder The folder where the source files reside
     */
    private void importTomcatKeyStore(final File webtopConfigFolder) {
        // Acts only when importHttpsPort stored a positive port; otherwise it just reports the
        // skip.
        if (m_needsHttpsKeyStore) {
            WebServer webServer = null;
            try {
                webServer = WebServer.getInstance();
                // Only Tomcat is handled. The cast below is reached only after this type check has
                // passed.
                if (webServer.getType() != WebServer.WebserverType.TOMCAT) {
                    m_report.info("Web server not supported");
                    return;
                }
            } catch (ConfigurationException e) {
                m_report.info("Error: cannot read Tomcat configuration: {0}", e.getMessage());
                return;
            }
            TomcatWebServer tomcat = (TomcatWebServer) webServer;
            if (tomcat.getKeyStore() != null) {
                File currentKeyStore = tomcat.getKeyStore().getFile();
                try {
                    // Canonical paths resolve relative segments and links before the prefix test,
                    // so a key store inside the source folder is detected even when its path is
                    // spelled differently. Key stores elsewhere are left where they are.
                    if (currentKeyStore.getCanonicalPath().startsWith(webtopConfigFolder.getCanonicalPath())) {
                        // the keystore should be copied from the webtop folder
                        File newKeyStore = TomcatWebServer.getDefaultKeyStore().getFile();
                        try {
                            FileUtils.copyFile(currentKeyStore, newKeyStore);
                            // Repoints the connector at the copied file, keeping the current key
                            // store's password, so it no longer refers to a file in the source
                            // folder.
                            tomcat.setKeyStore(newKeyStore.getAbsolutePath(), tomcat.getKeyStore().getPassword());
                            m_report.info("Web server HTTPS key store copied to {0}", newKeyStore.getAbsolutePath());
                        } catch (IOException e) {
                            m_report.info("Error: failure to copy web server HTTPS key store to {0}: {1}", newKeyStore.getAbsolutePath(), e.getMessage());
                        } catch (ConfigurationException e) {
                            m_report.info("Error: Tomcat HTTPS connector cannot be updated: {0}", e.getMessage());
                        }
                    } else {
                        m_report.info("Import does not affect web server HTTPS key store {0}", currentKeyStore.getAbsolutePath());
                    }
                } catch (IOException e) {
                    m_report.info("Error: cannot access web server HTTPS key store file: {0}", e.getMessage());
                } 
            } else {
                m_report.info("Error: key store file not found in Tomcat HTTPS connector");
            }
        } else {
            m_report.info("Web server HTTPS key store skipped");
        }
    }

    /**
     * Action report writer
     */
    private static class ImportReport {

        /**
         * May be null when the report file could not be opened; close and info then do nothing.
         */
        private final PrintWriter m_writer;
        
        public ImportReport(PrintWriter printWriter) {
            m_writer = printWriter;
        }
        
        public void close() {
            if (m_writer != null) {
                m_writer.close();
            }
        }
        
        /**
         * description is a MessageFormat pattern whose {0}, {1} and further placeholders are
         * filled from data. Each call adds one line ending in '\n'.
         */
        public void info(String description, Object... data) {
            if (m_writer == null) {
                return;
            }
            m_writer.append(MessageFormat.format(description, data))
                .append('\n');
        }
    }
    
    /**
     * Opens the file as UTF-8 and replaces any existing content. If the file cannot be created or
     * opened, the report falls back to a null writer instead of failing.
     */
    public void setReportFile(File reportFile) {
        try {
            m_report = new ImportReport(new PrintWriter(reportFile, "UTF-8"));
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            // just don't write report
            m_report = new ImportReport(null);
        }
    }
}
