/*
 * Runs the IFS application registration on a background thread and collects a text report of its
 * progress. The constructor prepares the signing keystore, the web service consumer and the
 * configuration builder; the consumer and builder write into the same report as this class.
 * start() launches run(), which refuses to proceed if the application name is already registered
 * and otherwise builds a context, sends it to the web service, writes the local configuration and
 * saves the cookie settings. Callers poll isBusy() and, once it is false, read getReport(),
 * isSuccessful() and getLabel().
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.LoginSettings;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.ifs.IfsConfigurationBuilder;
import com.branerix.gwtui.server.ifs.IfsContext;
import com.branerix.gwtui.server.ifs.IfsWsConsumer;
import com.branerix.gwtui.server.ifs.SamlXmlSigningKeystore;
import com.branerix.gwtui.server.ifs.WebserviceException;
import com.branerix.gwtui.server.util.CookieProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.CertificateEncodingException;

import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class IfsConfigureAction implements FormAction, Runnable
{
    private final static Logger LOG = ESAPI.getLogger(IfsConfigureAction.class);
    
    /**
     * Created in the constructor but started only by start(); a Thread can be started once, so
     * start() must not be called twice on the same action.
     */
    private final Thread m_thread;
    /**
     * Backing buffer for m_report; getReport() reads it directly, so partial output is visible
     * while run() is still working.
     */
    private final StringWriter m_stringWriter = new StringWriter();
    private final PrintWriter m_report = new PrintWriter(m_stringWriter);
    private final IfsConfigurationBuilder m_configBuilder;
    private final IfsWsConsumer m_wsConsumer;
    private final LoginSettings m_loginSettings;
    private final SamlXmlSigningKeystore m_keystore;
    private final ConfigManager m_configManager;

    /**
     * Becomes true only at the end of a fully completed run, so an early return, a duplicate
     * application or an exception all leave it false.
     */
    private boolean m_success = false;

    public IfsConfigureAction(ConfigManager configManager, LoginSettings currentSettings) throws ConfigurationException
    {
        m_thread = new Thread(this);
        m_configManager = configManager;
        m_loginSettings = currentSettings;

        m_keystore = new SamlXmlSigningKeystore(configManager.getIfsConfigDir());
        // Both the consumer and the builder get m_report, so their messages appear in the same
        // report as this class's own lines.
        m_wsConsumer = new IfsWsConsumer(currentSettings.getIfsWebService(), m_report);
        m_configBuilder = IfsConfigurationBuilder.getInstanceForOnPrem(configManager.getIfsConfigDir(), m_report);
    }

    private IfsContext buildIfsContext() throws ConfigurationException, CertificateEncodingException
    {
        // Fills the context from the current login settings, turning the HTTPS port number into a
        // string (for example 8443 becomes "8443").
        IfsContext ifsContext = new IfsContext();

        String httpsPort = String.valueOf(m_loginSettings.getHttpsPort());
        ifsContext.setHttpsPort(httpsPort);
        ifsContext.setApplicationUrl(m_loginSettings.getApplicationUrl());
        ifsContext.setName(m_loginSettings.getIfsApplicationName());
        ifsContext.setDescription(m_loginSettings.getIfsApplicationDescription());

        // The new-certificate message is logged only when createKeyPair returns true.
        if (ifsContext.createKeyPair(m_keystore, true))
        {
            LOG.info(Logger.EVENT_SUCCESS, "New IFS Certificate created.");
        }

        return ifsContext;
    }

    @Override
    public void start()
    {
        m_thread.start();
    }

    @Override
    public boolean isBusy()
    {
        return m_thread.isAlive();
    }

    @Override
    public void run()
    {
        try
        {
            String applicationName = m_loginSettings.getIfsApplicationName();

            // An existing registration is not overwritten: the report tells the user to remove it
            // first, and m_success stays false so the label reports an error.
            if (m_wsConsumer.isApplicationPresent(applicationName))
            {
                m_report.println("IFS configuration already present for application with name:\n\t" + applicationName);
                m_report.println("\nYou must first remove this application using IFS Administration or Xi Platform Manager");

                LOG.info(Logger.EVENT_UNSPECIFIED, "IFS configuration already present for application, Name="
                        + applicationName);
            }
            else
            {
                // The order matters: the context with its key pair must exist before the web
                // service call, and the user activity cookie is read from it only after both the
                // service and the builder have used it.
                IfsContext ifsContext = buildIfsContext();
                m_wsConsumer.execute(ifsContext);
                m_configBuilder.build(ifsContext);
                saveIfsCookieProperties(ifsContext.getUserActivityCookie());

                m_success = true;

                m_report.println("\nIMPORTANT! The web server must be restarted to activate the changed configuration");

                LOG.info(Logger.EVENT_SUCCESS, "IFS configuration created/updated");
            }
        }
        catch (WebserviceException | ConfigurationException | CertificateEncodingException e)
        {
            // The stack trace goes into the report as well as the log, so the administrator sees
            // the failure in the returned text.
            LOG.error(Logger.EVENT_FAILURE, "Failure to create/update IFS configuration", e);
            e.printStackTrace(m_report);
        }
        finally
        {
            // Closing the PrintWriter also closes the StringWriter, which has no effect on a
            // StringWriter, so getReport() still returns the text after run() ends.
            IOUtils.closeQuietly(m_report);
        }
    }

    /**
     * A null cookie leaves the stored settings untouched; otherwise the name and domain are
     * written under the properties lock.
     */
    private void saveIfsCookieProperties(CookieProperties cookieProps)
    {
        if (cookieProps != null)
        {
            WebuiProperties configuration = m_configManager.getAndLockProperties();

            try
            {
                configuration.getLoginSettings().setIfsCookieName(cookieProps.getName());
                configuration.getLoginSettings().setIfsCookieDomain(cookieProps.getDomain());
            }
            finally
            {
                // Runs in finally so the lock is released even if a setter throws.
                m_configManager.releasePropertiesLock(configuration, true);
            }
        }
    }

    @Override
    public String getReport()
    {
        return m_stringWriter.toString();
    }

    @Override
    public boolean isSuccessful()
    {
        return m_success;
    }

    @Override
    public String getLabel()
    {
        // Picks the message key from the outcome, so it is meaningful only after isBusy() has
        // returned false.
        return isSuccessful() ? "mess.ifs.ws.ok" : "mess.ifs.ws.error";
    }

}
