package com.branerix.gwtui.server.deployer;

import com.ibm.websphere.management.AdminClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * An asynchronous task of WebSphere's AppManagement MBean. {@link #execute()} starts the task; the MBean reports its
 * progress as notifications whose type is the task name and whose message is the task status (InProgress, then
 * Completed or Failed; their user data carries details). {@link #run(int, TimeUnit)} waits for the final status.
 */
public abstract class WebSphereTask
{
    private static final Logger LOG = ESAPI.getLogger(WebSphereTask.class);

    static final String STATUS_COMPLETED = "Completed";
    static final String STATUS_FAILED = "Failed";
    /** The details of a distribution whose nodes have not all received the application yet. */
    static final String DISTRIBUTION_UNKNOWN = "distribution:unknown";

    /**
     * The final status of a task run.
     */
    public static class Result
    {
        private final String m_status;
        private final Object m_details;

        Result(String status, Object details)
        {
            m_status = status;
            m_details = details;
        }

        public boolean isCompleted()
        {
            return STATUS_COMPLETED.equals(m_status);
        }

        public boolean isDistributePending()
        {
            return m_details != null && m_details.toString().contains(DISTRIBUTION_UNKNOWN);
        }

        @Override
        public String toString()
        {
            return m_status + (m_details != null ? " (" + m_details + ")" : "");
        }
    }

    private final String m_taskName;
    private final AdminClient m_adminClient;
    private final ObjectName m_mbean;
    private boolean m_listening = false;
    private volatile CountDownLatch m_done;
    private volatile Result m_result;

    private final NotificationListener m_listener = new NotificationListener()
    {
        @Override
        public void handleNotification(Notification notification, Object handback)
        {
            String status = notification.getMessage();
            LOG.info(Logger.EVENT_UNSPECIFIED, m_taskName + ": " + status + ", " + notification.getUserData());
            if (STATUS_COMPLETED.equals(status) || STATUS_FAILED.equals(status))
            {
                m_result = new Result(status, notification.getUserData());
                m_done.countDown();
            }
        }
    };

    public WebSphereTask(String taskName, AdminClient adminClient, ObjectName mbean)
    {
        m_taskName = taskName;
        m_adminClient = adminClient;
        m_mbean = mbean;
    }

    /** Starts the task at the MBean. */
    abstract void execute() throws Exception;

    /**
     * Starts the task and waits for its final status.
     *
     * @return the final status, {@code null} if it did not come within the timeout
     */
    public Result run(int timeout, TimeUnit unit) throws Exception
    {
        m_result = null;
        m_done = new CountDownLatch(1);
        if (!m_listening)
        {
            NotificationFilter filter = new NotificationFilter()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean isNotificationEnabled(Notification notification)
                {
                    return m_taskName.equals(notification.getType());
                }
            };
            m_adminClient.addNotificationListener(m_mbean, m_listener, filter, null);
            m_listening = true;
        }
        execute();
        return m_done.await(timeout, unit) ? m_result : null;
    }

    /** Runs the task once and stops listening to its notifications. */
    public Result runOnce(int timeout, TimeUnit unit) throws Exception
    {
        try
        {
            return run(timeout, unit);
        }
        finally
        {
            cleanup();
        }
    }

    /** Stops listening to the task's notifications. */
    public void cleanup()
    {
        if (m_listening)
        {
            try
            {
                m_adminClient.removeNotificationListener(m_mbean, m_listener);
            }
            catch (Exception e)
            {
                LOG.warning(Logger.EVENT_FAILURE, m_taskName + ": removing the listener failed", e);
            }
            m_listening = false;
        }
    }
}
