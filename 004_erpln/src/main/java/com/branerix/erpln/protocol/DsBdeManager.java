/*
 * Represents a remote object whose creation installs a JcaHandlerImpl on the message server. After
 * that it turns dispatch, DLL, query and simple-command requests into OLE event messages and hands
 * incoming change messages to that handler. initObject must run before changeObject or dispose,
 * because both use the handler it creates. Each send method builds an event whose attribute 353
 * holds a request code, adds any payload attributes, and passes it to sendEvent.
 */
package com.branerix.erpln.protocol;

import java.util.Hashtable;

public class DsBdeManager extends DsObject implements BdeConnector
{
    /**
     * Integer pairs shared by every instance; the first entries include attribute numbers the send
     * methods also use, such as 353, 215 and 33.
     */
    private static final int[][] s_attributeList =
    {
        { 67,  4 },
        { 7,   3 },
        { 215, 2 },
        { 353, 2 },
        { 52,  2 },
        { 33,  2 },
        { 244, 2 }
    };

    /**
     * Built once at class load from s_attributeList and returned by getAttributeTable for all
     * instances.
     */
    private static final Hashtable s_attributeTable = createAttributeHashTable(
                                                          s_attributeList);

    /**
     * Stays 0 until setPid is called; getProcessGroup reports this value.
     */
    private int m_pid;
    private JcaHandlerImpl m_bdeMan;

    public DsBdeManager(DsMessageServer a_msgServer, int a_oid, String a_name)
    {
        super(a_msgServer, a_oid, a_name);
        // Object type 62 is assigned after the base constructor has run.
        m_type = 62;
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
        // The handler is built with this object and its oid and then registered with the message
        // server, so later change messages and dispose reach the same handler instance.
        m_bdeMan = new JcaHandlerImpl(m_msgServer, this, getOid());
        m_msgServer.setBdeManager(m_bdeMan);
    }

    @Override
    protected void changeObject(DsMessage a_request) throws ThreeGLException
    {
        // The handler sees the message before the base class applies it.
        m_bdeMan.dispatchReplyMessage(a_request);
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
    public void dispose()
    {
        // The handler gets a close reply with value 0 before base disposal; if initObject never
        // ran, m_bdeMan is null and this throws a NullPointerException.
        m_bdeMan.receiveBdeCloseReply(0);
        super.dispose();
    }

    @Override
    public void sendDispatchBde(int a_bdeId, String a_bdeName,
                                String a_bdeMethod, byte[] a_request)
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        // Code 18 in attribute 353; the name, method and payload follow in attributes 14, 22 and
        // 215.
        DsAttribute attr = new DsAttribute(353);
        attr.setValue(18);
        event.addAttribute(attr);

        attr = new DsAttribute(14);
        attr.setValue(a_bdeName);
        event.addAttribute(attr);

        attr = new DsAttribute(22);
        attr.setValue(a_bdeMethod);
        event.addAttribute(attr);

        attr = new DsAttribute(215);
        attr.setValue(a_request);
        event.addAttribute(attr);

        sendEvent(event, true);
    }

	@Override
	public void sendDispatchBOD(int id, byte[] hdr, byte[] req){
        DsMessage event = new DsMessage();
        event.setOleEvent();

        // Same layout as sendDispatchBde but with code 28, the header in attribute 33 and the body
        // in 215.
        DsAttribute attr = new DsAttribute(353);
        attr.setValue(28);
        event.addAttribute(attr);

        attr = new DsAttribute(33);
        attr.setValue(hdr);
        event.addAttribute(attr);

        attr = new DsAttribute(215);
        attr.setValue(req);
        event.addAttribute(attr);

        sendEvent(event, true);
	}

    @Override
    public void sendExecuteDll(int a_bdeId, byte[] a_request)
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        // Code 1 with the payload in attribute 215 and nothing else.
        DsAttribute attr = new DsAttribute(353);
        attr.setValue(1);
        event.addAttribute(attr);

        attr = new DsAttribute(215);
        attr.setValue(a_request);
        event.addAttribute(attr);

        sendEvent(event, true);
    }

	@Override
	public void sendExecuteQuery(int id, byte[] b){
        DsMessage event = new DsMessage();
        event.setOleEvent();

        // Code 30 with the payload in attribute 215, the same shape as sendExecuteDll.
        DsAttribute attr = new DsAttribute(353);
        attr.setValue(30);
        event.addAttribute(attr);

        attr = new DsAttribute(215);
        attr.setValue(b);
        event.addAttribute(attr);

        sendEvent(event, true);
	}

    @Override
    public void sendSimpleCommand(int a_bdeId, int a_indicator)
    {
        DsMessage event = new DsMessage();
        event.setOleEvent();

        // The caller's indicator goes into attribute 353 unchanged and no other attribute is
        // added, so any code can be sent this way.
        DsAttribute attr = new DsAttribute(353);
        attr.setValue(a_indicator);
        event.addAttribute(attr);

        sendEvent(event, true);
    }
}
