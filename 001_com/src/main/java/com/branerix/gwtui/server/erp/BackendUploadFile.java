/*
 * Describes one upload target on the backend. It holds a path and a directory flag fixed at
 * construction, and a list of BackendFileItem answers that grows as items are added. It also keeps
 * a dialog-ended flag and an upload percentage, both read and written under the object's lock.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.gwtui.server.Resource;

import java.util.ArrayList;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class BackendUploadFile implements Resource
{
    private final String m_backendPath;
    private final boolean m_directory;
    /**
     * getUploadAnswer returns this list itself, so callers see items added later and can change
     * the list directly.
     */
    private final ArrayList<BackendFileItem> m_uploadAnswer = new ArrayList<BackendFileItem>();
    private boolean m_dialogEnded;
    /**
     * Starts at 0, and setUploadPercentage stores any int as given, without a range check.
     */
    private int m_uploadPercentage = 0;

    public BackendUploadFile(String a_backendPath, boolean a_directory)
    {
        m_backendPath = a_backendPath;
        m_directory = a_directory;
    }

    @Override
    public void destroy()
    {
    }

    public String getBackendPath()
    {
        return m_backendPath;
    }

    public ArrayList<BackendFileItem> getUploadAnswer()
    {
        return m_uploadAnswer;
    }

    public void addUploadAnswer(BackendFileItem a_item)
    {
        m_uploadAnswer.add(a_item);
    }

    public boolean isDirectory()
    {
        return m_directory;
    }

    public synchronized void setDialogEnded()
    {
        m_dialogEnded = true;
    }

    public synchronized boolean isDialogEnded()
    {
        return m_dialogEnded;
    }

    public synchronized int getUploadPercentage()
    {
        return m_uploadPercentage;
    }

    public synchronized void setUploadPercentage(int a_percentage)
    {
        m_uploadPercentage = a_percentage;
    }

    @Override
    public String toString()
    {
        // Only the path and the directory flag are shown; the answers, the progress and the dialog
        // state are left out.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
            append("path", m_backendPath).
            append("dir", m_directory).
            toString();
    }
}
