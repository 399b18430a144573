package com.branerix.gwtui.server.odm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.stub.OdmDocumentStore;
import com.branerix.gwtui.rpcclient.RpcClient;
import com.branerix.gwtui.server.TestWar;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.odm.Attachment;
import com.branerix.gwtui.shared.odm.ODMObject;
import com.branerix.gwtui.shared.odm.ODMObjectData;
import com.branerix.gwtui.shared.odm.Table;
import com.branerix.gwtui.shared.odm.Tables;
import com.branerix.gwtui.shared.rpc.IBackendService;
import com.branerix.gwtui.shared.rpc.IODMService;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Document management of the LN UI over GWT RPC: the war on Tomcat 9, the documents at the ERP LN stand-in.
 */
public class OdmRpcTest
{
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();

    private static final byte[] CONTENT = "%PDF-1.4 quotation".getBytes(StandardCharsets.UTF_8);

    private static ErpLnServer s_erpLn;
    private static TestWar s_war;
    private static RpcClient s_client;

    @BeforeClass
    public static void start() throws Exception
    {
        Properties settings = new Properties();
        settings.setProperty(ErpLnServer.PORT, "0");
        settings.setProperty(ErpLnServer.USERS, "../stubs/erpln-server/sample-data/users.txt");
        settings.setProperty(ErpLnServer.TABLES, "../stubs/erpln-server/sample-data/tables");
        settings.setProperty(ErpLnServer.FILES, s_folder.newFolder("files").getPath());
        s_erpLn = new ErpLnServer(settings);
        OdmDocumentStore store = new OdmDocumentStore();
        store.addObject("tccom100", "BP000001", "Business partner 1");
        store.addDocument("BP000001", "DOC-1", "quotation.pdf", "application/pdf", CONTENT);
        store.registerOn(s_erpLn);
        s_war = TestWar.start(s_folder.newFolder("war"), TestWar.webuiProperties("admin-secret", s_erpLn.start()));
        s_client = new RpcClient(s_war.url(""), RpcClient.strongName());
        assertEquals(200, s_client.logOn("ln", "101", "jdoe", "secret").status);
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setDateFormat("dd-MM-yyyy");
        clientInfo.setTimeFormat("HH:mm");
        clientInfo.setDecimalSymbol(",");
        clientInfo.setThousandSymbol(".");
        s_client.service(IBackendService.class).connect("101", clientInfo);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        if (s_war != null)
        {
            s_war.stop();
        }
        s_erpLn.stop();
    }

    @Test
    public void objectDataAndAttachmentDownload() throws Exception
    {
        IODMService odm = s_client.service(IODMService.class);
        odm.connect("101");
        Table table = new Table();
        table.setName("tccom100");
        Tables tables = new Tables();
        tables.add(table);
        ODMObjectData data = odm.getObjectData("101", tables);
        ODMObject object = data.getOdmObjects().get(0);
        assertEquals("Business partner 1", object.getDescription());
        Attachment attachment = object.getAttachments().get(0);
        assertEquals("quotation.pdf", attachment.getFilename());

        int handle = odm.getDownloadFileHandle("101", attachment);
        RpcClient.Response download = s_client.get("/servlet/DownloadService?applicationId=101&attachment=true&file=" + handle);
        assertEquals(200, download.status);
        assertArrayEquals(CONTENT, download.body);

        // closed: the handles are gone
        assertEquals(200, s_client.get("/gwtui/odm?method=close&applicationId=101").status);
        assertEquals(404, s_client.get("/servlet/DownloadService?applicationId=101&file=" + handle).status);
    }
}
