/*
 * Decodes incoming protocol frames from a data stream into DsMessage objects. readMessage reads a
 * leading int indicator and picks a frame reader. That reader fixes the message family and reads a
 * set sequence of attributes through readAttribute, and the result is then tagged with the
 * indicator and a type. readAttribute maps each data type code to an int, byte, short, string,
 * byte block or array reader, all pulling big-endian values from the one stream in the order the
 * frame lists them. Array and byte block readers grow their buffers in steps, so a declared length
 * alone never allocates more than READ_CHUNK elements before data arrives.
 */
package com.branerix.erpln.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Arrays;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Reads protocol messages from a socket input stream.
 */
public final class SockNetReader implements NetReader
{
    /**
     * Construct the SockNetReader object
     * @param is stream to read from
     */
    public SockNetReader(DataInputStream is)
    {
        // Every read in this class advances this one stream, so readMessage expects it positioned
        // at the start of a frame.
        m_is = is;
    }

    /**
     * Read a message from the socket stream.
     * @return The read message
     * @exception IOException Some I/O error occurred
     */
    @Override
    public DsMessage readMessage()
        throws IOException
    {
        DsMessage dsMes = null;
        // Each frame opens with a 4-byte indicator; a stream that ends here surfaces as the
        // EOFException that DataInputStream.readInt throws.
        int indicator = m_is.readInt();

        // The indicator alone decides the frame layout; reading the wrong layout would leave the
        // stream misaligned for the next read, since no frame length is read to skip by.
        switch(indicator)
        {
            case 17:
                dsMes = readBdeOpenAckFrame();
                break;
            case 21:
                dsMes = readBdeLocStartAck();
                break;
            case 23:
                dsMes = readBdeLocAbortAck();
                break;
            case 25:
                dsMes = readBdeLocCommitAck();
                break;
            case 27:
                dsMes = readBdeCloseAck();
                break;
            case 19:
                dsMes = readBdeDispAckFrame();
                break;
            case 29:
                dsMes = readBodDispAckFrame();
                break;
            case 15:
                dsMes = readInitRepFrame();
                break;
            case 4:
                dsMes = readFileOpenAckFrame();
                break;
            case 6:
                dsMes = readFileReadAckFrame();
                break;
            case 8:
                dsMes = readFileWriteAckFrame();
                break;
            case 10:
                dsMes = readFileCloseAckFrame();
                break;
            case 2:
                dsMes = readExecDllAckFrame();
                break;
            case 31:
                dsMes = readExecSqlAckFrame();
                break;
            case 32:
                dsMes = readPubInitReq();
                break;
            case 34:
                dsMes = readPubBdeReq();
                break;
            case 36:
                dsMes = readPubBodReq();
                break;
            // Unknown indicators end the read before any message exists, so the dsMes dereference
            // below never sees null.
            default:
                throw new IOException("Unexpected message indicator: " + indicator);
        }
        // Keep the raw indicator on the message
        DsAttribute dsAttr = new DsAttribute(353);
        // The indicator is kept as attribute 353 because several indicators share a layout; for
        // example 21, 23, 25 and 27 all read attributes 8 and 52.
        dsAttr.setValue(indicator);
        dsMes.addAttribute(dsAttr);
        // Every decoded message gets the same type 24; family and attributes carry the difference
        // between frames.
        dsMes.setType(24);
        // The guard skips building the toString text when debug logging is off.
        if ( LOG.isDebugEnabled() )
        {
            LOG.debug(Logger.EVENT_UNSPECIFIED, dsMes.toString());
        }

        return dsMes;
    }

    /**
     * Reads int 223, strings 200, 62 and 15, int 52, and then optionally string 274, in the order
     * the sender writes them.
     */
    private DsMessage readInitRepFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(1);

        readAttribute(223,      dsMes, 1);
        // 223 must be read first because its value, fetched back from the message, decides whether
        // the trailing 274 field exists; with version 5 the frame ends after 52.
        int serverProtocolVersion = dsMes.getAttribute(223).getValueInt();
        readAttribute(200,      dsMes, 3);
        readAttribute(62,       dsMes, 3);
        readAttribute(15,       dsMes, 3);
        readAttribute(52,       dsMes, 1);
        /**
         * Attribute 274 is only received with protocol version 6 onwards
         */
        if ( serverProtocolVersion >= 6 ) {
            readAttribute(274, dsMes, 3);
        }

