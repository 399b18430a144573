package com.branerix.gwtui.server.io;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.Resource;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Reference implementation of downloading files through the web server.
 */
public class WebServerFileDownloader extends RequestResponseHolder implements FileDownloader
{
    private final ApplicationState m_applicationState;
    /**
     * An empty placeholder until setFileHandle resolves a download file.
     */
    private WebServerDownloadFile m_file = new WebServerDownloadFile();
    
    /**
     * Constructs based on the given application state.
     * @param a_applicationState
     */
    public WebServerFileDownloader(ApplicationState a_applicationState)
    {
        m_applicationState = a_applicationState;
    }
    
    /*
     * Set the file reference from the application state.
     * @see com.branerix.gwtui.server.io.FileDownloader#setFileHandle(int)
     */
    public boolean setFileHandle(int a_fileHandle)
    {
        // A handle that does not resolve to a WebServerDownloadFile leaves the current file in
        // place and returns false.
        boolean success = false;
        
        // Lookup the resource for the handle
        Resource resource = m_applicationState.getObjectFromHandle(a_fileHandle);
        
        // Validate that it's the type we want
        if (resource instanceof WebServerDownloadFile)
        {
            m_file = (WebServerDownloadFile)resource;
            success = true;
        }
        
        return success;
    }
    
    /* (non-Javadoc)
     * @see com.branerix.gwtui.server.io.FileDownloader#doDownload(boolean)
     */
    public void doDownload(boolean a_attachment) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        
        try
        {
            // Stream the file back to the client
            os = getResponse().getOutputStream();
            
            // Headers are set before any body bytes are copied, because the response is committed
            // once content is written.
            setHeader("Content-Type", m_file.getContentType());
            
            // Check to see if we need to deal with windows file endings
            String agent = getRequest().getHeader("User-Agent");
            // Only clients reporting Windows get CR and LF converted to CRLF; without a User-Agent
            // the bytes pass through unchanged.
            if (agent != null)
            {
                if (agent.contains("Windows"))
                    os = new CRLFOutputStream(os);
            }
            
            // Set the content disposition including the suggested original file name
            String filename = m_file.getSuggestedFileName();
            String contentDisp;
            // An attachment with the suggested name report.txt gives "attachment;
            // filename=report.txt".
            if (a_attachment)
                contentDisp = (filename != null ? "attachment; filename="+filename : "attachment");
            else
                contentDisp = (filename != null ? "inline; filename="+filename : "inline");
            setHeader("Content-Disposition", contentDisp);
            
            HttpUtil.setCacheHeaders(getResponse());
            
            is = m_file.open();
            IOUtils.copy(is, os);
        }
        finally
        {
            IOUtils.closeQuietly(is);
            // Closing the wrapper also closes the response stream beneath it.
            IOUtils.closeQuietly(os);
        }
    }
    
    public String toString()
    {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("file", m_file)
            .toString();
    }
}
