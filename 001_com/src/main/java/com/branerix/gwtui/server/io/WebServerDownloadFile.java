package com.branerix.gwtui.server.io;

import com.branerix.gwtui.server.Resource;
import com.branerix.gwtui.server.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A file reference for web server download.
 */
public class WebServerDownloadFile implements Resource
{
    private File m_file;
    /**
     * Defaults to empty, so getSuggestedFileName never returns null.
     */
    private String m_name = "";
    
    /**
     * Only provides text file for now as a download.
     * @return
     */
    public String getContentType()
    {
        return "text/plain";
    }
    
    /**
     * Cleans up the temporary file associated with this object.
     */
    public void destroy()
    {
        // Clearing the reference makes a second call do nothing and lets getFile create a new file
        // afterwards.
        if (m_file != null)
        {
            FileUtils.deleteQuietly(m_file);
            m_file = null;
        }
    }
    
    /**
     * Gets the actual temporary file location on the system.
     * @return
     * @throws IOException
     */
    public File getFile() throws IOException
    {
        // Created on the first call; later calls return the same file until destroy clears it.
        if (m_file == null)
            m_file = FileUtil.createTempFile("download-", "tmp");
        
        return m_file;
    }
    
    /**
     * Gets the current length of the temporary file.
     * @return
     */
    public long length()
    {
        // Having no file yet counts as zero length.
        if (m_file != null)
            return m_file.length();
        
        return 0;
    }
    
    /**
     * Gets the suggested name of the client file when downloaded.
     * @return
     */
    public String getSuggestedFileName()
    {
        return m_name;
    }
    
    /**
     * Opens the temporary file for streaming access.
     * @return
     * @throws IOException
     */
    public InputStream open() throws IOException
    {
        // Precondition: getFile has already created the file; otherwise m_file is null.
        return new FileInputStream(m_file);
    }
    
    /**
     * Sets the name of the client file when downloaded.
     * @param a_name
     * @param a_extension
     */
    public void setName(String a_name, String a_extension)
    {
        // Joined as given, so the extension must include its dot: ("report", ".txt") gives
        // "report.txt".
        m_name = a_name + a_extension;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("file", m_name)
            .toString();
    }
}
