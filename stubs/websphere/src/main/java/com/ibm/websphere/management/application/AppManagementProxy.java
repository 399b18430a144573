// Stands in for IBM WebSphere's com.ibm.websphere.management.application.AppManagementProxy (no registry serves it):
// gives the AppManagement of a connection.
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.AdminClient;

public class AppManagementProxy
{
    public static AppManagement getJMXProxyForClient(AdminClient client)
    {
        return client.getServer();
    }

    private AppManagementProxy()
    {
    }
}
