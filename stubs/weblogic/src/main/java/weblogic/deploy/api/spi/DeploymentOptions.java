// Stands in for Oracle WebLogic's weblogic.deploy.api.spi.DeploymentOptions (no registry serves it): the options of a
// deployment; here its application name.
package weblogic.deploy.api.spi;

public class DeploymentOptions
{
    private String m_name;

    public void setName(String name)
    {
        m_name = name;
    }

    String getName()
    {
        return m_name;
    }
}
