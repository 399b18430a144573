// Stands in for Oracle WebLogic's weblogic.deploy.api.tools.SessionHelper (no registry serves it): connects to an
// in-memory domain, one per host and port, kept for the life of the JVM.
package weblogic.deploy.api.tools;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;

import weblogic.deploy.api.spi.WebLogicDeploymentManager;

public class SessionHelper
{
    private static final Map<String, WebLogicDeploymentManager> DOMAINS =
        new HashMap<String, WebLogicDeploymentManager>();

    public static synchronized WebLogicDeploymentManager getRemoteDeploymentManager(String protocol, String host,
        String port, String user, String password) throws DeploymentManagerCreationException
    {
        if (host == null || host.isEmpty() || port == null || !port.matches("\\d+"))
        {
            throw new DeploymentManagerCreationException("Cannot connect to " + protocol + "://" + host + ":" + port);
        }
        WebLogicDeploymentManager manager = DOMAINS.get(host + ":" + port);
        if (manager == null)
        {
            manager = new WebLogicDeploymentManager();
            DOMAINS.put(host + ":" + port, manager);
        }
        return manager;
    }

    private SessionHelper()
    {
    }
}
