package com.branerix.gwtui.server.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Converts CR (\r or \0x0d) to CRLF (\r\n, \0x0d 0x0a) and LF (\n or \0x0a) to CRLF.  
 * Also will convert UTF-16LE and UTF-16BE with CRLF.
 */
public class CRLFOutputStream extends FilterOutputStream
{
    /**
     * The zero high byte that pairs with CR or LF in a UTF-16 code unit; writeCRLF puts one
     * between CR and LF.
     */
    private static final byte EMPTY = 0;
    private static final byte CR    = 13;
    private static final byte LF    = 10;
    
    private static final int UNDEFINED = -99;
    
    /**
     * The last two bytes seen, kept across calls so a CRLF split between two writes is not
     * doubled.
     */
    private int m_prevLast = -1;
    private int m_last = -1;
    private boolean m_utf16 = false;
    /**
     * Set for exactly one byte: the zero half of an LF that was dropped because its CR already
     * produced CRLF.
     */
    private boolean m_skipEmpty = false;
    
    private int m_first = UNDEFINED;
    private int m_second = UNDEFINED;
    
    /**
     * Default constructor.
     * @param a_out Output stream to write to.
     */
    public CRLFOutputStream(OutputStream a_out)
    {
        super(a_out);
    }
    
    /**
     * Constructs with a given UTF-16 flag.  UTF-16 output is also detected
     * from a leading byte order mark while writing.
     * @param a_out
     * @param a_utf16
     */
    public CRLFOutputStream(OutputStream a_out, boolean a_utf16)
    {
        super(a_out);
        m_utf16 = a_utf16;
    }
    
    /**
     * In UTF-16LE, input 0D 00 becomes 0D 00 0A here, and the input's own 00 follows, giving 0D 00
     * 0A 00.
     */
    private void writeCRLF() throws IOException
    {
        out.write(CR);
        if (m_utf16)
            out.write(EMPTY);
        out.write(LF);
    }
    
    @Override
    public void write(int a_byte) throws IOException
    {
        // The skip flag is used up by this byte, whatever it is.
        boolean skipEmpty = m_skipEmpty;
        m_skipEmpty = false;
        
        if (a_byte == CR)
        {
            writeCRLF();
        }
        else if (a_byte == LF)
        {
            // An LF right after a CR is dropped, since the CR already produced CRLF; in UTF-16 the
            // LF's zero half is dropped next.
            if (!wroteCRLF())
                writeCRLF();
            else
                m_skipEmpty = m_utf16;
        }
        else if (!skipEmpty || a_byte != EMPTY)
            out.write(a_byte);
        
        m_prevLast = m_last;
        m_last = a_byte;
        
        checkBOM(a_byte);
    }

    /*
     * Looks for the possibility that this is UTF-16LE or UTF-16BE
     */
    private void checkBOM(int a_byte)
    {
        if (m_utf16)
            return;
        
        // Only the first two bytes of the stream are examined; after that the mode is fixed.
        if (m_second != UNDEFINED)
            return;
        
        if (m_first == UNDEFINED)
        {
            m_first = a_byte;
        }
        else
        {
            m_second = a_byte;
            
            // Signed values come from byte arrays, unsigned ones from write(int)
            if (m_first == -1 && m_second == -2)
                m_utf16 = true;
            else if (m_first == -2 && m_second == -1)
                m_utf16 = true;
            else if (m_first == 255 && m_second == 254)
                m_utf16 = true;
            else if (m_first == 254 && m_second == 255)
                m_utf16 = true;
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
            // Array bytes are sign-extended, so BOM bytes arrive as -1 and -2; CR and LF compare
            // the same either way.
            int c = a_byteArray[i];
            checkBOM(c);
            boolean skipEmpty = m_skipEmpty;
            m_skipEmpty = false;
            if (c == CR)
            {
                // Unchanged bytes are passed on in runs; the run before a line end is written
                // first, and the next run starts after it.
                out.write(a_byteArray, start, i - start);
                writeCRLF();
                start = i + 1;
            }
            else if (c == LF)
            {
                // An LF that completes an already written CRLF is dropped; in UTF-16, if it starts
                // a new run, its zero byte is dropped too.
                if (!wroteCRLF())
                {
                    out.write(a_byteArray, start, i - start);
                    
                    writeCRLF();
                }
                else if (m_utf16 && start == i)
                    m_skipEmpty = true;
                
                start = i + 1;
            }
            else if (skipEmpty && c == EMPTY)
                start = i + 1;
            
            m_prevLast = m_last;
            m_last = c;
        }
        
        if (last - start > 0)
            out.write(a_byteArray, start, last - start);
    }
    
    private boolean wroteCRLF()
    {
        return (m_utf16 && m_prevLast == CR) || (!m_utf16 && m_last == CR);
    }
}
