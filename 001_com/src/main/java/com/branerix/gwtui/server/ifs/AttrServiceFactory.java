package com.branerix.gwtui.server.ifs;

/**
 * Factory for getting webservice clients.
 */
public class AttrServiceFactory {
    private final boolean m_forCloud;

    /**
     * Factory method.
     * @param a_forCloud {@code true} to get the clients for Cloud
     * @return The factory instance
     */
    public static AttrServiceFactory getInstance(boolean a_forCloud) {
        // A new factory on every call; nothing is cached.
        return new AttrServiceFactory(a_forCloud);
    }

    /**
     * Private constructor.
     * @param a_forCloud {@code true} to get the clients for Cloud
     */
    private AttrServiceFactory(boolean a_forCloud) {
        m_forCloud = a_forCloud;
    }

    /**
     * Get the attribute lookup client.
     * @param a_configuration The configuration to use with the client
     * @return The client
     */
    public AttrSvcClient getClient(HasAttrServiceConfig a_configuration) {
        // A new client on every call. Building the Cloud client may install a JVM-wide two-way SSL
        // context.
        return m_forCloud ? new AttrServiceCloud(a_configuration) : new AttrServiceOnPrem(a_configuration);
    }
    
    /**
     * Get the provisioning client.
     * @param a_configuration The configuration to use with the client
     * @return The client
     */
    public ProvSvcClient getProvisioningClient(HasAttrServiceConfig a_configuration) {
        return m_forCloud ? new ProvisioningServiceCloud(a_configuration) : new ProvisioningServiceOnPrem(a_configuration);
    }
}
