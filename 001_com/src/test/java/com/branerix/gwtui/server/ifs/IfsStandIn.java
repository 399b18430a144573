package com.branerix.gwtui.server.ifs;

import com.branerix.ifs.stub.IfsServer;

import java.util.Properties;

/** Starts the IFS stand-in (stubs/ifs) on a free loopback port for a test. */
final class IfsStandIn {

    private IfsStandIn() {
    }

    /**
     * Port 0 takes a free port. The tests read the user's fields back in this order: identity2,
     * common name, e-mail, then the password used to log on and the tenant.
     */
    static IfsServer start(boolean a_cloud) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("port", "0");
        settings.setProperty("cloud", String.valueOf(a_cloud));
        settings.setProperty("user.1", "jsmith|jsmith@example.com|John Smith|john.smith@example.com|secret|TENANT_A|Administrator,User");
        return IfsServer.start(settings);
    }

    /** The settings the clients read (HasAttrServiceConfig, as AttributeServiceSettings gives them). */
    static HasAttrServiceConfig config(String a_attributeEndpoint, String a_provisioningEndpoint) {
        return new HasAttrServiceConfig() {
            public String getEndpoint() { return a_attributeEndpoint; }
            public String getEditableEndpoint() { return a_provisioningEndpoint; }
            public String getClientKeystore() { return ""; }
            public String getPassword() { return "secret"; }
            public String getUser() { return "jsmith"; }
        };
    }
}
