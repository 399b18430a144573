/*
 * Administers a WebLogic server through the JSR-88 deployment API, using a remote deployment
 * manager from SessionHelper over the t3 protocol. The connection uses the host, port, login name
 * and manager password from the shared generic deployment settings. testConnection only connects
 * and lists the WAR modules on the chosen target. deploy distributes the WAR, waits, finds the
 * uploaded module by name, redeploys it and starts it, then waits again. Both paths choose their
 * target the same way: the first target whose name contains the configured server name, otherwise
 * the first target. Constructing an instance writes port 7001 into the settings when no port is
 * stored.
 */
package com.branerix.gwtui.server.webserver;

import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.GenericDeploymentSettings;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.deployer.DeployerException;
import com.branerix.gwtui.server.deployer.ResponseMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;
import javax.enterprise.deploy.spi.status.ProgressObject;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

import weblogic.deploy.api.spi.DeploymentOptions;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.deploy.api.tools.SessionHelper;

/**
 * The class-based Weblogic administrator that uses classes to connect to an administer a Weblogic server.
 *
 */
public class WeblogicAdmin {

    /**
     * The cap is 15 × 60 × 1000 = 900000 ms, and both wait loops in deploy use it.
     */
    private static final int TIMEOUT = 15 * 60 * 1000;
    /** Logger reference. */
    private static final Logger LOG = ESAPI.getLogger(WeblogicAdmin.class);
    private final ConfigManager m_configManager;

    public static WeblogicAdmin getInstance(ConfigManager a_config) {
        return new WeblogicAdmin(a_config);
    }

    /**
     * setDefault runs here so that getConnection later finds a port in the settings even on first
     * use.
     */
    private WeblogicAdmin(ConfigManager a_config) {
        m_configManager = a_config;
        setDefault();
    }

    /**
     * Simple test for connecting to the Weblogic server using the information given in the Settings tab.
     *
     * @return the names of the installed applications
     * @throws DeployerException
     *             upon failure to create an intial connection to Weblogic
     */
    public List<String> testConnection() throws DeployerException {

        LOG.info(Logger.EVENT_SUCCESS, "Testing simple connection to Weblogic");
        final WebLogicDeploymentManager deployManager;
        try {
            // A DeploymentManagerCreationException is rethrown as a DeployerException without its
            // cause. A DeployerException about missing credentials passes through unchanged.
            deployManager = getConnection();
        } catch (DeploymentManagerCreationException e) {
            throw new DeployerException("Failed to create initial connection to Weblogic");
        }

        return getInstalledApps(deployManager);
    }

