/*
 * Drives one registration run against the IFS configuration web service and prints progress to the
 * report writer. It stores the IdP metadata in the context and clears the SP certificate when the
 * service does not support one. It then creates the application, or looks it up if it is already
 * active. Finally, it records the relying-party id and the user-activity cookie settings.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.util.CookieProperties;

import java.io.PrintWriter;

/**
 * Registers the application through the IFS configuration web service
 * and collects the IdP settings into the {@link IfsContext}.
 */
public class IfsWsConsumer {

    private final String m_ifsWebService;
    private final PrintWriter m_report;

    public IfsWsConsumer(String ifsWebService, PrintWriter report) {
        this.m_ifsWebService = ifsWebService;
        this.m_report = report;
    }

    public void execute(IfsContext ifsContext) throws ConfigurationException, WebserviceException {
        m_report.println("Invoking IFS Configuration web service at " + this.m_ifsWebService + " ...");
        m_report.println("\nDesired application URL: " + ifsContext.getApplicationUrl());
        IfsConfigurationServiceProvider provider = new IfsConfigurationServiceProvider(this.m_ifsWebService);

        ifsContext.setIdpContent(provider.getIDP());

        if (!provider.supportsSPCertificate()) {
            ifsContext.setSpCertificate("");
        }

        boolean workToDo = true;
        boolean existed = false;
        String relyingPartyID = "";
        // Each pass creates the application unless an earlier pass found it already active, then
        // reads its relying-party id. An exception whose message contains "exists and is active"
        // sets existed and retries with only the lookup; any other exception is wrapped in a
        // ConfigurationException.
        while (workToDo) {
            try {
                if (!existed) {
                    provider.createApplication(ifsContext);
                }

                relyingPartyID = provider.getRelyingPartyId(ifsContext.getName());
                workToDo = false;
            } catch (Exception e) {
                // an already registered application is looked up instead of created
                if (e.getMessage().contains("exists and is active")) {
                    existed = true;
                    continue;
                }
                throw new ConfigurationException(e);
            }
        }

        // Only a newly created application gets the activation reminder.
        if (existed) {
            m_report.println("\nFound Relying Party Identifier: " + relyingPartyID);
        } else {
            m_report.println("\nThe application with Relying Party Identifier\n\t"
                    + relyingPartyID + "\nmust be activated using IFS Administration or Xi Platform Manager");
        }
        ifsContext.setRelyingPartyID(relyingPartyID);

        CookieProperties cookieProps = provider.getUserActivityCookie();
        ifsContext.setUserActivityCookie(cookieProps);
    }

    /**
     * Builds a fresh service provider for each call; nothing is kept between calls.
     */
    public boolean isApplicationPresent(String applicationName) throws WebserviceException {
        IfsConfigurationServiceProvider provider = new IfsConfigurationServiceProvider(this.m_ifsWebService);
        return provider.isApplicationPresent(applicationName);
    }

}
