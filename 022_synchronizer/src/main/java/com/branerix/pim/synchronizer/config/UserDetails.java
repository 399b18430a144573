package com.branerix.pim.synchronizer.config;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Details of a user within one module.
 */
public class UserDetails {

    /**
     * Name of the user in the module
     */
    private final String username;

    /**
     * @param username name of the user in the module
     */
    public UserDetails(final String username) {
        this.username = username;
    }

    /**
     * Returns the name of the user in the module
     *
     * @return name of the user in the module
     */
    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("username", username).toString();
    }
}
