package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.shared.LookupUser;

import java.util.List;

/**
 * Performs Attribute Service lookups.
 */
public interface AttrSvcClient {
    /**
     * Do the lookup.
     * <p>The lookup will generate an {@link WebserviceException} exception if attribute service throws an exception.
     * In this case use {@link #getLastError() } to get the exception thrown by attribute service.</p>
     * @param a_users The list of users to lookup
     * @throws WebserviceException on lookup error
     */
    void doLookup(List<LookupUser> a_users) throws WebserviceException;

    /**
     * Get the last error produced by attribute service.
     * @return The result
     */
    String getLastError();
}
