/*
 * A commons-fileupload factory that turns every multipart part into a BackendFileItem. Each item
 * points at the same upload file's backend path and directory flag, and carries the client's
 * Windows flag.
 */
package com.branerix.gwtui.server.erp;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;

public class BackendFileItemFactory implements FileItemFactory {

    private final ERPApplicationState m_erpAppState;
    private final BackendUploadFile m_uploadFile;
    private final boolean m_clientWindows;

    public BackendFileItemFactory(ERPApplicationState a_erpAppState, BackendUploadFile a_uploadFile, boolean a_clientWindows) {
        m_erpAppState = a_erpAppState;
        m_uploadFile = a_uploadFile;
        m_clientWindows = a_clientWindows;
    }

    public FileItem createItem(String a_fieldName, String a_contentType, boolean a_isFormField, String a_fileName) {
        String backendPath = m_uploadFile.getBackendPath();
        // The backend path and directory flag are read on every call, so every part in one request
        // targets the same location.
        BackendFileItem item = new BackendFileItem(a_fieldName, a_contentType, a_fileName, backendPath, m_erpAppState, m_clientWindows, m_uploadFile.isDirectory());
        return item;
    }
}
