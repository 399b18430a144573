package com.branerix.gwtui.server.ifs;

/**
 * Client interface for the IFS provisioning service.
 */
public interface ProvSvcClient {

    /**
     * Both calls report service failures through WebserviceException.
     */
    void addMasterData(String applicationName, String companyName, String logicalService, String value)
            throws WebserviceException;

    /**
     * Return the versionId of the IFS provisioning web service
     */
    String getVersion(String userName)     
            throws WebserviceException;

}
