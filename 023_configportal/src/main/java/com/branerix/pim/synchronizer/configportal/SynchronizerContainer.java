package com.branerix.pim.synchronizer.configportal;

import com.branerix.pim.synchronizer.config.Configuration;
import com.branerix.pim.synchronizer.config.IConfigurationRetriever;
import com.branerix.pim.synchronizer.loader.ISynchronizationConsole;
import com.branerix.pim.synchronizer.loader.ISynchronizationLoader;
import com.branerix.pim.synchronizer.loader.SynchronizationLoader;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Synchronizer class to hold one up-and-running instance of the synchronizer.
 *
 * It obtains the configuration and uses the synchronizer loader to create the synchronizer pipeline.
 *
 */
public class SynchronizerContainer implements ISynchronizerContainer {

    private static final Logger LOGGER = ESAPI.getLogger(SynchronizerContainer.class);

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static SynchronizerContainer container;

    private SynchronizerStatus status = SynchronizerStatus.INITIALIZED;
    private ISynchronizationConsole synchronizer;
    private IConfigurationRetriever configurationRetriever;
    private ISynchronizationLoader syncLoader = new SynchronizationLoader();

    /**
     * Package-private, so callers outside this package must go through getInstance.
     */
    SynchronizerContainer() throws Exception {
    }

    /**
     * Builds a singleton instance, if not built before
     *
     * @return the one-and-only instance held in this container
     * @throws Exception when the container cannot be created
     */
    public static SynchronizerContainer getInstance() throws Exception {
        // A failed construction leaves container null, so the next call tries again.
        if (container == null) {
            try {
                container = new SynchronizerContainer();
            } catch (final Exception e) {
                LOGGER.error(Logger.EVENT_FAILURE, "Unable to create synchronizer container", e);
                throw e;
            }
        }

        return container;
    }

    /**
     * Sets this container's status.
     *
     * @param status The new status
     */
    private void setStatus(final SynchronizerStatus status) {
        this.status = status;
        LOGGER.info(Logger.EVENT_SUCCESS, "Container status set to " + status.toString());
    }

    @Override
    public SynchronizerStatus getStatus() {
        return status;
    }

    @Override
    public boolean isRunning() {
        return status == SynchronizerStatus.STARTED;
    }

    @Override
    public void start() {
        start(new StringBuilder());
    }

    @Override
    public void start(final StringBuilder diagnostics) {

        // Does nothing while STARTED. From any other status, including START_FAILING, it attempts
        // a fresh start.
        if (!this.isRunning()) {

            try {

                showFromManifest();

                // The retriever must be set beforehand. If it is null, the resulting
                // NullPointerException is caught below and the status becomes START_FAILING.
                final Configuration config = configurationRetriever.getConfiguration();
                synchronizer = syncLoader.loadAndStart(config);
                setStatus(SynchronizerStatus.STARTED);

            } catch (final Exception | LinkageError e) {
                // Records the simple class name and message, for example "IOException; null" when
                // the exception has no message.
                diagnostics.append(e.getClass().getSimpleName()).append("; ").append(e.getMessage());
                setStatus(SynchronizerStatus.START_FAILING);
                LOGGER.error(Logger.EVENT_FAILURE, "Startup synchronizer failed", e);
            }
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            synchronizer.stop();
            // The status reflects whether the synchronizer reports itself terminated once stop
            // returns.
            setStatus(synchronizer.isIsTerminated() ? SynchronizerStatus.STOPPED : SynchronizerStatus.SHUTDOWN_FAILED);
        }
    }

    /**
     * Sets a ISynchronizationLoader instance to this container.
     * Usually you call this on a new instance of SynchronizerContainer before starting it.
     *
     * @param syncLoader Synchronizer loader
     */
    public void setSynchronizationLoader(final ISynchronizationLoader syncLoader) {
        this.syncLoader = syncLoader;
    }

    /**
     * Sets an IConfigurationRetriever instance to this container.
     * Usually you call this on a new instance of SynchronizerContainer before starting it.
     *
     * @param configRetriever Configuration retriever
     */
    public void setConfigurationRetriever(final IConfigurationRetriever configRetriever) {
        this.configurationRetriever = configRetriever;
    }

    /**
     * Logs every main manifest attribute of the jar holding this class. Any failure is only
     * logged, so startup continues.
     */
    private void showFromManifest() {
        JarFile jar = null;
        try {
            // When running from a class directory rather than a jar, opening it fails with an
            // IOException that is caught below.
            jar = new JarFile(getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
            try {
                // A jar without a manifest yields null here, and the NullPointerException is
                // caught below.
                final Attributes attribs = jar.getManifest().getMainAttributes();
                final Attributes.Name[] allNames = attribs.keySet().toArray(new Attributes.Name[0]);
                for (final Attributes.Name name : allNames) {
                    LOGGER.info(Logger.EVENT_UNSPECIFIED, "Manifest attribute: " + name + "=" + attribs.getValue(name));
                }
            } finally {
                jar.close();
            }
        }
        catch (NullPointerException | IOException | URISyntaxException e) {
            LOGGER.info(Logger.EVENT_FAILURE, "Cannot print manifest info:", e);
        }
    }
}
