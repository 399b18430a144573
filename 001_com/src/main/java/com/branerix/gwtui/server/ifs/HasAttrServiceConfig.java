package com.branerix.gwtui.server.ifs;

/**
 * Interface to get all needed config parameters
 *
 */
public interface HasAttrServiceConfig {

    /**
     * Get Endpoint
     * 
     * @return Endpoint
     */
    public String getEndpoint();
    
    /**
     * Get editable Endpoint
     * 
     * @return Endpoint
     */
    public String getEditableEndpoint();

    /**
     * Get the name of the client keystore.
     * 
     * @return name of the client keystore
     */
    public String getClientKeystore();
    
    /**
     * Get the password.
     * 
     * @return password
     */
    public String getPassword();
    
    /**
     * Get the user.
     * 
     * @return user
     */
    public String getUser();
}
