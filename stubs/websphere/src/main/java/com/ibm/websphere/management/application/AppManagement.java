// Stands in for IBM WebSphere's com.ibm.websphere.management.application.AppManagement (no registry serves it): the
// application management calls 001_com makes. installApplication and redeployApplication report their end as
// notifications "InstallApplication"; getDistributionStatus reports "AppDistributionNode".
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.exception.AdminException;

import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("rawtypes")
public interface AppManagement
{
    Vector listApplications(Hashtable prefs, String workspaceId) throws AdminException;

    boolean checkIfAppExists(String appName, Hashtable prefs, String workspaceId) throws AdminException;

    /** @return the targets the application was started on, "" if none */
    String startApplication(String appName, Hashtable prefs, String workspaceId) throws AdminException;

    /** @return the targets the application was stopped on, "" if none */
    String stopApplication(String appName, Hashtable prefs, String workspaceId) throws AdminException;

    void installApplication(String earPath, String appName, Hashtable properties, String workspaceId)
        throws AdminException;

    void redeployApplication(String earPath, String appName, Hashtable properties, String workspaceId)
        throws AdminException;

    void getDistributionStatus(String appName, Hashtable prefs, String workspaceId) throws AdminException;
}
