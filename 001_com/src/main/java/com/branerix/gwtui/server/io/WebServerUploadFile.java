package com.branerix.gwtui.server.io;

import com.branerix.gwtui.server.Resource;
import com.branerix.gwtui.server.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Wrapper class for accessing an uploaded file reference and buffer that
 * was uploaded from a web server file upload.
 */
public class WebServerUploadFile implements Resource
{
    /**
     * Null until addFile is called; destroy sets it back to null.
     */
    private File m_file;
    
    private final String m_id;
    /**
     * False means text, so uploads from Windows clients get CRLF converted to LF.
     */
    private boolean m_binary = false;
    
    /**
     * Constructs the empty file reference with a given tracking ID.
     * @param a_id
     */
    public WebServerUploadFile(String a_id)
    {
        m_id = a_id;
    }
    
    /**
     * Flags if the file upload should be considered binary and no line ending
     * conversions are done.
     * @param a_binary
     */
    public void setBinary(boolean a_binary)
    {
        m_binary = a_binary;
    }
    
    /**
     * Checks if this uploaded file is flagged as binary.
     * @return
     */
    public boolean isBinary()
    {
        return m_binary;
    }
    
    /*
     * Deletes the associated temporary file.
     * @see com.branerix.gwtui.server.Resource#destroy()
     */
    public void destroy()
    {
        // Afterwards getPath returns "" and getFile throws until addFile is called again.
        if (m_file != null)
        {
            FileUtils.deleteQuietly(m_file);
            m_file = null;
        }
    }
    
    /**
     * Gets the fully qualified file path associated with this object.
     * @return
     */
    public String getPath()
    {
        // Returns "" rather than null when no file exists, and toString shows the same.
        return (m_file == null ? "" : m_file.getAbsolutePath());
    }
    
    /**
     * Gets a private file object handle.
     * @return
     * @throws IllegalStateException When there is no file created associated with this object.
     */
    public File getFile()
    {
        if (m_file == null)
            throw new IllegalStateException("Not a valid file: " + this);
        
        return m_file;
    }
    
    /**
     * Creates a valid file path and object using the file path.
     * @param a_extension
     * @return
     */
    public String addFile(String a_extension)
    {
        // Each call creates a new temporary file and replaces the one held.
        try
        {
            // Create the actual file for this object
            m_file = FileUtil.createTempFile("upload-", a_extension);
            
            // Return the path into the temporary file
            return getPath();
        }
        catch (IOException e)
        {
            // Unchecked because the item factory's createItem, its caller, cannot throw
            // IOException.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Creates a valid file path and object using the default extension.
     * @return
     */
    public String addFile()
    {
        return addFile("txt");
    }
    
    /**
     * Get the tracking ID associated with this object.
     * @return
     */
    public String getId()
    {
        return m_id;
    }
    
    public String toString()
    {
        // Uses getPath rather than getFile, so it works even when no file exists.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("id", m_id)
            .append("binary", m_binary)
            .append("file", getPath())
            .toString();
    }
}
