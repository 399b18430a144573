// Stands in for IBM WebSphere's com.ibm.websphere.management.AdminClient (no registry serves it): a connection to the
// in-memory server, with the MBeans AppManagement and DeploymentManager.
package com.ibm.websphere.management;

import com.ibm.websphere.management.application.InMemoryAppManagement;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class AdminClient
{
    private final InMemoryAppManagement m_server;
    private final ObjectName m_appManagement;
    private final ObjectName m_deploymentManager;

    AdminClient(InMemoryAppManagement server)
    {
        m_server = server;
        try
        {
            m_appManagement = new ObjectName("WebSphere:type=AppManagement,name=AppManagement");
            m_deploymentManager = new ObjectName("WebSphere:type=DeploymentManager,name=DeploymentManager");
        }
        catch (MalformedObjectNameException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The server of this connection (for AppManagementProxy). */
    public InMemoryAppManagement getServer()
    {
        return m_server;
    }

    public Set<ObjectName> queryNames(ObjectName pattern, QueryExp query) throws ConnectorException
    {
        Set<ObjectName> result = new HashSet<ObjectName>();
        for (ObjectName name : new ObjectName[] { m_appManagement, m_deploymentManager })
        {
            // The QueryExp is not applied, unlike JMX queryNames, so only the pattern narrows the
            // two names.
            if (pattern == null || pattern.apply(name))
            {
                result.add(name);
            }
        }
        return result;
    }

    /**
     * Invokes AppManagement.startApplication(name, target, prefs, workspace) or DeploymentManager.multiSync(Boolean)
     * (the in-memory server has no nodes to synchronise).
     */
    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
        throws ConnectorException, MBeanException
    {
        if (name.equals(m_appManagement) && "startApplication".equals(operation))
        {
            try
            {
                return m_server.startApplication((String) params[0], (Hashtable<?, ?>) params[2], (String) params[3]);
            }
            catch (Exception e)
            {
                throw new MBeanException(e);
            }
        }
        if (name.equals(m_deploymentManager) && "multiSync".equals(operation))
        {
            return Boolean.TRUE;
        }
        throw new MBeanException(new IllegalArgumentException("Unsupported: " + name + "." + operation));
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
        Object handback) throws ConnectorException
    {
        // The MBean name is ignored, whereas AdminClient registers the listener on the named MBean
        // only.
        m_server.addListener(listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener) throws ConnectorException
    {
        m_server.removeListener(listener);
    }
}
