/*
 * Caches an environment's system message and its backend modification time. A refresh first asks a
 * fstats call for the modified time, and fetches the message text only when that time is newer.
 * Refreshes run inside getSystemMessageBackendTime and getSystemMessage: when forced, or when
 * polling is enabled and more than the poll interval has passed since the last retrieval began. A
 * flag set under the lock keeps timed refreshes from starting while one is running.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.gwtui.server.config.Environment;

import java.util.Date;

public class EnvironmentSystemMessage
{
    private String m_systemMessage;
    private long m_systemMessageWebserverTime;
    private long m_systemMessageBackendTime;
    private boolean m_retrievingSystemMessage = false;

    private boolean m_poll = false;
    /**
     * Seconds between polls, taken from the environment; it is multiplied by 1000 before being
     * compared with a millisecond difference.
     */
    private int m_pollTime = -1;

    public EnvironmentSystemMessage(Environment a_environment)
    {
        update(a_environment);
    }
    
    public void update(Environment a_environment)
    {
        m_poll = a_environment.getSysmess();
        m_pollTime = a_environment.getSysmessPoll();
    }

    public boolean hasSystemMessages()
    {
        return m_poll;
    }

    private void pollSystemMessageIfNeeded(BackendConnection a_connection, boolean a_getIt) throws BaanDLLCallException
    {
        if (a_getIt || hasSystemMessages())
        {
            // We will check if it is time to check for new system messages
            long now = new Date().getTime();
            // Example: with m_pollTime 60, a refresh is due once more than 60000 ms have passed
            // since onStartRetrieving last stamped the time. Before any retrieval the stamp is 0,
            // so the difference is the whole epoch time.
            long diff = now - getSystemMessageWebserverTime();

            boolean needsSync = a_getIt;
            // A forced request (a_getIt) skips both the interval check and the in-progress check.
            if (!needsSync && diff > m_pollTime * 1000L && !isAlreadyRetrievingSystemMessage())
            {
                needsSync = true;
            }
            if (needsSync)
            {
                retrieveSystemMessageFromBackend(a_connection);
            }
        }
    }

    private synchronized long getSystemMessageWebserverTime()
    {
        return m_systemMessageWebserverTime;
    }

    private synchronized boolean isAlreadyRetrievingSystemMessage()
    {
        return m_retrievingSystemMessage;
    }

    public long getSystemMessageBackendTime(BackendConnection a_connection) throws BaanDLLCallException
    {
        pollSystemMessageIfNeeded(a_connection, false);

        return m_systemMessageBackendTime;
    }

    public String getSystemMessage(BackendConnection a_connection, boolean a_retrieve) throws BaanDLLCallException
    {
        pollSystemMessageIfNeeded(a_connection, a_retrieve);

        return m_systemMessage;
    }

    /**
     * Gives the last retrieved text without contacting the backend; it is null until a retrieval
     * sets it.
     */
    public String getCachedSystemMessage()
    {
        return m_systemMessage;
    }

    protected long getSystemMessageBackendTimeImpl(BackendConnection a_connection) throws BaanDLLCallException
    {
        // Call the GetSystemMessageFstatsCall
        GetSystemMessageFstatsCall call = new GetSystemMessageFstatsCall(a_connection.createBaanDllCall());
        long modifiedTime = call.doCall();

        // -1 means no system message is available
        if (modifiedTime == -1L)
        {
            // A result of -1 keeps the previous backend time, so the caller's newer-time test
            // fails and the text stays cleared to "".
            modifiedTime = m_systemMessageBackendTime;
            m_systemMessage = "";
        }

        return modifiedTime;
    }

    protected String getSystemMessageImpl(BackendConnection a_connection) throws BaanDLLCallException
    {
        // Get the system message
        GetSystemMessageWithTimeCall call = new GetSystemMessageWithTimeCall(a_connection.createBaanDllCall());
        return call.doCall();
    }

    private synchronized void onStartRetrieving()
    {
        // Mark retrieval to prevent multiple concurrent retrievals
        m_retrievingSystemMessage = true;
        // The time is stamped when retrieval starts, not when it ends, so the next interval counts
        // from the start of this retrieval.
        m_systemMessageWebserverTime = new Date().getTime();
    }

    private synchronized void onEndRetrieving()
    {
        // Mark to enable subsequent retrievals
        m_retrievingSystemMessage = false;
    }

    protected void retrieveSystemMessageFromBackend(BackendConnection a_connection) throws BaanDLLCallException
    {
        // When the connection is not open, nothing happens, and the cached text and times stay as
        // they were.
        if (a_connection.isConnected())
        {
            onStartRetrieving();
            try
            {
                long modifiedTime = getSystemMessageBackendTimeImpl(a_connection);

                // Example: stored time 100 and backend time 150 means new text is fetched; a
                // backend time of 100 again means only the time is stored.
                boolean mustGetNewMessage = (modifiedTime > m_systemMessageBackendTime);

                m_systemMessageBackendTime = modifiedTime;
                if (mustGetNewMessage)
                {
                    String systemMessage = getSystemMessageImpl(a_connection);
                    m_systemMessage = systemMessage;
                }
            }
            finally
            {
                // Clearing the flag in finally means a failed backend call does not block later
                // timed retrievals.
                onEndRetrieving();
            }
        }
    }
    
}
