/*
 * Runs the read loop for one socket connection, reading frames through the inherited net reader
 * while m_running holds and routing each by family. Family 2 replies are matched to JcaHandlerImpl
 * instances kept by manager id, filled when an open-manager reply (attribute 353 equal to 17)
 * carries a non-negative id in attribute 8. A message that breaks the protocol is logged, recorded
 * in the errors and signalled, and reading goes on; read failures are signalled only while still
 * running, so a stop is not reported as an error.
 */
package com.branerix.erpln.protocol;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Message server of the socket transport. Reads the frames the backend sends
 * and hands them over: family 1 (connector replies) to the MessageServer,
 * family 2 (BDE manager replies) to the JcaHandler with the id of attribute 8,
 * family 3 (publish requests) to the listener.
 */
public class SockMessageServer extends MessageServer
{
    private static final Logger LOG = ESAPI.getLogger(SockMessageServer.class);

    /**
     * Manager id to handler; filled only by successful open replies and looked up for every other
     * family 2 message.
     */
    private final Hashtable<Integer, JcaHandlerImpl> m_handlers = new Hashtable<>();

    public SockMessageServer(Socket a_socket, SockNetReader a_netReader, ConnectionConfig a_connectData)
    {
        super(a_socket, a_netReader, a_connectData);
    }

    @Override
    public void run()
    {
        logConnectionData();
        while (m_running)
        {
            try
            {
                DsMessage message = m_netReader.readMessage();
                // The inner try keeps protocol errors apart from I/O errors, so one unexpected
                // message does not end the loop.
                try
                {
                    handleMessage(message);
                }
                catch (ThreeGLException e)
                {
                    LOG.error(Logger.EVENT_FAILURE, "Unexpected message: " + message, e);
                    m_errors.add("Protocol error: " + e.getMessage());
                    signalException(e);
                }
            }
            catch (IOException e)
            {
                // An I/O error seen after m_running was cleared is dropped.
                if (m_running)
                {
                    signalException(e);
                }
            }
        }
    }

    private void handleMessage(DsMessage a_message) throws ThreeGLException
    {
        switch (a_message.getFamily())
        {
            case 1:
                dispatchReplyMessage(a_message);
                break;

            case 2:
                DsAttribute idAttr = a_message.getAttribute(8);
                // A missing attribute 8 gives -1, which reports a failed open or finds no handler.
                int id = (idAttr == null) ? -1 : idAttr.getValueInt();
                // Attribute 353 is read without a null check, so every family 2 message must carry
                // it.
                if (a_message.getAttribute(353).getValueInt() == 17)
                {
                    // reply to the open BDE manager request: 8 is the id or an error code
                    if (id >= 0)
                    {
                        // The connector is cast to BdeConnector; SockConnector implements both
                        // interfaces.
                        JcaHandlerImpl handler = new JcaHandlerImpl(this, (BdeConnector) m_connector, id);
                        m_handlers.put(Integer.valueOf(id), handler);
                        setBdeManager(handler);
                    }
                    else
                    {
                        // The negative value from attribute 8 is passed on as the error code.
                        startBdeManagerFailed(id);
                    }
                }
                else
                {
                    JcaHandlerImpl handler = m_handlers.get(Integer.valueOf(id));
                    if (handler == null)
                    {
                        // Ends in the protocol error path of run, which logs and signals it.
                        throw new ThreeGLException("Reply for unknown BDE manager " + id);
                    }
                    handler.dispatchReplyMessage(a_message);
                }
                break;

            case 3:
                dispatchPubMessage(a_message);
                break;

            default:
                throw new ThreeGLException("Unexpected message family: " + a_message.getFamily());
        }
    }
}
