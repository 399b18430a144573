/*
 * Describes the application server hosting the UI: its HTTP and HTTPS ports, its HTTPS keystore,
 * its config and keystore file paths, whether it is supported, and its type. getInstance picks a
 * concrete subclass by checking JVM system properties in a fixed order. If none matches, or
 * construction throws IllegalStateException, it falls back to a shared null server. That null
 * server answers the type and support queries but throws UnsupportedOperationException from its
 * port, keystore and path methods. The static helpers build HttpsKeyStore objects for the local
 * host from the keystore manager's base directory and default password.
 */
package com.branerix.gwtui.server.webserver;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.ln.KeystoreManager;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.File;

/**
 * Base class for all Webserver specific implementations.
 */
public abstract class WebServer {

    /**
     * The enumeration of all the currently supported types of Webservers.
     */
    public enum WebserverType {
        TOMCAT, JBOSS, WEBSPHERE, WEBLOGIC, OTHER
    }

    public abstract int getHttpsPort();

    public abstract int getHttpPort();

    public abstract HttpsKeyStore getKeyStore();

    public abstract String getKeyStoreFilePath();

    public abstract boolean isSupported();

    public abstract boolean isHttpsSupported();

    public abstract WebserverType getType();

    public abstract void setHttpsPort(int port) throws ConfigurationException;

    public abstract void setKeyStore(String path, String password) throws ConfigurationException;

    public abstract String getConfigFilePath();

    /**
     * Creates an instance of the currently running Webserver. Returns the null server if the webserver is unknown or its
     * initialisation has failed.
     *
     * @return an instance of a webserver object
     * @throws ConfigurationException
     *             throws an ConfigurationException is the WebServer of the type of the deployment is not supported
     */
    public static WebServer getInstance() throws ConfigurationException {
        // Starting from the null server means an unmatched environment, or a constructor that
        // throws IllegalStateException, still yields a usable object rather than null.
        WebServer webServer = NULL_SERVER;
        final String catalinaHome = System.getProperty("catalina.home");
        final String agentPath = System.getProperty("com.ibm.system.agent.path");
        final String wlHome = System.getProperty("weblogic.home");
        try {
            // catalina.home is tested first, so when several of these properties are set, Tomcat
            // or JBoss wins over WebSphere, and WebSphere wins over WebLogic.
            if (catalinaHome != null) {
                // The check is a plain case-sensitive substring test on the catalina.home path, so
                // a path such as "/opt/jboss/server" selects JBoss and "/opt/JBoss" does not.
                if (catalinaHome.contains("jboss")) {
                    // catalina.home inside a JBoss installation means JBoss rather than plain Tomcat
                    webServer = new JBossWebServer();

                } else {
                    webServer = new TomcatWebServer();
                }
            } else if (agentPath != null) {

                webServer = new WebsphereWebServer();
            } else if (wlHome != null) {

                webServer = new WeblogicWebServer();
            }
        } catch (IllegalStateException e) {
            // keep the null server when the webserver can't be initialised
        }
        // Only IllegalStateException is absorbed here; a ConfigurationException from a constructor
        // propagates to the caller.
        return webServer;
    }

    public static HttpsKeyStore getDefaultKeyStore() {
        final String localHostname = HostUtil.getLocalHostName();
        // The file name comes from the local host name, so host "build01" gives
        // "build01_https.jks" inside the keystore manager's base directory.
        final File file = new File(KeystoreManager.getInstance().getBasedir(), localHostname + "_https.jks");
        // The key store is named with the fully qualified form of the local host name and opened
        // with the keystore manager's default password.
        return new HttpsKeyStore(HostUtil.getFullyQualifiedHostName(localHostname), file,
                KeystoreManager.getInstance().getDefaultPassword());
    }

    /**
     * Works like getDefaultKeyStore, but uses the caller's file as given instead of deriving a
     * name from the host.
     */
    public static HttpsKeyStore getKeyStore(File file) {
        return new HttpsKeyStore(HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()), file,
                KeystoreManager.getInstance().getDefaultPassword());
    }

    /**
     * @return an instance of <code>HttpsConnectorType</code>
     */
    public HttpsConnectorType getHttpsConnectorType() {
        // Subclasses that do not override this get a connector type whose source label and version
        // label are both empty strings.
        return new HttpsConnectorType() {

            @Override
            public LabelId getSource() {
                return new LabelId() {

                    @Override
                    public String getLabelId() {
                        return "";
                    }
                };

            }

            @Override
            public LabelId getConnectorVersion() {
                return new LabelId() {

                    @Override
                    public String getLabelId() {
                        return "";
                    }
                };
            }
        };
    }

    /**
     * The null server reports OTHER, unsupported and no HTTPS, so callers can test isSupported or
     * isHttpsSupported before calling the methods that throw.
     */
    private static final WebServer NULL_SERVER = new WebServer() {

        @Override
        public int getHttpsPort() {
            throw new UnsupportedOperationException();
        }

        @Override
        public WebServer.WebserverType getType() {
            return WebserverType.OTHER;
        }

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public void setHttpsPort(int port) throws ConfigurationException {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getHttpPort() {
            throw new UnsupportedOperationException();
        }

        @Override
        public HttpsKeyStore getKeyStore() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setKeyStore(String keyStorePath, String keystorePass) throws ConfigurationException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getConfigFilePath() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getKeyStoreFilePath() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isHttpsSupported() {
            return false;
        }
    };
}
