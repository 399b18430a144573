/*
 * A commons-fileupload FileItem that writes the uploaded content straight into a backend file
 * through ERPApplicationState instead of keeping it locally. The client file name is cut down to
 * its last path part. An item with no name absorbs its data into a NullOutputStream. When the
 * target is a directory, a temporary server file is created there on getOutputStream; otherwise
 * the target path is itself the file. Plain-text uploads from Windows clients pass through
 * LFOutputStream. getServerFile reports the file actually written.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.gwtui.server.io.LFOutputStream;
import com.branerix.gwtui.server.io.SimpleFileItem;

import java.io.IOException;
import java.io.OutputStream;

import javax.resource.ResourceException;

import org.apache.commons.io.output.NullOutputStream;

public class BackendFileItem extends SimpleFileItem {

    private final ERPApplicationState m_erpAppState;
    private final String m_contentType;
    private final String m_fileName;
    private final String m_serverPath;
    private final boolean m_clientWindows;
    private final boolean m_directory;
    /**
     * Not final because, for a directory target, it stays null until getOutputStream creates the
     * temporary file.
     */
    private String m_serverFile;

    public BackendFileItem(String a_fieldName, String a_contentType,
            String a_fileName, String a_serverPath,
            ERPApplicationState a_erpAppState, boolean a_clientWindows, boolean a_directory) {
        super(a_fieldName);
        m_erpAppState = a_erpAppState;
        m_contentType = a_contentType;
        m_fileName = sanitizeClientFileName(a_fileName);
        m_serverPath = a_serverPath;
        m_clientWindows = a_clientWindows;
        m_directory = a_directory;
        if (!a_directory) {
            m_serverFile = a_serverPath;
        }
    }
    
    /*
     * Removes any directory parts from the client-side filename,
     * keeping only the last part of the name (file/directory).
     */
    private String sanitizeClientFileName(String localFileName) {
        if (localFileName != null) {
            // Backslash is checked first and '/' only when there is none; for example
            // "C:\\docs\\a.txt" gives "a.txt" and "/home/u/a.txt" gives "a.txt".
            int pos = localFileName.lastIndexOf('\\');
            if (pos < 0) {
                pos = localFileName.lastIndexOf('/');
            }
            if (pos > 0) {
                localFileName = localFileName.substring(pos + 1);
            }
        }
        return localFileName;
    }

    public String getContentType() {
        return m_contentType;
    }

    public String getName() {
        return m_fileName;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Returning a discarding stream lets the upload parser consume a part that has no file
        // name without touching the backend.
        if (!isValidFileItem()) {
            return new NullOutputStream();
        }
        if (m_directory) {
            // Each call for a directory item creates a new temporary file, so getServerFile
            // reflects the most recent call.
            m_serverFile = createServerFile();
        }
        try {
            OutputStream os = m_erpAppState.openForWrite(
                    m_serverFile, isTextFile());
            // Text from Windows clients is wrapped in LFOutputStream before it reaches the
            // backend.
            if (m_clientWindows && isTextFile()) {
                os = new LFOutputStream(os);
            }
            return os;
        } catch (IOException e) {
            // getOutputStream may only throw IOException, so the ResourceException below is
            // wrapped the same way, with the cause kept.
            throw new IOException("Failed to open server file for write", e);
        } catch (ResourceException e) {
            throw new IOException("ResourceException when opening server file", e);
        }

    }

    private String createServerFile() throws IOException {
        try {
            return m_erpAppState.createServerTmpFile(m_serverPath);
        } catch (BaanDLLCallException e) {
            throw new IOException("Failed to create new server file", e);
        }
    }

    private boolean isTextFile() {
        // Only an exact "text/plain" match opens the file in text mode; a type with a charset
        // suffix does not.
        return "text/plain".equals(m_contentType);
    }

    /**
     * @return the name of the file created on the server
     */
    public String getServerFile() {
        return m_serverFile;
    }

    public boolean isValidFileItem() {
        return m_fileName != null && !m_fileName.isEmpty();
    }
}
