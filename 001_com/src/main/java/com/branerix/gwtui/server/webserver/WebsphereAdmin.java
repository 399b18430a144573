/*
 * Connects to a WebSphere server's administrative interface over SOAP and exposes the resulting
 * admin client and application-management proxy. connect reads host, port, login and password from
 * the ConfigManager's generic deployment settings and adds the truststore path and password from
 * KeystoreManager. It builds both the AdminClient and the AppManagement proxy from one Properties
 * set. getApplications, getSOAPconnection, getAdminClient and getMBean read the two fields that
 * connect fills, so connect must succeed first: before that the getters return null and the other
 * two methods hit a null reference. Each getInstance call builds a new, unconnected object.
 */
package com.branerix.gwtui.server.webserver;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.GenericDeploymentSettings;
import com.branerix.gwtui.server.deployer.DeployerException;
import com.branerix.gwtui.server.ln.KeystoreManager;
import com.branerix.gwtui.server.security.TruststoreImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class WebsphereAdmin {

    private static final String ERROR_LISTING_APPLICATIONS = "Error listing applications";
    private static final String ERROR_CREATING_SOAP_CONNECTION = "Error creating SOAP connection";
    /** Logger */
    private static final Logger LOG = ESAPI.getLogger(WebsphereAdmin.class);
    /**
     * Host name with the scheme cut off, filled together with the port, login and password fields
     * by getSetupInformation on each connect.
     */
    private String m_hostAdress;
    private String m_port;
    private String m_loginName;
    private String m_password;
    private AdminClient m_adminClient;
    private ConfigManager m_config;
    private AppManagement m_appManagement;

    public static WebsphereAdmin getInstance (ConfigManager a_config) {
        return new WebsphereAdmin (a_config);
    }

    private WebsphereAdmin (ConfigManager a_config) {
        m_config = a_config;
    }

    /**
     * Runs again on every connect, so a change in the configuration takes effect at the next
     * connection.
     */
    private void getSetupInformation () {
        GenericDeploymentSettings gsSettings = m_config.getProperties().getGenericDeploymentSettings();
        String tempHost = gsSettings.getHostAddress();
        // get rid of the scheme part, e.g. http://
        m_hostAdress = tempHost.substring (tempHost.indexOf ('/') + 2, tempHost.length());
        m_port = gsSettings.getPort();
        m_loginName = gsSettings.getLoginName();
        m_password = gsSettings.getManagerPassword();
    }

    public void connect () throws DeployerException {
        getSetupInformation();
        Properties config = new Properties();
        config.put ("host", m_hostAdress);
        config.put ("port", m_port);
        config.put ("type", "SOAP");
        config.put ("securityEnabled", Boolean.TRUE);
        config.put ("username", m_loginName);

        TruststoreImpl trust = KeystoreManager.getInstance().getTruststoreImpl();
        // The same truststore file is given as both trust store and key store, and each is opened
        // with the truststore's password.
        config.put ("javax.net.ssl.trustStore", trust.getPath());
        config.put ("javax.net.ssl.keyStore", trust.getPath());
        // The properties are logged before the login password and both store passwords are added
        // below, so the debug output shows host, port, user and store paths but no password.
        if ( LOG.isDebugEnabled()) {
            for (Map.Entry<Object, Object> pair : config.entrySet()) {
                LOG.debug (Logger.EVENT_UNSPECIFIED, "Properties[" + pair.getKey() + "] = " + pair.getValue());
            }
        }
        config.put ("password", m_password);
        config.put ("javax.net.ssl.trustStorePassword", trust.getPassword());
        config.put ("javax.net.ssl.keyStorePassword", trust.getPassword());

        // If the proxy step throws, m_adminClient already holds the new client while
        // m_appManagement keeps its earlier value. Either failure is logged and rethrown as a
        // DeployerException.
        try {
            m_adminClient = AdminClientFactory.createAdminClient (config);
            m_appManagement = AppManagementProxy.getJMXProxyForClient (m_adminClient);
        } catch (Exception ex) {
            LOG.error (Logger.EVENT_FAILURE, ERROR_CREATING_SOAP_CONNECTION, ex);
            throw new DeployerException (ERROR_CREATING_SOAP_CONNECTION, ex);
        }
    }

    /**
     * Asks the AppManagement proxy for its applications, passing an empty preference table and a
     * null session. Null entries are skipped and every other entry becomes its toString text. A
     * server with no applications yields an empty list, and an AdminException is logged and
     * rethrown as a DeployerException.
     */
    public List<String> getApplications () throws DeployerException {
        List<String> apps = new ArrayList<String>();
        AppManagement appManagement = getSOAPconnection();
        try {
            for (Object application : appManagement.listApplications (new Hashtable<String, String>(), null)) {
                if (application != null) {
                    apps.add (application.toString());
                }
            }
        } catch (AdminException e) {
            LOG.error (Logger.EVENT_FAILURE, ERROR_LISTING_APPLICATIONS, e);
            throw new DeployerException (ERROR_LISTING_APPLICATIONS, e);
        }
        return apps;
    }


    public AppManagement getSOAPconnection () {
        return m_appManagement;
    }

    public AdminClient getAdminClient () {
        return m_adminClient;
    }

    /**
     * For type "Server" the query is "WebSphere:type=Server,*", where the wildcard allows any
     * other keys. The method returns the first name the result set yields, so when several match,
     * the set's iteration order decides which one comes back. No match, a malformed name or a
     * connector failure each end in a logged IllegalArgumentException.
     */
    public ObjectName getMBean (String type) {
        String query = "WebSphere:type=" + type + ",*";
        try {
            Iterator<ObjectName> iterator = m_adminClient.queryNames (new ObjectName (query), null).iterator();
            if (!iterator.hasNext()) {
                LOG.error (Logger.EVENT_FAILURE, "Not found; query=" + query);
                throw new IllegalArgumentException ("Not found; query=" + query);
            }

            ObjectName result = iterator.next();
            LOG.info (Logger.EVENT_SUCCESS, "Query successful: " + result);
            return result;
        } catch (final MalformedObjectNameException | ConnectorException e) {
            LOG.error (Logger.EVENT_FAILURE, "Exception during query=" + query, e);
            throw new IllegalArgumentException (e);
        }
    }
}
