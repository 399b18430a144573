/*
 * Represents a remote connector object that registers itself with the message server when
 * initialised and sends file, protocol and control requests as OLE events. Incoming change
 * messages of type 24 go to the message server's reply dispatcher, while other types lose
 * attribute 7 first. Each send method puts a request code into attribute 353 and its arguments
 * into further attributes. The protocol version stored through setProtocolVersion decides whether
 * sendOpenBdeRequest includes the company number.
 */
package com.branerix.erpln.protocol;

import java.util.Hashtable;

public class DsConnector extends DsObject implements Connector
{
    /**
     * Integer pairs shared by every instance; the first entries include attributes this class
     * sends or strips, such as 353, 349, 50 and 7.
     */
    private static final int[][] s_attributeList =
    {
        { 67,  4 },
        { 7,   3 },
        { 215, 2 },
        { 353, 2 },
        { 349, 2 },
        { 50,  2 },
        { 244, 2 },
        { 223, 2 },
        { 200, 2 },
        { 8,   2 },
        { 62,  2 },
        { 15,  2 },
        { 52,  2 },
        { 274, 2 }
    };

    /**
     * Built once at class load from s_attributeList and returned by getAttributeTable for all
     * instances.
     */
    private static final Hashtable s_attributeTable = createAttributeHashTable(
                                                          s_attributeList);

    private int m_pid;

    /**
     * Starts at 1, so open-BDE requests leave out the company until setProtocolVersion raises it.
     */
    private int m_protocolVersion = 1;

    public DsConnector(DsMessageServer a_msgServer, int a_oid, String a_name)
    {
        super(a_msgServer, a_oid, a_name);
        m_type = 61;
    }

    public static int[][] getAttributeList()
    {
        return s_attributeList;
    }

    @Override
    protected Hashtable getAttributeTable()
    {
        return s_attributeTable;
    }

    @Override
    protected void initObject(DsMessage a_request) throws ThreeGLException
    {
        // Makes this instance the server's connector object; nothing else is initialised here.
        m_msgServer.setConnectorObject(this);
    }

    @Override
    protected void changeObject(DsMessage a_request) throws ThreeGLException
    {
        // Type 24 messages go to the server's reply dispatcher; in both branches
        // super.changeObject runs afterwards.
        if(a_request.getType() == 24)
            m_msgServer.dispatchReplyMessage(a_request);
        else
        {
            // Non-reply requests get attribute 7 stripped.
            Hashtable attributes = a_request.getAttributes();
            // new Integer(7) matches an Integer key by equals, so an entry keyed by the number 7
            // is removed.
            attributes.remove(new Integer(7));
        }
        super.changeObject(a_request);
    }

    public void setPid(int a_pid)
    {
        m_pid = a_pid;
    }

    @Override
    protected int getProcessGroup()
    {
        return m_pid;
    }

    @Override
    public void sendInitProtocol(int    a_protocolVersion,
                                 ConnectionConfig a_connectData)
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        // Code 14 carries the requested version in attribute 223 and the configured company in
        // 343; sending it does not change m_protocolVersion, which only setProtocolVersion sets.
        DsAttribute attr = new DsAttribute(353);
        attr.setValue(14);
        event.addAttribute(attr);

        attr = new DsAttribute(223);
        attr.setValue(a_protocolVersion);
        event.addAttribute(attr);

        attr = new DsAttribute(343);
        attr.setValue(a_connectData.getCompany());
        event.addAttribute(attr);

        sendEvent(event, true);
    }

    @Override
    public void sendOpenBdeRequest(int iCompany)
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        DsAttribute attr = new DsAttribute(353);
        attr.setValue(16);
        event.addAttribute(attr);

        // For protocol versions > 1, we have to pass on the given company
        // number.
        if (m_protocolVersion > 1)
        {
		    // Example: after setProtocolVersion(2), sendOpenBdeRequest(500) sends code 16 plus
		    // attribute 343 = 500; with the default version 1 the same call sends code 16 alone.
		    attr = new DsAttribute(343);
		    attr.setValue(iCompany);
		    event.addAttribute(attr);
	    }
        sendEvent(event, true);
    }

    @Override
    public void sendOpenFileRequest(String a_serverFile,
                                    int    a_mode,
                                    boolean a_polling)
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        DsAttribute attr = new DsAttribute(353);
        // Polling selects code 12, otherwise code 3; both carry the server file in attribute 246
        // and the mode in 38.
        if(a_polling)
            attr.setValue(12);
        else
            attr.setValue(3);
        event.addAttribute(attr);

        attr = new DsAttribute(246);
        attr.setValue(a_serverFile);
        event.addAttribute(attr);

        attr = new DsAttribute(38);
        attr.setValue(a_mode);
        event.addAttribute(attr);

        sendEvent(event, true);
    }

    @Override
    public void sendReadRequest(int a_fileId)
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        DsAttribute attr = new DsAttribute(353);
        // Code 5; the file is identified by attribute 349, the same attribute used by write and
        // close.
        attr.setValue(5);
        event.addAttribute(attr);

        attr = new DsAttribute(349);
        attr.setValue(a_fileId);
        event.addAttribute(attr);

        sendEvent(event, true);
    }

    @Override
    public void sendWriteRequest(int    a_fileId,
                                 boolean a_eof,
                                 byte[]  a_buffer)
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        DsAttribute attr = new DsAttribute(353);
        attr.setValue(7);
        event.addAttribute(attr);

        attr = new DsAttribute(349);
        attr.setValue(a_fileId);
        event.addAttribute(attr);

        attr = new DsAttribute(50);
        // The boolean is sent as an int: true becomes 1, false becomes 0.
        attr.setValue(a_eof ? 1 : 0);
        event.addAttribute(attr);

        attr = new DsAttribute(215);
        attr.setValue(a_buffer);
        event.addAttribute(attr);

        sendEvent(event, true);
    }

    @Override
    public void sendCloseRequest(int a_fileId)
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        DsAttribute attr = new DsAttribute(353);
        // Code 9 with the file id in attribute 349.
        attr.setValue(9);
        event.addAttribute(attr);

        attr = new DsAttribute(349);
        attr.setValue(a_fileId);
        event.addAttribute(attr);

        sendEvent(event, true);
    }

    @Override
    public void sendStopConnector()
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        DsAttribute attr = new DsAttribute(353);
        // Code 11 with no other attributes.
        attr.setValue(11);
        event.addAttribute(attr);

        sendEvent(event, true);
    }

    @Override
    public void sendPubInitAck(int a_consumerVersion, int a_returnValue,
                        byte[]a_metaData) {
    }

    @Override
    public void sendPubBdeAck(int a_returnValue) {
    }

    @Override
    public void setProtocolVersion(int iVersion) {
        // Only later sendOpenBdeRequest calls are affected; messages already sent keep the layout
        // they had.
        m_protocolVersion = iVersion;
    }

    public int getProtocolVersion() {
        return m_protocolVersion;
    }

}
