package com.branerix.gwtui.server.io;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.Resource;

import java.io.IOException;
import java.util.List;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Provides the reference implementation of how to handle uploading of files through the web server.
 */
public class WebServerFileUploader extends RequestResponseHolder implements FileUploader
{
    private final ApplicationState m_applicationState;
    /**
     * A placeholder with an empty id until setFileHandle resolves an upload file.
     */
    private WebServerUploadFile m_file = new WebServerUploadFile("");
    
    /**
     * Constructs with a reference to the given application state.
     * @param a_applicationState
     */
    public WebServerFileUploader(ApplicationState a_applicationState)
    {
        m_applicationState = a_applicationState;
    }
    
    /*
     * Pulls the file object from the application state passed in through the handle.
     * @see com.branerix.gwtui.server.io.FileUploader#setFileHandle(int)
     */
    public boolean setFileHandle(int a_fileHandle)
    {
        // A handle that does not resolve to a WebServerUploadFile leaves the current file in place
        // and returns false.
        boolean success = false;
        
        // Lookup the resource for the handle
        Resource resource = m_applicationState.getObjectFromHandle(a_fileHandle);
        
        // Validate that it's the type we want
        if (resource instanceof WebServerUploadFile)
        {
            m_file = (WebServerUploadFile)resource;
            success = true;
        }
        
        return success;
    }

    /* (non-Javadoc)
     * @see com.branerix.gwtui.server.io.FileUploader#doUpload()
     */
    public void doUpload() throws IOException, FileUploadException
    {
        // See if we need to convert line endings for Windows clients
        boolean clientWindows = false;
        // Read through the validating helper, so an invalid value fails the upload with
        // IOException. Windows clients get CRLF converted to LF for text.
        String agent = getHeader("User-Agent");
        if (agent.contains("Windows"))
            clientWindows = true;
        
        // Setup the file item factory 
        WebServerFileItemFactory factory = new WebServerFileItemFactory(m_file, clientWindows);
        ServletFileUpload upload = new ServletFileUpload(factory);
        // Part headers, including file names, are decoded as UTF-8.
        upload.setHeaderEncoding("UTF-8");
        
        // Parse the request
        List<?> files = upload.parseRequest(getRequest());
        // parseRequest writes each part through the factory's items while parsing. Form fields
        // count as parts, so this check passes even when no file was sent.
        if (files.size() <= 0)
            throw new IOException("No files uploaded");
    }
    
    public String toString()
    {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("file", m_file)
            .toString();
    }
}
