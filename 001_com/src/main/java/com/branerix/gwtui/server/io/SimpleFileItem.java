/*
 * Gives a FileItem whose field name is fixed at construction and whose headers are simply stored
 * and returned, while every data-access or mutating operation throws
 * UnsupportedOperationException. isFormField and isInMemory always report false. Content type,
 * name and output stream are left abstract for subclasses to supply.
 */
package com.branerix.gwtui.server.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;

/**
 * Minimal file item; most operations are unsupported.
 */
public abstract class SimpleFileItem implements FileItem
{
    private final String m_fieldName;
    /**
     * Stays null until setHeaders is called; getHeaders returns it unchanged.
     */
    private FileItemHeaders m_headers;

    public SimpleFileItem(String a_fieldName)
    {
        m_fieldName = a_fieldName;
    }
    
    public void delete()
    {
        throw new UnsupportedOperationException("delete");
    }

    public byte[] get()
    {
        throw new UnsupportedOperationException("get");
    }

    public String getFieldName()
    {
        return m_fieldName;
    }

    public InputStream getInputStream() throws IOException
    {
        throw new UnsupportedOperationException("getInputStream");
    }

    public long getSize()
    {
        throw new UnsupportedOperationException("getSize");
    }

    public String getString()
    {
        throw new UnsupportedOperationException("getString");
    }

    public String getString(String a_arg0) throws UnsupportedEncodingException
    {
        throw new UnsupportedOperationException("getString(arg)");
    }

    /**
     * Returning false means any caller that branches on this flag treats each item as a file
     * upload, whatever field it was created for.
     */
    public boolean isFormField()
    {
        return false;
    }

    public boolean isInMemory()
    {
        return false;
    }

    public void setFieldName(String a_fieldName)
    {
        throw new UnsupportedOperationException("setFieldName");
    }

    public void setFormField(boolean a_formField)
    {
        throw new UnsupportedOperationException("setFormField");
    }

    public void write(File a_file) throws Exception
    {
        throw new UnsupportedOperationException("write");
    }

    /* (non-Javadoc)
     * @see org.apache.commons.fileupload.FileItem#getHeaders()
     */
    public FileItemHeaders getHeaders()
    {
        return m_headers;
    }

    /* (non-Javadoc)
     * @see org.apache.commons.fileupload.FileItem#setHeaders(org.apache.commons.fileupload.FileItemHeaders)
     */
    public void setHeaders(FileItemHeaders a_headers)
    {
        m_headers = a_headers;
    }
}
