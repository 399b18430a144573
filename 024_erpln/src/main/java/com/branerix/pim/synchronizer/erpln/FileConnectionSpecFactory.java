package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.jca.ConnectionSpecImpl;

import java.util.Properties;

/**
 * Builds a connection specification naming a connection point of the
 * connectionpoints.xml file; the connection point carries the connection values.
 */
public class FileConnectionSpecFactory implements IConnectionSpecFactory {

    @Override
    public ConnectionSpecImpl createConnectionSpec(Properties properties) {
        return new ConnectionSpecImpl(properties.getProperty(ErpLnPropertyNames.JCA_CONNECTIONPOINT));
    }
}
