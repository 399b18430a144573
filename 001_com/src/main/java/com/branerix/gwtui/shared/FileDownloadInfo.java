/*
 * Carries a numeric file handle, file name, content type and size as an immutable serializable
 * value for a client-side download. Fields are set once by the public constructor and only read
 * afterwards.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * Holds the information required for performing a file download client-side.
 */
public final class FileDownloadInfo implements Serializable {
    private int m_fileHandle;
    private String m_fileName;
    private String m_contentType;
    /**
     * The size is kept as a String, so it reaches callers as given, with no numeric parsing.
     */
    private String m_fileSize;

    /**
     * Leaves the handle at 0 and the three strings null.
     */
    protected FileDownloadInfo() {
    }

    public FileDownloadInfo(int a_fileHandle, String a_fileName, String a_contentType, String a_fileSize) {
        m_fileHandle = a_fileHandle;
        m_fileName = a_fileName;
        m_contentType = a_contentType;
        m_fileSize = a_fileSize;
    }

    /**
     * Autoboxes the int field into an Integer, so the result is never null; it is 0 for an
     * instance built with the no-arg constructor.
     */
    public Integer getFileHandle() {
        return m_fileHandle;
    }

    public String getFileName() {
        return m_fileName;
    }

    public String getContentType() {
        return m_contentType;
    }

    public String getFileSize() {
        return m_fileSize;
    }
}
