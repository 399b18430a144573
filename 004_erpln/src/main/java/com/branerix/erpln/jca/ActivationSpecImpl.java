/*
 * Holds the settings of an inbound message activation: the resource adapter set by the container
 * and a port number, both plain mutable fields. The same object is also a CCI ConnectionSpec, a
 * ConnectionRequestInfo and a ConnectionConfig, so it can be handed to code that expects a
 * connection request or a protocol configuration. None of the ConnectionConfig getters reads a
 * field: every String-valued one returns null, getCompany returns 0, isBaanIV returns false and
 * getConnectionMethod returns 4.
 */
package com.branerix.erpln.jca;

import com.branerix.erpln.protocol.ConnectionConfig;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.InvalidPropertyException;
import javax.resource.spi.ResourceAdapter;

/**
 * Implementation of ActivationSpec
 */
public class ActivationSpecImpl implements ActivationSpec, ConnectionSpec,
		ConnectionRequestInfo, ConnectionConfig {

	/**
	 * Null until setResourceAdapter is called; the setter stores whatever it receives, null
	 * included.
	 */
	private ResourceAdapter mResourceAdapter;
    /**
     * Defaults to 0 and is stored without any range check.
     */
    private int mPort;

	@Override()
	public ResourceAdapter getResourceAdapter() {
		return mResourceAdapter;
	}

	@Override()
	public void setResourceAdapter(ResourceAdapter iResourceAdapter)
			throws ResourceException {
		this.mResourceAdapter = iResourceAdapter;
	}

	@Override()
	public void validate() throws InvalidPropertyException {

	}

    public int getPort() {
        return mPort;
    }
    
    public void setPort(int portNumber) {
        this.mPort = portNumber;
    }

    @Override
    public String getBSE() {
        return null;
    }

    @Override
    public String getBackend() {
        return null;
    }

    @Override
    public String getBshellName() {
        return null;
    }

    @Override
    public String getClientLocationHost() {
        return null;
    }

    @Override
    public String getClientLocationIP() {
        return null;
    }

    @Override
    public String getClientLanguage() {
        return null;
    }

    @Override
    public String getClientLocale() {
        return null;
    }

    @Override
    public String getCommand() {
        return null;
    }

    @Override
    public int getCompany() {
        return 0;
    }

    @Override
    public int getConnectionMethod() {
        // A constant that no field or setter changes; besides the adapter, the port is the only
        // value this class lets a caller set.
        return 4;
    }

    @Override
    public String getDaemonOptions() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getUser() {
        return null;
    }

    @Override
    public String getTenant() {
        return null;
    }

    public boolean isBaanIV() {
        return false;
    }

    @Override
    public String getConnectionMethodString() {
        return null;
    }

    @Override
    public String getApplication() {
        return null;
    }

    @Override
    public OAuth2Callback getOAuth2Callback() {
        return null;
    }
}
