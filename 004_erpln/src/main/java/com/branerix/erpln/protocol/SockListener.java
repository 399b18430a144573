/*
 * Accepts inbound socket connections from backends on one port and turns each into a
 * SockMessageServer with its own reader and connector. The acceptor runs on a daemon thread and
 * registers each server in a list shared under the object lock. Servers deregister through
 * removeMessageServer and pass BDE messages through onBDEMessage to the single consumer set at
 * activation, along with the stored metadata. endListener closes the server socket, which ends the
 * accept loop, and stops every remaining server.
 */
package com.branerix.erpln.protocol;

import com.branerix.erpln.jca.BDEConsumer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Inbound socket transport (socketin): accepts the connections of publishing
 * backends and gives their BDE messages to the consumer.
 */
public class SockListener implements Listener, Runnable
{
    private static final Logger LOG = ESAPI.getLogger(SockListener.class);

    private ServerSocket m_serverSocket;
    private BDEConsumer m_consumer;
    private byte[] m_metaData;
    /**
     * Guarded by this: the acceptor thread adds, removeMessageServer removes and endListener
     * clears.
     */
    private final List<MessageServer> m_servers = new ArrayList<>();

    /**
     * Starts listening on the port; each accepted connection gets its own message server.
     */
    public synchronized void activateListener(int a_port, BDEConsumer a_consumer, byte[] a_metaData)
        throws BaanConnectionException
    {
        // One active listener per instance: a second activation fails with code 6 until
        // endListener has set the socket back to null.
        if (m_serverSocket != null)
        {
            throw new BaanConnectionException("Listener already active", 6);
        }
        m_consumer = a_consumer;
        m_metaData = a_metaData;
        try
        {
            m_serverSocket = new ServerSocket(a_port);
        }
        catch (IOException e)
        {
            throw new BaanConnectionException("Listening on port " + a_port + " failed", 1, e);
        }
        // A daemon thread, so an acceptor blocked in accept does not keep the JVM alive.
        Thread acceptor = new Thread(this, "SockListener-" + a_port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public void run()
    {
        // A local copy, because endListener nulls the field; the loop ends once this copied socket
        // is closed.
        ServerSocket serverSocket = m_serverSocket;
        while (serverSocket != null && !serverSocket.isClosed())
        {
            try
            {
                Socket socket = serverSocket.accept();
                // Disables Nagle's algorithm so small reply frames are sent at once.
                socket.setTcpNoDelay(true);
                // No connection config is passed: an inbound connection has no login data of its
                // own.
                SockMessageServer server = new SockMessageServer(socket,
                        new SockNetReader(new DataInputStream(socket.getInputStream())), null);
                // Connector and listener are set before start, so the server's thread can reply
                // and publish from its first frame.
                server.setConnectorObject(new SockConnector(new DataOutputStream(socket.getOutputStream())));
                server.setListener(this);
                synchronized (this)
                {
                    m_servers.add(server);
                }
                server.start();
            }
            catch (IOException e)
            {
                // Closing the socket in endListener makes accept throw; that expected exception is
                // not logged.
                if (!serverSocket.isClosed())
                {
                    LOG.error(Logger.EVENT_FAILURE, "Accepting a backend connection failed", e);
                }
            }
        }
    }

    /**
     * Stops listening and closes the connections.
     */
    public synchronized void endListener()
    {
        if (m_serverSocket != null)
        {
            try
            {
                m_serverSocket.close();
            }
            catch (IOException e)
            {
                // nothing to do
            }
            m_serverSocket = null;
        }
        // A copy is iterated, so a removeMessageServer call made while a server stops cannot
        // disturb the loop.
        for (MessageServer server : new ArrayList<>(m_servers))
        {
            server.stopServer();
        }
        m_servers.clear();
    }

    @Override
    public byte[] getMetaData()
    {
        return m_metaData;
    }

    @Override
    public int onBDEMessage(byte[] a_bdeMessage)
    {
        // The consumer's return value goes back to the message server unchanged.
        return m_consumer.onBDEMessage(a_bdeMessage);
    }

    @Override
    public synchronized void removeMessageServer(MessageServer a_server)
    {
        m_servers.remove(a_server);
    }
}
