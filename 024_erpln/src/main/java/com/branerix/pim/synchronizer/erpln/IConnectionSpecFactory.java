package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.jca.ConnectionSpecImpl;

import java.util.Properties;

import javax.resource.ResourceException;

/**
 * Builds the JCA connection specification of an LN connection from the module properties.
 */
public interface IConnectionSpecFactory {

    /**
     * @param properties the JCA_* properties of the module
     * @return the connection specification
     * @throws ResourceException when no specification can be built
     */
    ConnectionSpecImpl createConnectionSpec(Properties properties) throws ResourceException;
}
