/*
 * Rewrites a byte stream so that each CR directly followed by LF becomes a lone LF, while any
 * other CR is kept. A CR is never written when it is seen; m_last remembers it, and the next byte
 * decides its fate: an LF drops it, anything else writes it first. Both write paths and flush
 * share m_last, so a CR at the end of one array is settled by the first byte of the next write.
 * For example, "a\r\nb\rc" comes out as "a\nb\rc".
 */
package com.branerix.gwtui.server.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Converts CRLF (\r\n, \0x0d\0x0a) to just LF (\n or \0x0a).
 */
public class LFOutputStream extends FilterOutputStream
{
    private static final byte CR = 13;
    private static final byte LF = 10;
    
    private int m_last = -1;
    
    /**
     * Default constructor.
     * @param a_out
     */
    public LFOutputStream(OutputStream a_out)
    {
        super(a_out);
    }

    @Override
    public void write(int a_byte) throws IOException
    {
        if (a_byte == CR)
        {
            if (m_last == CR)
                out.write(CR);
        }
        else if (a_byte == LF)
        {
            out.write(LF);
        }
        else
        {
            if (m_last == CR)
                out.write(CR);
            out.write(a_byte);
        }
        
        m_last = a_byte;
    }
    
    @Override
    public void flush() throws IOException
    {
        out.flush();
        // A trailing CR can't wait for a following byte here, so it is written now and forgotten;
        // an LF that arrives later then yields "\r\n" anyway.
        if (m_last == CR)
        {
            out.write(CR);
            out.flush();
            m_last = -1;
        }
    }

    @Override
    public void write(byte[] a_byteArray) throws IOException
    {
        write(a_byteArray, 0, a_byteArray.length);
    }

    @Override
    public void write(byte[] a_byteArray, int a_offset, int a_length) throws IOException
    {
        int start = a_offset;
        int last = start + a_length;
        
        for (int i = start; i < last; i++)
        {
            if (a_byteArray[i] == CR)
            {
                out.write(a_byteArray, start, i - start);
                
                // Only the earlier held CR goes out; the current one stays pending in m_last.
                if (m_last == CR)
                    out.write(CR);
                
                start = i + 1;
            }
            else if (a_byteArray[i] == LF)
            {
                out.write(a_byteArray, start, i - start);
                
                out.write(LF);
                start = i + 1;
            }
            else if (m_last == CR)
            {
                out.write(CR);
            }
            
            m_last = a_byteArray[i];
        }
        
        if (last - start > 0)
            out.write(a_byteArray, start, last - start);
    }
}
