/*
 * Loads a keystore through a KeystoreAccessor into a local KeystoreImpl proxy and sends it back on
 * commit. Call load() first: build, commit, setCertificate, getKey and backup all do nothing or
 * return defaults (false, null, "") while the proxy is null. The password comes from the accessor
 * at load time and is kept so that commit() can hand the same password back with the file.
 */
package com.branerix.gwtui.server.ln;

import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.security.CertPrincipal;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * A {@link Keystore} implementation that uses a {@link KeystoreAccessor} to
 * move the {@link KeystoreImpl} back and forth.
 * 
 * 
 */
public class RemoteKeystore implements Keystore
{
    /**
     * Constructor
     */
    public RemoteKeystore(Environment environment, KeystoreAccessor accessor, KeystoreManager keystoreManager)
    {
        // The manager supplies the base directory and the fallback password used by load().
        m_environment = environment;
        m_accessor = accessor;
        m_manager = keystoreManager;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean load() throws IOException
    {
        // The local file is named after the environment's host, for example host "srv1" gives
        // "<basedir>/srv1.p12".
        String hostname = m_environment.getHost();
        File file = new File(m_manager.getBasedir(), hostname + ".p12");
        m_password = m_accessor.getKeystore(file);
        // A null or empty password from the accessor falls back to the manager's default password,
        // so the proxy always gets a non-empty value unless that default is itself empty.
        if (StringUtils.isEmpty(m_password))
        {
            m_password = m_manager.getDefaultPassword();
        }
        
        // A new proxy replaces any earlier one on each load(), so calling load() again discards
        // unsaved changes in the previous proxy.
        m_storeProxy = new KeystoreImpl(hostname, file, m_password);
        return m_storeProxy.load();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void build(CertPrincipal... optionalPrincipal)
    {
        if (null != m_storeProxy)
        {            
            m_storeProxy.build(optionalPrincipal);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() throws IOException
    {
        if (null != m_storeProxy)
        {
            // The proxy commits first, and only then is its file passed to the accessor, so the
            // accessor receives the file after the proxy's own commit.
            m_storeProxy.commit();
            m_accessor.putKeystore(m_storeProxy.getFile(), m_password);
        }        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setCertificate(Keystore other)
    {
        boolean change = false;
        if (null != m_storeProxy)
        {
            change = m_storeProxy.setCertificate(other);
        }
        
        return change;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StoreEntry getKey()
    {
        StoreEntry entry = null;
        if (null != m_storeProxy)
        {
            entry = m_storeProxy.getKey();
        }
        
        return entry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String backup() throws IOException
    {
        String result = "";
        if (null != m_storeProxy)
        {
            result = m_storeProxy.backup();
        }
        
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        if (null == m_storeProxy)
        {
            return this.getClass().getSimpleName();
        }
        
        return m_storeProxy.toString();
    }
    
    /**
     * The environment, manager and accessor are fixed at construction, while the proxy and
     * password change on every load().
     */
    final private Environment m_environment;
    final private KeystoreManager m_manager;
    final private KeystoreAccessor m_accessor;
    private KeystoreImpl m_storeProxy;
    private String m_password;
}
