/*
 * Turns the JCA_* entries of a Properties object into a new ConnectionSpecImpl for the ERP LN
 * connector. JCA_PROTOCOL decides how the backend address is built. The two HTTP activations
 * append a fixed path to JCA_SERVICE and name the application after the tenant, while any other
 * value uses JCA_HOSTNAME unchanged. Command, BSE, bshell, port and user are set only when their
 * property is non-empty; otherwise the spec keeps its own values.
 */
package com.branerix.pim.synchronizer.erpln.config;

import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.pim.synchronizer.erpln.IConnectionSpecFactory;

import java.util.Properties;

/**
 * Builds a connection specification using the values in a property file.
 */
public class PropertyConnectionSpecFactory
        implements IConnectionSpecFactory {

    /** The activation key for OAuth2 type authentication. */
    private static final String ACTIVATION_OAUTH2 = "http_oauth2";

    /** The activation key for basic authentication. */
    private static final String ACTIVATION_BASIC = "http_basic";

    /**
     * Returns a new connection specification from the provided property values.
     *
     * @param properties
     *            properties supplied.
     *
     * @return new connection spec.
     */
    @Override
    public ConnectionSpecImpl createConnectionSpec(Properties properties) {
        ConnectionSpecImpl connectionSpec = new ConnectionSpecImpl();
        // A missing optional key yields an empty string, which later causes the matching setter to
        // be skipped.
        String user = properties.getProperty("JCA_USERNAME", "");
        String port = properties.getProperty("JCA_PORT", "");
        String bse = properties.getProperty("JCA_BSE", "");
        String bshellName = properties.getProperty("JCA_BSHELL", "");
        String command = properties.getProperty("JCA_COMMAND", "");
        String tenant = properties.getProperty("JCA_TENANT", "");

        // Without JCA_PROTOCOL the value is "rexec", which falls through to the hostname branch.
        String jcaActivation = properties.getProperty("JCA_PROTOCOL", "rexec");
        String jcaService;
        if (jcaActivation.equals(ACTIVATION_OAUTH2)) {
            connectionSpec.setApplication("Synchronizer/" + tenant);
            jcaService = properties.getProperty("JCA_SERVICE");
            if (!jcaService.endsWith("/")) {
                jcaService += "/";
            }
            jcaService += tenant + "/LN/webservice";
        } else if (jcaActivation.equals(ACTIVATION_BASIC)) {
            connectionSpec.setApplication("Synchronizer/" + tenant);
            jcaService = properties.getProperty("JCA_SERVICE");
            if (!jcaService.endsWith("/")) {
                jcaService += "/";
            }
            jcaService += "servlet/webservice";
        } else {
            jcaService = properties.getProperty("JCA_HOSTNAME");
        }
        connectionSpec.setBackend(jcaService);
        connectionSpec.setActivationType(jcaActivation);

        // JCA_COMPANY defaults to "0"; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        connectionSpec.setCompany(Integer.valueOf(properties.getProperty("JCA_COMPANY", "0")));

        if (!command.isEmpty()) {
            connectionSpec.setCommand(command);
        }
        if (!bse.isEmpty()) {
            connectionSpec.setBSE(bse);
        }
        if (!bshellName.isEmpty()) {
            connectionSpec.setBshellName(bshellName);
        }
        if (!port.isEmpty()) {
            // The port is parsed only when given, so a non-numeric JCA_PORT throws
            // NumberFormatException.
            connectionSpec.setPort(Integer.valueOf(port));
        }
        if (!user.isEmpty()) {
            // The password is read only when a user name is present.
            connectionSpec.setUser(user);
            connectionSpec.setPassword(properties.getProperty("JCA_PASSWORD"));
        }

        return connectionSpec;
    }
}
