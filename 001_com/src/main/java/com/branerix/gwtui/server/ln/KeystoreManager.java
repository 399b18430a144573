package com.branerix.gwtui.server.ln;

import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.security.TruststoreImpl;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Singleton that holds the keystore base directory, the local keystore name and the default
 * password shared by all keystores.
 */
public class KeystoreManager
{
    /**
     * Returns the singleton instance.
     */
    public static final KeystoreManager getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * Gets the name for local keystore.
     */
    public String getLocalKeyStoreName()
    {
        return m_localKeyStoreName;
    }
    
    /**
     * Returns default hostname and default password keystore
     */
    public KeystoreResource getLocalKeystoreResource()
    {
        return getLocalKeystoreImpl();
    }
    
    /**
     * Returns default hostname and default password keystore
     */
    public KeystoreImpl getLocalKeystoreImpl()
    {
        // In cloud mode the hostname stays empty; only non-cloud mode resolves the fully qualified
        // local host name.
        String localHostname = "";
        if (!m_cloudEnabled)
        {
            localHostname = HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName());                    
        }
        return new KeystoreImpl(
                localHostname, 
                new File(m_basedir, getLocalKeyStoreName()), 
                getDefaultPassword());
    }
        
    /**
     * Refreshes the trust of the local truststore if its file exists and loads.
     */
    public void refreshTrust()
    {
        // The file name comes from the local host name, e.g. host "web01" gives "web01_ssl.jks"
        // under the base directory. It must match the name used in getTruststoreImpl.
        File file = new File(m_basedir, HostUtil.getLocalHostName() + "_ssl.jks");
        TruststoreImpl trustStore = new TruststoreImpl(file, getDefaultPassword());        
        // A missing file is left alone here, and nothing is refreshed unless the load succeeds.
        if (file.exists() && trustStore.load())
        {            
            trustStore.refreshTrust();
        }
    }
    
    /**
     * Return the 'local' truststore implementation.  Builds a default
     * trust store if it doesn't exist. 
     */
    public TruststoreImpl getTruststoreImpl()
    {
        File file = new File(m_basedir, HostUtil.getLocalHostName() + "_ssl.jks");
        TruststoreImpl trust = new TruststoreImpl(file, getDefaultPassword()); 
        // A new store is built only when the file is missing. An existing file is returned without
        // being loaded.
        if (!file.exists())
        {
            trust.build();
        }
        
        return trust;
    }
    
    /**
     * Returns remote keystore identified by the given environment and accessor.
     */
    Keystore getRemoteKeystoreImpl(Environment environment, KeystoreAccessor connection)
    {
        return new RemoteKeystore(environment, connection, this);
    }
    
    /**
     * The default password for all keystores.
     */
    public String getDefaultPassword()
    {
        return m_defaultPassword;
    }
    
    /**
     * New instances will have their keystores placed in a sub-directory below
     * this parent.
     */
    public void setBaseDir(File parent)
    {
        // Each call replaces the directory with parent/keystores, e.g. "/tmp" gives
        // "/tmp/keystores". If the directory cannot be created, the failure is only logged and the
        // path is still kept.
        m_basedir = new File(parent, KEY_STORE_SUBPATH);
        try
        {
            FileUtils.forceMkdir(m_basedir);
        }
        catch(IOException e)
        {
            LOG.error(Logger.EVENT_FAILURE,"Failure to create directory " + m_basedir.getAbsolutePath());
        }
    }
    
    /**
     * Setter for cloud deployment.
     */
    public void setCloudEnabled(boolean cloudEnabled)
    {
        m_cloudEnabled = cloudEnabled;
        if (cloudEnabled)
        {
            // Cloud mode uses one fixed name. Otherwise the name is per host, e.g. "web01.jks".
            m_localKeyStoreName = "ln-ui.jks";
        }
        else
        {
            m_localKeyStoreName = HostUtil.getLocalHostName() + ".jks";
        }
    }
    
    /**
     * Constructor.
     */
    private KeystoreManager()
    {        
        // The password is read first because the field is final. Until setBaseDir is called again,
        // keystores live under java.io.tmpdir.
        m_defaultPassword = readDefaultPassword();
        setBaseDir(new File(System.getProperty("java.io.tmpdir")));
        setCloudEnabled(false);
    }
    
    /**
     * Reads a default password from a properties file.
     */
    private String readDefaultPassword()
    {
        Properties properties = new Properties();
        String password = "";
        InputStream stream = null;
        try
        {
            stream = KeystoreManager.class.getResourceAsStream("keystore.properties");
            properties.load(stream);
            // If the key is absent, getProperty returns null, so the password can be null. A read
            // failure leaves it empty.
            password = properties.getProperty(PROPERTY_PASSWORD);
        }
        catch(IOException e)
        {
            LOG.error(Logger.EVENT_FAILURE,"Cannot read keystore properties file",e);
        }
        finally
        {
            IOUtils.closeQuietly(stream);            
        }
        
        return password;
    }
    
    /**
     * Gets base directory for keystore operation.
     */
    public File getBasedir()
    {
        return m_basedir;
    }
        
    /**
     * Base directory for keystore operation.
     */
    private File m_basedir;
    
    /**
     * Local key store name.
     */
    private String m_localKeyStoreName;
    
    /**
     * Default password read from keystore.properties.
     */
    private final String m_defaultPassword;
    private boolean m_cloudEnabled = false;
    
    public static final String KEY_STORE_SUBPATH = "keystores";
    private static final Logger LOG = ESAPI.getLogger(KeystoreManager.class);
    private static final String PROPERTY_PASSWORD = "password";
    
    /**
     * Publish the singleton instance.
     */
    private static final KeystoreManager INSTANCE = new KeystoreManager();  
}
