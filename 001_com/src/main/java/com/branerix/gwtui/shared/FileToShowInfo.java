/*
 * Describes a file to present on the client: an Integer path value, whether to open it in a new
 * window, a window title, and whether to force a download. Only the force-download flag can change
 * after construction, through its setter.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

public class FileToShowInfo implements Serializable {

    /**
     * Held as an Integer, so it may be null when the no-arg constructor is used.
     */
    private Integer m_filePath;

    private boolean m_newWindow;

    private String m_windowTitle;

    private boolean m_forceDownload;

    /**
     * Leaves the path and title null and both flags false.
     */
    public FileToShowInfo() {
        super();
    }

    public FileToShowInfo(Integer a_pathFile, boolean a_newWindow, String a_windowTitle, boolean a_forceDownload) {
        super();
        m_filePath = a_pathFile;
        m_newWindow = a_newWindow;
        m_windowTitle = a_windowTitle;
        // Goes through the setter, which does the same as a direct field assignment.
        setForceDownload(a_forceDownload);
    }

    public Integer getFilePath() {
        return m_filePath;
    }

    public boolean isNewWindow() {
        return m_newWindow;
    }

    public String getWindowTitle() {
        return m_windowTitle;
    }

    public boolean isForceDownload() {
        return m_forceDownload;
    }

    public void setForceDownload(boolean forceDownload) {
        m_forceDownload = forceDownload;
    }
}
