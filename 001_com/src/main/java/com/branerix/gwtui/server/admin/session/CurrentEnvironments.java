/*
 * Indexes the configured environments by name so callers can check whether a name exists and
 * whether its activation is secure. build() must run first, because both lookups use the map it
 * creates.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.Environment;

import java.util.HashMap;
import java.util.Map;

public class CurrentEnvironments
{
    private Map<String, Environment> m_environments;


    public void build( ConfigManager m_configManager )
    {
        m_environments = new HashMap<>();
        for( Environment env : m_configManager.getProperties().getEnvironments() )
        {
            // A later environment with the same name replaces the earlier one.
            m_environments.put( env.getName(), env );
        }
    }

    public boolean exists( String name )
    {
        return m_environments.containsKey( name );
    }

    public boolean isBaanLoginSSLEnvironment( String name )
    {
        Environment env = m_environments.get( name );
        if( env != null )
        {
            return Activation.valueOf( env.getActivation() ).isSecure();
        }
        else
        {
            // An unknown name counts as not secure.
            return false;
        }
    }

}
