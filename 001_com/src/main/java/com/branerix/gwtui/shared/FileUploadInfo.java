/*
 * Serializable pair of a file handle and a multiple-file flag for a client-side upload. Both
 * values are fixed at construction.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * Holds the information required for performing a file upload client-side.
 */
public final class FileUploadInfo implements Serializable {
    private int m_fileHandle;
    private boolean m_multi;

    /**
     * Leaves the handle at 0 and the flag false.
     */
    protected FileUploadInfo() {
    }

    public FileUploadInfo(int a_fileHandle, boolean a_multi) {
        m_fileHandle = a_fileHandle;
        m_multi = a_multi;
    }

    public int getFileHandle() {
        return m_fileHandle;
    }

    public boolean isMulti() {
        return m_multi;
    }
}
