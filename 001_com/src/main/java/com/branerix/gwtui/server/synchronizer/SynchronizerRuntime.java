/*
 * Starts and stops one shared SynchronizerContainer so that its running state follows the enabled
 * flag of the synchronizer configuration. updateState compares that flag with the container's
 * current state and then shuts it down, starts it, or leaves it alone. A start turns the named
 * environment's connection settings plus the configured user and password into JCA_ properties. It
 * wraps them with the company number in an ErpLnConfigurationRetriever and starts the container,
 * collecting start-up messages in text that is returned to the caller.
 */
package com.branerix.gwtui.server.synchronizer;

import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.SynchronizerConfig;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.pim.synchronizer.configportal.ErpLnConfigurationRetriever;
import com.branerix.pim.synchronizer.configportal.SynchronizerContainer;

import java.util.Properties;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Controls the synchronizer container based on the configuration.
 */
public class SynchronizerRuntime {
    private static final Logger LOG = ESAPI.getLogger(SynchronizerRuntime.class);

    /**
     * Created lazily by getInstance under the class lock and then reused.
     */
    private static SynchronizerRuntime INSTANCE;

    private SynchronizerContainer m_container;

    public boolean isRunning() {
        // queries the container state directly
        return m_container.isRunning();
    }

    /**
     * Update-state based on the configuration parameters.
     *
     * @param a_config
     *            is running configuration
     * @return user output regarding start-up
     */
    public String updateState(WebuiProperties a_config) {
        SynchronizerConfig lnConfig = a_config.getSynchronizerConfig();
        boolean synchronize = lnConfig.isEnabled();
        StringBuilder diagnostics = new StringBuilder();

        // Running and enabled, or stopped and disabled, change nothing; running but disabled stops
        // the container; stopped but enabled tries a start whose messages fill diagnostics.
        boolean running = m_container.isRunning();
        if (running) {
            if (!synchronize) {
                // shutdown and ignore
                running = shutdown();
            }
        } else {
            if (synchronize) {
                // startup
                running = startSynchronizer(a_config, diagnostics);
            }
        }

        LOG.info(Logger.EVENT_UNSPECIFIED, running ? "Running" : "Not running");
        return diagnostics.toString();
    }

    public boolean shutdown() {
        // Always reports not running, without asking the container after stop.
        final boolean running = false;
        LOG.info(Logger.EVENT_UNSPECIFIED, "Shutdown");
        m_container.stop();
        return running;
    }

    /**
     * Start synchronizer
     *
     * @param a_config
     *            is the configuration
     * @param a_diagnostics
     *            is buffer for errors
     * @return true if running, false otherwise
     */
    private boolean startSynchronizer(WebuiProperties a_config, StringBuilder a_diagnostics) {
        SynchronizerConfig lnConfig = a_config.getSynchronizerConfig();
        Properties context = getSynchronizerProperties(a_config);
        // An empty result means the environment name matched no configured environment, so no
        // start is attempted.
        if (!context.isEmpty()) {
            try {
                // set retriever
                ErpLnConfigurationRetriever retriever = new ErpLnConfigurationRetriever(context,
                        Integer.toString(lnConfig.getCompany()));
                m_container.setConfigurationRetriever(retriever);

                // start container
                m_container.start(a_diagnostics);
            } catch (Exception e) {
                // Start failures do not propagate; the message and cause go into the caller's
                // diagnostics and the log.
                a_diagnostics.append(e.getMessage()).append("\n\n").append(e.getCause());
                LOG.error(Logger.EVENT_FAILURE, e.getMessage(), e);
            }
        } else {
            a_diagnostics.append("Environment <" + lnConfig.getEnvironmentName() + "> not recognized");
            LOG.error(Logger.EVENT_FAILURE, a_diagnostics.toString());
        }

        // Read back from the container, so this is true only if the start actually left it
        // running.
        return m_container.isRunning();
    }

    public static synchronized SynchronizerRuntime getInstance() {
        try {
            if (INSTANCE == null) {
                INSTANCE = new SynchronizerRuntime(SynchronizerContainer.getInstance());
            }
        } catch (Exception e) {
            LOG.error(Logger.EVENT_FAILURE, e.getMessage(), e);
        }
        return INSTANCE;
    }

    /**
     * Constructor
     *
     * @param a_container
     *            is container
     */
    SynchronizerRuntime(SynchronizerContainer a_container) {
        m_container = a_container;
    }

    private static Properties getSynchronizerProperties(WebuiProperties a_config) {
        SynchronizerConfig lnConfig = a_config.getSynchronizerConfig();

        Environment config = a_config.getNamedEnvironment(lnConfig.getEnvironmentName());
        Properties context = new Properties();
        if (config != null) {
            // Properties rejects null values, so each of these getters must return non-null or
            // this method throws before any start attempt.
            context.setProperty("JCA_BSE", config.getBse());
            context.setProperty("JCA_BSHELL", config.getBshell());
            context.setProperty("JCA_HOSTNAME", config.getHost());
            context.setProperty("JCA_PORT", Integer.toString(config.getPort()));
            context.setProperty("JCA_PROTOCOL", config.getActivation());
            context.setProperty("JCA_COMMAND", config.getCommand());

            context.setProperty("JCA_USERNAME", lnConfig.getUser());
            context.setProperty("JCA_PASSWORD", lnConfig.getPassword());
        }

        return context;
    }
}