        return dsMes;
    }


    /**
     * Frames for indicators 4, 6, 8, 10 and 15 use family 1, the acknowledgements read with
     * attribute 8 use family 2, and the three Pub requests use family 3.
     */
    private DsMessage readFileOpenAckFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(1);
        readAttribute(349,   dsMes, 1);
        return dsMes;
    }

    private DsMessage readFileReadAckFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(1);
        readAttribute(349,      dsMes, 1);
        readAttribute(52,       dsMes, 1);
        // Attribute 215 is a length-prefixed byte block read by readVoid, which makes this frame
        // variable in length.
        readAttribute(215,      dsMes, 4);
        return dsMes;
    }

    private DsMessage readFileWriteAckFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(1);
        readAttribute(349,      dsMes, 1);
        readAttribute(52,       dsMes, 1);
        return dsMes;
    }

    private DsMessage readFileCloseAckFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(1);
        readAttribute(349,      dsMes, 1);
        readAttribute(52,       dsMes, 1);
        return dsMes;
    }


    private DsMessage readBdeOpenAckFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(2);
        readAttribute(8,        dsMes, 1);
        return dsMes;
    }

    private DsMessage readBdeDispAckFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(2);
        readAttribute(8,        dsMes, 1);
        readAttribute(52,       dsMes, 1);
        readAttribute(215,      dsMes, 4);

        return dsMes;
    }

    private DsMessage readBodDispAckFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(2);
        readAttribute(8,        dsMes, 1);
        readAttribute(52,       dsMes, 1);
        readAttribute(215,      dsMes, 4);
        return dsMes;
    }

    private DsMessage readExecDllAckFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(2);
        readAttribute(8,        dsMes, 1);
        readAttribute(215,      dsMes, 4);

        return dsMes;
    }

    private DsMessage readExecSqlAckFrame()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(2);
        readAttribute(8,        dsMes, 1);
        readAttribute(215,      dsMes, 4);
        return dsMes;
    }

    private DsMessage readBdeLocStartAck()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(2);
        readAttribute(8,        dsMes, 1);
        readAttribute(52,       dsMes, 1);
        return dsMes;
    }

    private DsMessage readBdeLocAbortAck()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(2);
        readAttribute(8,        dsMes, 1);
        readAttribute(52,       dsMes, 1);
        return dsMes;
    }

    private DsMessage readBdeLocCommitAck()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(2);
        readAttribute(8,        dsMes, 1);
        readAttribute(52,       dsMes, 1);
        return dsMes;
    }

    private DsMessage readBdeCloseAck()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(2);
        readAttribute(8,        dsMes, 1);
        readAttribute(52,       dsMes, 1);
        return dsMes;
    }

    private DsMessage readPubInitReq()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(3);

        readAttribute(223,      dsMes, 1);
        return dsMes;
    }

    private DsMessage readPubBdeReq()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(3);

        readAttribute(215,      dsMes, 4);
        return dsMes;
    }

    private DsMessage readPubBodReq()
        throws IOException
    {
        DsMessage dsMes = new DsMessage();
        dsMes.setFamily(3);

        // Each byte block carries its own int length, so reading 215 starts right after the last
        // byte of 33.
        readAttribute(33,       dsMes, 4);
        readAttribute(215,      dsMes, 4);
        return dsMes;
    }


    /**
     * Reads one value of the given data type code, wraps it as an attribute of a_attributeType and
     * appends it to a_message.
     */
    private void readAttribute(
                    int           a_attributeType,
                    DsMessage     a_message,
                    int dataType
                ) throws IOException
    {
        DsAttribute attr = new DsAttribute(a_attributeType);

        switch (dataType)
        {
            // Codes 1 and 2 both read a 4-byte int, just as 6 and 8 both read an int array.
            case 1:
            case 2:
                attr.setValue(m_is.readInt());
                break;
            case 3:
                attr.setValue(readString());
                break;
            case 4:
                attr.setValue(readVoid());
                break;
            // Code 10 yields 0 to 255 because readUnsignedByte does not sign-extend.
            case 10:
                attr.setValue(m_is.readUnsignedByte());
                break;
            case 6:
            case 8:
                attr.setValue(readIntArray());
                break;
            case 11:
                attr.setValue(m_is.readShort());
                break;
            case 5:
                attr.setValue(readShortArray());
                break;
            // Any unlisted code, for example 7 or 9, fails the read; the frame readers here only
            // pass 1, 3 and 4.
            default:        
                throw new IOException("Illegal attribute type: " + 
                              attr.getDataType() + "for attribute: " + a_attributeType);
        }
        // Reached only after the value was read, so a failed read adds no attribute to the
        // message.
        a_message.addAttribute(attr);
    }

    /**
     * Read utf8 string
     *
     * @return A string
     * @exception IOException Some I/O error occured
     */
    private String readString() throws IOException
    {
        try
        {
            // readUTF reads a 2-byte unsigned length and then that many bytes of modified UTF-8,
            // which limits strings to 65535 encoded bytes.
            String retStr = m_is.readUTF();
            return retStr;
        }
        catch(UTFDataFormatException e)
        {
            // Malformed encoding becomes a plain IOException with a fixed message, the same type
            // thrown for other I/O failures.
            throw new IOException("UTF-8 String format error");
        }
    }

    /**
     * Read a length prefixed array of bytes
     * @return The bytes read
     * @exception IOException Some I/O error occurred
    */
    private byte[] readVoid() throws IOException 
    {
        int totalRead = 0;
        int length = m_is.readInt();

        // Unlike readArrayLength, a negative length is not an error here: it is clamped to 0 and
        // an empty array is returned with no further reads.
        if ( length < 0 )
            length = 0;

        // Capacity starts at no more than READ_CHUNK; for example length 20000 starts at 8192,
        // grows to 16384 and then to 20000, so the returned array is exactly length bytes long.
        byte[] buffer = new byte[Math.min(length, READ_CHUNK)];
            int part;
            while ( totalRead < length )
            {
                // Growth happens only once the buffer is full, so read never receives a
                // zero-length window.
                if ( totalRead == buffer.length )
                {
                    buffer = Arrays.copyOf(buffer, nextCapacity(buffer.length, length));
                }
                // read may return fewer bytes than asked for; a return of 0 is retried and -1
                // means the stream ended before length bytes arrived.
                do
                {
                    part = m_is.read(buffer, totalRead, buffer.length - totalRead);
                    if (part < 0)
                    {
                        throw new IOException("unexpected EOF read");
                    }
                }
                while (part == 0);
                totalRead += part;
            }
        return buffer;
    }

    private short[] readShortArray() throws IOException
    {
        // Negative lengths throw, so length 0 gives an empty array and no element reads.
        int length = readArrayLength();
        short[] buffer = new short[Math.min(length, READ_CHUNK)];
        for ( int i=0; i<length; i++)
        {
            // Same stepwise growth as readVoid: length 10000 starts at 8192 and grows to 10000
            // when index 8192 is reached.
            if ( i == buffer.length )
            {
                buffer = Arrays.copyOf(buffer, nextCapacity(buffer.length, length));
            }
            buffer[i] = m_is.readShort();
        }
        return buffer;
    }

    private int[] readIntArray() throws IOException
    {
        int length = readArrayLength();
        // An int count is followed by that many 4-byte big-endian ints, with capacity growing as
        // in readShortArray.
        int[] buffer = new int[Math.min(length, READ_CHUNK)];
        for ( int i=0; i<length; i++)
        {
            if ( i == buffer.length )
            {
                buffer = Arrays.copyOf(buffer, nextCapacity(buffer.length, length));
            }
            buffer[i] = m_is.readInt();
        }
        return buffer;
    }

    private int readArrayLength() throws IOException
    {
        int length = m_is.readInt();
        if ( length < 0 )
        {
            throw new IOException("Illegal array length: " + length);
        }
        return length;
    }

    private static int nextCapacity(int current, int length)
    {
        // Long arithmetic keeps 2 * current from overflowing int for large buffers, and the min
        // with length brings the result back into int range, so the last growth lands exactly on
        // length.
        return (int) Math.min((long) length, 2L * current);
    }

    /**
     * Caps initial capacity in elements, not bytes, for every array and byte block reader.
     */
    private static final int READ_CHUNK = 8192;

    private DataInputStream m_is;

    private static final Logger LOG = ESAPI.getLogger(SockNetReader.class);
}
