package com.branerix.gwtui.server.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.output.NullOutputStream;

/**
 * Handles the saving of an individual file during web server upload.
 */
public class WebServerFileItem extends SimpleFileItem
{
    private final String m_contentType;
    private final String m_fileName;
    /**
     * Together with m_binary, this decides whether CRLF is converted to LF while saving.
     */
    private final boolean m_clientWindows;

    private String m_path;
    private boolean m_binary;
    
    /**
     * Constructs the direct file object for upload from the web server.
     * @param a_fieldName
     * @param a_contentType
     * @param a_fileName
     * @param a_path
     * @param a_clientWindows
     */
    public WebServerFileItem(String a_fieldName, String a_contentType, String a_fileName, String a_path, boolean a_clientWindows)
    {
        super(a_fieldName);

        m_contentType = a_contentType;
        m_fileName = a_fileName;
        m_clientWindows = a_clientWindows;

        m_path = a_path;
    }
    
    /**
     * Flags if this file is considered to be binary.
     * If the file is text and uploaded from a Windows client then the line endings will be converted.
     * @param a_binary
     */
    public void setBinary(boolean a_binary)
    {
        m_binary = a_binary;
    }

    public String getContentType()
    {
        return m_contentType;
    }

    public String getName()
    {
        return m_fileName;
    }
    
    public OutputStream getOutputStream() throws IOException
    {
        // Items without a file name, such as plain form fields, have their content discarded.
        if (!isValidFileItem())
            return new NullOutputStream();
        
        try
        {
            OutputStream os = new FileOutputStream(m_path);
            
            // Only text from Windows clients is converted; binary uploads are stored byte for
            // byte.
            if (m_clientWindows && !m_binary)
                os = new LFOutputStream(os);
            
            return os;
        }
        catch(IOException e)
        {
            // Keeps the original failure as the cause.
            throw new IOException("Failed to open file for write", e);
        }
    }
    
    public boolean isValidFileItem()
    {
        // A null or empty name both mean no file was chosen.
        return !(m_fileName == null || m_fileName.isEmpty());
    }
}
