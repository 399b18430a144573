package com.branerix.erpln.protocol;

import java.io.DataOutputStream;
import java.io.IOException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Writes the client to server frames of the socket transport: an i32 indicator
 * followed by the fixed fields of the request (numbers big-endian, strings as
 * writeUTF, buffers as i32 length and bytes) - the mirror of SockNetReader.
 */
public class SockConnector implements Connector, BdeConnector
{
    private static final Logger LOG = ESAPI.getLogger(SockConnector.class);

    private final DataOutputStream m_os;

    public SockConnector(DataOutputStream a_os)
    {
        m_os = a_os;
    }

    /**
     * Writes one frame; the fields are Integer (i32), String (UTF) or byte[] (i32 length + bytes).
     */
    private synchronized void sendFrame(int a_indicator, Object... a_fields)
    {
        try
        {
            m_os.writeInt(a_indicator);
            for (Object field : a_fields)
            {
                if (field instanceof Integer)
                {
                    m_os.writeInt(((Integer) field).intValue());
                }
                else if (field instanceof String)
                {
                    m_os.writeUTF((String) field);
                }
                else
                {
                    byte[] buffer = (field == null) ? new byte[0] : (byte[]) field;
                    m_os.writeInt(buffer.length);
                    m_os.write(buffer);
                }
            }
            m_os.flush();
        }
        catch (IOException e)
        {
            // the read loop of the message server notices the broken connection
            LOG.error(Logger.EVENT_FAILURE, "Sending frame " + a_indicator + " failed", e);
        }
    }

    @Override
    public void sendInitProtocol(int a_protocolVersion, ConnectionConfig a_connectData)
    {
        sendFrame(14, a_protocolVersion, a_connectData.getCompany());
    }

    @Override
    public void sendOpenBdeRequest(int iCompany)
    {
        sendFrame(16, iCompany);
    }

    @Override
    public void sendOpenFileRequest(String a_serverFile, int a_mode, boolean a_polling)
    {
        sendFrame(a_polling ? 12 : 3, a_serverFile, a_mode);
    }

    @Override
    public void sendReadRequest(int a_fileId)
    {
        sendFrame(5, a_fileId);
    }

    @Override
    public void sendWriteRequest(int a_fileId, boolean a_eof, byte[] a_buffer)
    {
        sendFrame(7, a_fileId, a_eof ? 1 : 0, a_buffer);
    }

    @Override
    public void sendCloseRequest(int a_fileId)
    {
        sendFrame(9, a_fileId);
    }

    @Override
    public void sendStopConnector()
    {
        sendFrame(11);
    }

    @Override
    public void sendPubInitAck(int a_consumerVersion, int a_returnValue, byte[] a_metaData)
    {
        sendFrame(33, a_consumerVersion, a_returnValue, a_metaData);
    }

    @Override
    public void sendPubBdeAck(int a_returnValue)
    {
        sendFrame(35, a_returnValue);
    }

    @Override
    public void setProtocolVersion(int iVersion)
    {
        // the frames are the same for all protocol versions
    }

    @Override
    public void sendDispatchBde(int a_bdeId, String a_bdeName, String a_bdeMethod, byte[] a_request)
    {
        sendFrame(18, a_bdeId, a_bdeName, a_bdeMethod, a_request);
    }

    @Override
    public void sendDispatchBOD(int a_bdeId, byte[] a_header, byte[] a_request)
    {
        sendFrame(28, a_bdeId, a_header, a_request);
    }

    @Override
    public void sendExecuteDll(int a_bdeId, byte[] a_request)
    {
        sendFrame(1, a_bdeId, a_request);
    }

    @Override
    public void sendExecuteQuery(int a_bdeId, byte[] a_request)
    {
        sendFrame(30, a_bdeId, a_request);
    }

    @Override
    public void sendSimpleCommand(int a_bdeId, int a_indicator)
    {
        sendFrame(a_indicator, a_bdeId);
    }
}
