// Stands in for Oracle WebLogic's weblogic.deploy.api.spi.WebLogicDeploymentManager (no registry serves it): an
// in-memory domain with one server target, "AdminServer", whose modules are distributed, redeployed and started at
// once; each call returns a finished progress.
package weblogic.deploy.api.spi;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.TargetException;
import javax.enterprise.deploy.spi.status.ProgressObject;

public class WebLogicDeploymentManager
{
    private final Target m_server = new InMemoryTarget("AdminServer");
    private final Map<String, InMemoryModule> m_modules = new LinkedHashMap<String, InMemoryModule>();

    public Target[] getTargets()
    {
        return new Target[] { m_server };
    }

    public synchronized TargetModuleID[] getAvailableModules(ModuleType type, Target[] targets) throws TargetException
    {
        List<TargetModuleID> result = new ArrayList<TargetModuleID>();
        for (InMemoryModule module : m_modules.values())
        {
            for (Target target : targets)
            {
                if (target != m_server)
                {
                    throw new TargetException("Unknown target: " + target);
                }
                if (module.getType().equals(type))
                {
                    result.add(module);
                }
            }
        }
        return result.toArray(new TargetModuleID[result.size()]);
    }

    /** Adds or replaces the module named by the options (else by the archive's file name) on the first target. */
    public synchronized ProgressObject distribute(Target[] targets, File archive, File plan, DeploymentOptions options)
    {
        // Only the first target is used, and the archive must be a plain file, whereas WebLogic
        // also deploys an exploded directory and deploys to every target given.
        if (targets.length == 0 || targets[0] != m_server || !archive.isFile())
        {
            return InMemoryProgress.failed("distribute: unknown target or archive " + archive);
        }
        // The plan is not read, and no option is read except the name.
        String name = options.getName() != null ? options.getName() : archive.getName().replaceFirst("\\.[^.]*$", "");
        InMemoryModule module = new InMemoryModule(m_server, name, typeOf(archive), archive);
        m_modules.put(name, module);
        return InMemoryProgress.completed("distribute", module);
    }

    /** Replaces the archive of deployed modules; the modules keep running or stopped. */
    public synchronized ProgressObject redeploy(TargetModuleID[] modules, File archive, File plan,
        DeploymentOptions options)
    {
        for (TargetModuleID module : modules)
        {
            if (module == null || !m_modules.containsKey(module.getModuleID()) || !archive.isFile())
            {
                return InMemoryProgress.failed("redeploy: unknown module " + module);
            }
            m_modules.get(module.getModuleID()).setArchive(archive);
        }
        return InMemoryProgress.completed("redeploy", modules);
    }

    public synchronized ProgressObject start(TargetModuleID[] modules)
    {
        for (TargetModuleID module : modules)
        {
            if (module == null || !m_modules.containsKey(module.getModuleID()))
            {
                return InMemoryProgress.failed("start: unknown module " + module);
            }
            m_modules.get(module.getModuleID()).setRunning(true);
        }
        return InMemoryProgress.completed("start", modules);
    }

    /** Whether a module runs (for tests of the callers). */
    public synchronized boolean isRunning(String moduleId)
    {
        InMemoryModule module = m_modules.get(moduleId);
        return module != null && module.isRunning();
    }

    private static ModuleType typeOf(File archive)
    {
        String name = archive.getName().toLowerCase();
        return name.endsWith(".ear") ? ModuleType.EAR : name.endsWith(".jar") ? ModuleType.EJB : ModuleType.WAR;
    }
}
