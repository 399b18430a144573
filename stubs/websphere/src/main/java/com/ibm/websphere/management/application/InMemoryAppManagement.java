// Part of the stand-in for IBM WebSphere's application management (no registry serves it): the in-memory server
// behind AppManagement and the AdminClient MBeans. Applications are kept by name with their archive, target and
// whether they run; task ends are sent synchronously to the registered notification listeners.
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.exception.AdminException;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * Each call that changes the application map runs under the object's monitor, but notify copies
 * the listener list under that monitor and calls the listeners outside it, so a listener may add
 * or remove listeners or call back in while a notification is delivered.
 */
@SuppressWarnings("rawtypes")
public class InMemoryAppManagement implements AppManagement
{
    private static final String DEFAULT_TARGET = "WebSphere:cell=cell01,node=node01,server=server1";

    private static class Application
    {
        String m_earPath;
        String m_target;
        boolean m_running;
    }

    private static class Registration
    {
        final NotificationListener m_listener;
        final NotificationFilter m_filter;
        final Object m_handback;

        Registration(NotificationListener listener, NotificationFilter filter, Object handback)
        {
            m_listener = listener;
            m_filter = filter;
            m_handback = handback;
        }
    }

    private final Map<String, Application> m_applications = new TreeMap<String, Application>();
    private final List<Registration> m_listeners = new ArrayList<Registration>();
    private final AtomicLong m_sequence = new AtomicLong();

    @Override
    public synchronized Vector listApplications(Hashtable prefs, String workspaceId)
    {
        return new Vector<String>(m_applications.keySet());
    }

    @Override
    public synchronized boolean checkIfAppExists(String appName, Hashtable prefs, String workspaceId)
    {
        return m_applications.containsKey(appName);
    }

    @Override
    public synchronized String startApplication(String appName, Hashtable prefs, String workspaceId)
        throws AdminException
    {
        Application application = get(appName);
        application.m_running = true;
        return application.m_target;
    }

    @Override
    public synchronized String stopApplication(String appName, Hashtable prefs, String workspaceId)
        throws AdminException
    {
        Application application = get(appName);
        String stopped = application.m_running ? application.m_target : "";
        application.m_running = false;
        return stopped;
    }

    /** Installs the archive under the name; "moduleToServer" maps "*" to the target. */
    @Override
    public void installApplication(String earPath, String appName, Hashtable properties, String workspaceId)
        throws AdminException
    {
        synchronized (this)
        {
            if (m_applications.containsKey(appName))
            {
                throw new AdminException("Application exists: " + appName);
            }
            install(earPath, appName, properties);
        }
        notify("InstallApplication", "Completed", appName);
    }

    @Override
    public void redeployApplication(String earPath, String appName, Hashtable properties, String workspaceId)
        throws AdminException
    {
        synchronized (this)
        {
            get(appName);
            install(earPath, appName, properties);
        }
        notify("InstallApplication", "Completed", appName);
    }

    /** Reports "distribution:true" for an installed application: the in-memory server has no other nodes. */
    @Override
    public void getDistributionStatus(String appName, Hashtable prefs, String workspaceId) throws AdminException
    {
        boolean exists = checkIfAppExists(appName, prefs, workspaceId);
        notify("AppDistributionNode", exists ? "Completed" : "Failed", "distribution:" + exists);
    }

    /** Whether the application runs (for tests of the callers). */
    public synchronized boolean isRunning(String appName)
    {
        Application application = m_applications.get(appName);
        return application != null && application.m_running;
    }

    public synchronized void addListener(NotificationListener listener, NotificationFilter filter, Object handback)
    {
        m_listeners.add(new Registration(listener, filter, handback));
    }

    public synchronized void removeListener(NotificationListener listener)
    {
        for (int i = m_listeners.size() - 1; i >= 0; i--)
        {
            if (m_listeners.get(i).m_listener == listener)
            {
                m_listeners.remove(i);
            }
        }
    }

    private void install(String earPath, String appName, Hashtable properties) throws AdminException
    {
        if (!new File(earPath).isFile())
        {
            throw new AdminException("Archive not found: " + earPath);
        }
        Application application = new Application();
        application.m_earPath = earPath;
        Object moduleToServer = properties != null ? properties.get("moduleToServer") : null;
        Object target = moduleToServer instanceof Map ? ((Map) moduleToServer).get("*") : null;
        application.m_target = target != null ? target.toString() : DEFAULT_TARGET;
        m_applications.put(appName, application);
    }

    private Application get(String appName) throws AdminException
    {
        Application application = m_applications.get(appName);
        if (application == null)
        {
            throw new AdminException("Application not found: " + appName);
        }
        return application;
    }

    private void notify(String taskName, String status, Object details)
    {
        // Here the notification type is the task name, its message the status and its user data a
        // plain string, unlike WebSphere, whose application notifications carry an AppNotification
        // as user data.
        Notification notification = new Notification(taskName, this, m_sequence.incrementAndGet(), status);
        notification.setUserData(details);
        List<Registration> registrations;
        synchronized (this)
        {
            registrations = new ArrayList<Registration>(m_listeners);
        }
        for (Registration registration : registrations)
        {
            if (registration.m_filter == null || registration.m_filter.isNotificationEnabled(notification))
            {
                registration.m_listener.handleNotification(notification, registration.m_handback);
            }
        }
    }
}
