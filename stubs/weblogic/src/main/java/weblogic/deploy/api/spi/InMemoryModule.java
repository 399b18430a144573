// Part of the stand-in for Oracle WebLogic's deployment API (no registry serves it): a module deployed on a target.
package weblogic.deploy.api.spi;

import java.io.File;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;

class InMemoryModule implements TargetModuleID
{
    private final Target m_target;
    private final String m_moduleId;
    private final ModuleType m_type;
    private File m_archive;
    private boolean m_running = false;

    InMemoryModule(Target target, String moduleId, ModuleType type, File archive)
    {
        m_target = target;
        m_moduleId = moduleId;
        m_type = type;
        m_archive = archive;
    }

    ModuleType getType() { return m_type; }
    void setArchive(File archive) { m_archive = archive; }
    boolean isRunning() { return m_running; }
    void setRunning(boolean running) { m_running = running; }

    @Override public Target getTarget() { return m_target; }
    @Override public String getModuleID() { return m_moduleId; }
    /**
     * A path is given for every module type, where JSR-88 gives null for a module that is not a
     * web module.
     */
    @Override public String getWebURL() { return "/" + m_moduleId; }
    @Override public TargetModuleID getParentTargetModuleID() { return null; }
    @Override public TargetModuleID[] getChildTargetModuleID() { return null; }

    @Override
    public String toString()
    {
        return m_moduleId + " on " + m_target + " (" + m_archive.getName() + ")";
    }
}
