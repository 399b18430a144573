// Stands in for IBM WebSphere's com.ibm.websphere.management.application.client.AppDeploymentTask (no registry serves
// it): one deployment task's table of data, a header row first.
package com.ibm.websphere.management.application.client;

public class AppDeploymentTask
{
    private final String m_name;
    private String[][] m_data;

    AppDeploymentTask(String name, String[][] data)
    {
        m_name = name;
        m_data = data;
    }

    public String[][] getTaskData()
    {
        return m_data;
    }

    public void setTaskData(String[][] data)
    {
        m_data = data;
    }

    @Override
    public String toString()
    {
        return m_name;
    }
}
