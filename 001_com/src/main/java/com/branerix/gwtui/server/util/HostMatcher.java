package com.branerix.gwtui.server.util;

/**
 * Matches host names.
 */
public interface HostMatcher {

    /**
     * Has match for host name.
     * 
     * @param a_name the name of the host
     * @return TRUE if there is a match
     */
    public boolean hasMatch(String a_name);

}
