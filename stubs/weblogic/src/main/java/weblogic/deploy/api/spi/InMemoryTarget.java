// Part of the stand-in for Oracle WebLogic's deployment API (no registry serves it): a server target.
package weblogic.deploy.api.spi;

import javax.enterprise.deploy.spi.Target;

class InMemoryTarget implements Target
{
    private final String m_name;

    InMemoryTarget(String name)
    {
        m_name = name;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public String getDescription()
    {
        return "In-memory server " + m_name;
    }

    @Override
    public String toString()
    {
        return m_name;
    }
}
