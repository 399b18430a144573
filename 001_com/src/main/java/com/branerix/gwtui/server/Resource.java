package com.branerix.gwtui.server;

/**
 * Something kept in a handle store; destroy releases what it holds.
 */
public interface Resource {
		    
    /**
     * Destroy this resource and tidy up.
     */
    void destroy();


}
