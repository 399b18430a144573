/*
 * Presents a WebSphere web server to the WebServer abstraction while holding no settings of its
 * own. The port and keystore setters ignore their arguments, both port getters return -1 and both
 * file-path getters return empty strings. HTTPS is reported as unsupported, while the server type
 * is reported as supported.
 */
package com.branerix.gwtui.server.webserver;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.File;

public class WebsphereWebServer extends WebServer {

    /** {@inheritDoc} */
    @Override
    public void setHttpsPort (int portNumber) throws ConfigurationException {

    }

    /** {@inheritDoc} */
    @Override
    public void setKeyStore (String path, String password) throws ConfigurationException {

    }

    /** {@inheritDoc} */
    @Override
    public int getHttpsPort () {
        return -1;
    }

    /** {@inheritDoc} */
    @Override
    public int getHttpPort () {
        return -1;
    }

    /** {@inheritDoc} */
    @Override
    public HttpsKeyStore getKeyStore () {
        // Builds a new keystore description on each call, named after the local host's fully
        // qualified name and pointing at a file in the JVM temp directory. Its load is overridden
        // to report success without reading that file.
        return new HttpsKeyStore (
                   HostUtil.getFullyQualifiedHostName (HostUtil.getLocalHostName()),
                   new File (System.getProperty ("java.io.tmpdir"), "WEBSPHEREFQDN.jks"),
                   "changeit") {

            @Override
            public boolean load () {
                return true;
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public String getConfigFilePath () {
        return "";
    }

    /** {@inheritDoc} */
    @Override
    public String getKeyStoreFilePath () {
        return "";
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSupported () {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isHttpsSupported () {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public WebserverType getType () {
        return WebserverType.WEBSPHERE;
    }
}