    /**
     * Deploys a given file to the Weblogic server. The file is distributed, redeployed and started, after which this method
     * waits up to 15 minutes while the deployment is still running. Failures are reported through the response message.
     *
     * @param a_rMessage
     *            Returns a Response Message to the front-end
     * @param a_war
     *            file to be deployed to the Weblogic application server
     * @param a_target
     *            name of the application as specified by the administrator.
     */
    @SuppressWarnings({ "javadoc" })
    public void deploy(ResponseMessage a_rMessage, File a_war, String a_target) {
        LOG.info(Logger.EVENT_SUCCESS, "Starting deployment of workbench application: " + a_target);

        final String serverName = m_configManager.getProperties().getWeblogicSettings().getServerName();
        final WebLogicDeploymentManager deployManager;
        try {
            deployManager = getConnection();
        } catch (DeploymentManagerCreationException | DeployerException e) {
            a_rMessage.setResponseMessage("Failed while Deploying the Workbench Application.");
            a_rMessage.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOG.error(Logger.EVENT_FAILURE, "Failed to create initial connection to Weblogic while deploying: " + a_target
                    + ", exception: " + e);
            return;
        }

        final DeploymentOptions options = new DeploymentOptions();
        final Target[] targets = deployManager.getTargets();
        final Target[] deployTargets = new Target[1];
        // A non-matching target resets the slot to targets[0], and a match breaks out. So the
        // result is the first target whose name contains serverName, or else targets[0]. For
        // example, with targets "AdminServer" and "ms1" and server name "ms1", the slot holds
        // AdminServer after the first pass and ms1 after the second. With no targets, the slot
        // stays null.
        for (Target target : targets) {
            if (target.getName().contains(serverName)) {
                LOG.info(Logger.EVENT_UNSPECIFIED, "Weblogic found matching servername to deploy to: " + target.getName());
                deployTargets[0] = target;
                break;
            } else {
                deployTargets[0] = targets[0];
            }
        }

        // The name set here becomes the module ID that is searched for after distribution.
        options.setName(a_target);
        // The null argument means no deployment plan accompanies the archive.
        ProgressObject processStatus = deployManager.distribute(deployTargets, a_war, null, options);
        // A distribution still running when the timeout passes is not completed, so it fails the
        // check below.
        waitWhileRunning(processStatus);
        if (!processStatus.getDeploymentStatus().isCompleted()) {
            a_rMessage.setResponseMessage("Failed while Deploying the Application.");
            a_rMessage.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOG.error(Logger.EVENT_FAILURE, "Distribution of the warfile to Weblogic did not complete: " + a_target);
            return;
        }

        /* This stores all the WAR files of the installed applications */
        final TargetModuleID[] targetModuleIDs;
        try {
            // Any exception from listing the modules ends the deploy with status 500 instead of
            // propagating.
            targetModuleIDs = deployManager.getAvailableModules(ModuleType.WAR, deployTargets);
        } catch (Exception e) {
            a_rMessage.setResponseMessage("Failed while Deploying the Application.");
            a_rMessage.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOG.error(Logger.EVENT_FAILURE, "Something went wrong with uploading the warfile to Weblogic: " + a_target);
            return;
        }
        final TargetModuleID[] uploadedWar = new TargetModuleID[1];
        // The loop does not break, so the last module with a matching ID is kept. If none matches,
        // the slot stays null.
        for (int i = 0; i < targetModuleIDs.length; i++) {
            if (targetModuleIDs[i].getModuleID().equals(a_target)) {
                uploadedWar[0] = targetModuleIDs[i];
            }
        }
        final File plan = null;
        // The redeploy's progress object replaces the distribute one, so the wait and check below
        // concern the redeploy.
        processStatus = deployManager.redeploy(uploadedWar, a_war, plan, options);
        // start is issued immediately and its progress object is discarded, so only the redeploy
        // status decides success.
        deployManager.start(uploadedWar);

        Date startDate = new Date();
        Date now;
        // This is the same bounded wait as waitWhileRunning, written inline. timeSpent is
        // recomputed from wall-clock time after each 500 ms sleep, and the loop ends when the
        // redeploy stops running or about 900000 ms have elapsed.
        for (long timeSpent = 0; timeSpent < TIMEOUT && processStatus.getDeploymentStatus().isRunning(); timeSpent = now
                .getTime() - startDate.getTime()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // ignored, keep waiting
            }
            now = new Date();
        }
        if (!processStatus.getDeploymentStatus().isCompleted()) {
            a_rMessage.setResponseMessage("Failed while Deploying the Application.");
            a_rMessage.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOG.error(Logger.EVENT_FAILURE, "Redeployment on Weblogic did not complete: " + a_target);
            return;
        }
        // Success is reported only after both the distribution and the redeploy report completed.
        a_rMessage.setResponseMessage("Successfully deployed the Application");
        a_rMessage.setResponseCode(HttpServletResponse.SC_OK);
        LOG.info(Logger.EVENT_SUCCESS, "Succesfully deployed workbench application: " + a_target);
    }

    /**
     * Returns a list of all installed WAR applications on the Weblogic server.
     */
    @SuppressWarnings({ "javadoc" })
    private List<String> getInstalledApps(WebLogicDeploymentManager manager) throws DeployerException {
        LOG.info(Logger.EVENT_SUCCESS, "Retrieving a list of all installed applications on Weblogic");

        final List<String> names = new ArrayList<String>();
        final String serverName = m_configManager.getProperties().getWeblogicSettings().getServerName();

        // Uses the same target rule as deploy: the first target whose name contains the configured
        // server name, otherwise the first target.
        final Target[] targets = manager.getTargets();
        final Target[] deployTargets = new Target[1];
        for (Target target : targets) {
            if (target.getName().contains(serverName)) {
                deployTargets[0] = target;
                break;
            } else {
                deployTargets[0] = targets[0];
            }
        }

        final TargetModuleID[] targetModuleIDs;
        try {
            // Any failure is rethrown as a DeployerException without the original cause.
            targetModuleIDs = manager.getAvailableModules(ModuleType.WAR, deployTargets);
        } catch (Exception e) {
            throw new DeployerException("Something went wrong with retrieving the installed applications");
        }
        // The names are the module IDs exactly as the manager returns them, in its order.
        for (TargetModuleID target : targetModuleIDs) {
            names.add(target.getModuleID());
        }
        return names;
    }

    /**
     * Retrieves a connection to the Weblogic admin server using the information in the Settings tab.
     *
     * @throws DeploymentManagerCreationException
     *            upon failure to create an intial connection to Weblogic
     * @throws DeployerException
     *            if one of the username or password is not provided
     */
    @SuppressWarnings({ "javadoc", "rawtypes" })
    private WebLogicDeploymentManager getConnection() throws DeploymentManagerCreationException,
            DeployerException {

        final GenericDeploymentSettings gsSettings = m_configManager.getProperties().getGenericDeploymentSettings();
        final String tempHost = gsSettings.getHostAddress();
        final String hostName = tempHost.substring(tempHost.indexOf('/') + 2, tempHost.length());
        final String portString = gsSettings.getPort();
        final String adminUser = gsSettings.getLoginName();
        final String adminPassword = gsSettings.getManagerPassword();

        LOG.info(Logger.EVENT_SUCCESS, "Setting up connection to Weblogic at: " + hostName + ':' + portString);
        // Credentials are checked before any network attempt. A null or empty login name or
        // password is rejected here.
        if (StringUtils.isEmpty(adminUser) || StringUtils.isEmpty(adminPassword)) {
            throw new DeployerException("No Weblogic username or password provided by the admin");
        } else {
            // The port is passed as the stored string, without parsing.
            return SessionHelper.getRemoteDeploymentManager("t3", hostName, portString, adminUser,
                    adminPassword);
        }
    }

    /**
     * Polls every 500 ms and returns once the status stops running or TIMEOUT elapses, whichever
     * comes first. Interrupts are swallowed and polling continues, so the caller must check the
     * status itself.
     */
    private static void waitWhileRunning(ProgressObject a_status) {
        final long startTime = System.currentTimeMillis();
        while (a_status.getDeploymentStatus().isRunning() && System.currentTimeMillis() - startTime < TIMEOUT) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // ignored, keep waiting
            }
        }
    }

    private void setDefault() {
        final GenericDeploymentSettings initialSettings = m_configManager.getProperties().getGenericDeploymentSettings();
        final String port = initialSettings.getPort();
        // Any stored port other than the empty string is kept as configured. The properties lock
        // is taken only when the port is empty.
        if (!port.equals("")) {
            return;
        }

        final WebuiProperties properties = m_configManager.getAndLockProperties();
        final GenericDeploymentSettings genSettings = properties.getGenericDeploymentSettings();
        try {
            // Weblogic's default listen port
            genSettings.setPort("7001");

        } finally {
            // The finally block releases the lock even if writing the port throws.
            m_configManager.releasePropertiesLock(properties, true);
        }
    }
}
