// Stands in for IBM WebSphere's com.ibm.websphere.management.AdminClientFactory (no registry serves it): connects to
// an in-memory application server, one per host and port, kept for the life of the JVM.
package com.ibm.websphere.management;

import com.ibm.websphere.management.application.InMemoryAppManagement;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AdminClientFactory
{
    private static final Map<String, InMemoryAppManagement> SERVERS = new HashMap<String, InMemoryAppManagement>();

    /** Reads the properties "host" and "port"; the other connection properties are accepted as given. */
    public static synchronized AdminClient createAdminClient(Properties config) throws ConnectorException
    {
        String host = config.getProperty("host");
        String port = config.getProperty("port");
        if (host == null || host.isEmpty() || port == null || !port.matches("\\d+"))
        {
            throw new ConnectorException("Invalid host or port: " + host + ":" + port);
        }
        InMemoryAppManagement server = SERVERS.get(host + ":" + port);
        if (server == null)
        {
            server = new InMemoryAppManagement();
            SERVERS.put(host + ":" + port, server);
        }
        return new AdminClient(server);
    }

    private AdminClientFactory()
    {
    }
}
