package com.branerix.pim.synchronizer.config;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A kind of system which can be synchronized, e.g. ERP_LN or MS_EXCHANGE.
 */
public class Module {

    /**
     * Name of the module
     */
    private final String name;

    /**
     * @param name name of the module
     */
    public Module(final String name) {
        this.name = name;
    }

    /**
     * Returns the name of the module
     *
     * @return name of the module
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("name", name).toString();
    }
}
