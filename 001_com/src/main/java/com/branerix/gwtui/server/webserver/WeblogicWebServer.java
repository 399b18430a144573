/*
 * Represents WebLogic as a supported server type that reports no port or HTTPS details. Both ports
 * report -1, HTTPS support is false, the two setters do nothing and both path getters return empty
 * strings. getKeyStore returns an HttpsKeyStore for a file in the JVM temp directory, and its load
 * reports success without reading that file.
 */
package com.branerix.gwtui.server.webserver;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.File;

/**
 * Implementation of interface webserver for Weblogic.
 *
 */
public class WeblogicWebServer extends WebServer {

    @Override
    public int getHttpsPort() {
        // -1 is returned for every call; no HTTPS port is looked up.
        return -1;
    }

    @Override
    public WebserverType getType() {
        return WebserverType.WEBLOGIC;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setHttpsPort(int port) throws ConfigurationException {
    }

    @Override
    public int getHttpPort() {
        return -1;
    }

    @Override
    public HttpsKeyStore getKeyStore() {
        // load is overridden to return true, so callers treat this key store as loaded even though
        // the file is never read.
        return new HttpsKeyStore(HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()),
                new File(System.getProperty("java.io.tmpdir"), "WEBLOGICFQDN.jks"), "changeit") {
            @Override
            public boolean load() {
                // Do Nothing
                return true;
            }
        };
    }

    @Override
    public void setKeyStore(String a_keyStorePath, String a_keystorePass) throws ConfigurationException {
    }

    @Override
    public String getConfigFilePath() {
        return "";
    }

    @Override
    public String getKeyStoreFilePath() {
        return "";
    }

    @Override
    public boolean isHttpsSupported() {
        return false;
    }
}
