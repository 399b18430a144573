/*
 * Runs a subclass's run() either on the calling thread or on a new thread, and reports the outcome
 * to a Callback according to whether setError left a non-blank message. runNow reports at once.
 * After runAsync the callback fires only when isRunning or complete sees that the thread has
 * finished.
 */
package com.branerix.gwtui.server.util;

import org.apache.commons.lang.StringUtils;

public abstract class TaskRunner implements Runnable
{
    public abstract static class Callback
    {
        public abstract void onSuccess();
        
        public void onFailed(String error)
        {
            // ignore errors
            // this lets the callback to indicate it is interested in errors
        }
    }

    public void runNow(Callback callback)
    {
        m_errorMessage = "";
        run();
        if (hasError())
        {
            callback.onFailed(getError());
        }
        else
        {
            callback.onSuccess();
        }
    }
    
    public void runAsync(Callback callback)
    {
        m_errorMessage = "";
        m_callback = callback;
        m_thread = new Thread(this);
        m_thread.start();
    }
    
    /**
     * Each call made after the thread has ended invokes the callback again, so a poller should
     * stop once this returns false.
     */
    public boolean isRunning()
    {
        if (m_thread == null)
        {
            throw new IllegalStateException("Use runAsync() to start the task");
        }
        
        boolean running = m_thread.isAlive();
        if (!running)
        {
            if (m_errorMessage.isEmpty())
            {
                m_callback.onSuccess();
            }
            else
            {
                m_callback.onFailed(m_errorMessage);
            }
        }
        
        return running;
    }

    public void complete()
    {
        try
        {
            while (isRunning())
            {
                // Polls once a second; an interrupt ends the wait without any callback.
                Thread.sleep(1000);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    protected void setError(String error)
    {
        // A null error keeps the current message; the message is reset to "" only when a run
        // starts, so before any run hasError is false and getError returns null.
        if (error != null)
        {
            m_errorMessage = error;
        }
    }

    public boolean hasError()
    {
        return StringUtils.isNotBlank(m_errorMessage);
    }
    
    public String getError()
    {
        return m_errorMessage;
    }

    private Thread m_thread;
    private String m_errorMessage;
    private Callback m_callback;
}
