package com.branerix.gwtui.server.io;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;

/**
 * Factory for creating file items to be uploaded to the web server.
 */
public class WebServerFileItemFactory implements FileItemFactory
{
    private final WebServerUploadFile m_uploadFile;
    private final boolean m_clientWindows;
    
    /**
     * Constructs the item factory for the given upload file reference.
     * @param a_uploadFile
     * @param a_clientWindows
     */
    public WebServerFileItemFactory(WebServerUploadFile a_uploadFile, boolean a_clientWindows)
    {
        m_uploadFile = a_uploadFile;
        m_clientWindows = a_clientWindows;
    }

    public FileItem createItem(String a_fieldName, String a_contentType, boolean a_isFormField, String a_fileName)
    {
        // A plain form field has no file to store
        if (a_fileName == null)
            return new WebServerFileItem(a_fieldName, a_contentType, null, null, m_clientWindows);

        // Figure out and extension for the temporary file name
        String extension = "txt";
        // The extension is the text after the last dot: "data.tar.gz" gives "gz", and a name
        // without a dot keeps "txt". Each file part calls addFile, replacing the file the upload
        // reference holds.
        int index = a_fileName.lastIndexOf('.');
        if (index != -1)
            extension = a_fileName.substring(index + 1);
        
        // Add the file to the upload file reference
        String path = m_uploadFile.addFile(extension);
        
        // Construct and return the wrapper for this individual file
        WebServerFileItem wsfi = new WebServerFileItem(a_fieldName, a_contentType, a_fileName, path, m_clientWindows);
        // The binary flag is copied at creation, so later changes on the upload file do not reach
        // this item.
        wsfi.setBinary(m_uploadFile.isBinary());

        return wsfi;
    }
}
