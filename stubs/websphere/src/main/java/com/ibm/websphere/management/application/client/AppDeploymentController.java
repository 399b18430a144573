// Stands in for IBM WebSphere's com.ibm.websphere.management.application.client.AppDeploymentController (no registry
// serves it): reads an enterprise archive and offers its deployment tasks; here one task, the mapping of each web
// module (.war entry) to the virtual host of the "usedefaultbindings" preferences.
package com.ibm.websphere.management.application.client;

import com.ibm.websphere.management.exception.AdminException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * readArchive builds the single task at once, and one shared iterator hands it out a single time.
 */
public class AppDeploymentController
{
    private final Iterator<AppDeploymentTask> m_tasks;
    private boolean m_closed = false;

    private AppDeploymentController(List<AppDeploymentTask> tasks)
    {
        m_tasks = tasks.iterator();
    }

    @SuppressWarnings("rawtypes")
    public static AppDeploymentController readArchive(String earPath, Hashtable prefs) throws AdminException
    {
        Object bindings = prefs.get("usedefaultbindings");
        String virtualHost = bindings instanceof Properties
            ? ((Properties) bindings).getProperty("defaultbinding.virtual.host", "default_host") : "default_host";
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] { "webModule", "uri", "virtualHost" });
        try (ZipFile ear = new ZipFile(earPath))
        {
            Enumeration<? extends ZipEntry> entries = ear.entries();
            while (entries.hasMoreElements())
            {
                String name = entries.nextElement().getName();
                if (name.endsWith(".war"))
                {
                    rows.add(new String[] { name.substring(0, name.length() - 4), name, virtualHost });
                }
            }
        }
        catch (IOException e)
        {
            throw new AdminException("Cannot read archive " + earPath + ": " + e.getMessage());
        }
        List<AppDeploymentTask> tasks = new ArrayList<AppDeploymentTask>();
        tasks.add(new AppDeploymentTask("MapWebModToVH", rows.toArray(new String[rows.size()][])));
        return new AppDeploymentController(tasks);
    }

    public AppDeploymentTask getFirstTask()
    {
        return getNextTask();
    }

    public AppDeploymentTask getNextTask()
    {
        return !m_closed && m_tasks.hasNext() ? m_tasks.next() : null;
    }

    public void saveAndClose()
    {
        // This stub only stops further tasks, unlike WebSphere, where saveAndClose saves the task
        // data into the archive.
        m_closed = true;
    }
}
