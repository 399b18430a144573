package com.branerix.gwtui.server.install;

/**
 * A Webtop Logical ID mapped to an environment configuration.
 */
class WebtopLogicalId {

    private final String m_logicalId;
    /**
     * This is the environment name as written in the Webtop file. This class does not check that
     * such an environment exists.
     */
    private final String m_environmentName;
    
    /**
     * Constructor
     * @param logicalId the Logical ID
     * @param environmentName the environment name mapped to the Logical ID
     */
    public WebtopLogicalId(String logicalId, String environmentName) {
        m_logicalId = logicalId;
        m_environmentName = environmentName;
    }
    
    /**
     * @return the Logical ID
     */
    public String getName() {
        return m_logicalId;
    }
    
    /**
     * @return the environment name mapped to the Logical ID
     */
    public String getEnvironment() {
        return m_environmentName;
    }
}
