package com.branerix.gwtui.server.odm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.gwtui.rpcclient.RpcClient;
import com.branerix.gwtui.server.TestErpLn;
import com.branerix.gwtui.server.TestWar;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.odm.Attachment;
import com.branerix.gwtui.shared.odm.ODMObject;
import com.branerix.gwtui.shared.odm.ODMObjectData;
import com.branerix.gwtui.shared.odm.Table;
import com.branerix.gwtui.shared.odm.Tables;
import com.branerix.gwtui.shared.rpc.IBackendService;
import com.branerix.gwtui.shared.rpc.IODMService;

import java.io.File;
import java.nio.file.Files;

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

    /** the document of the stand-in's sample ODM data */
    private static final File CONTENT = new File("../stubs/erpln-server/sample-data/odm/quotation.txt");

    private static ErpLnServer s_erpLn;
    private static TestWar s_war;
    private static RpcClient s_client;

    @BeforeClass
    public static void start() throws Exception
    {
        s_erpLn = TestErpLn.start(s_folder.newFolder("files"));
        s_war = TestWar.start(s_folder.newFolder("war"), TestWar.webuiProperties("admin-secret", s_erpLn.getPort()));
        s_client = new RpcClient(s_war.url(""), RpcClient.strongName());
        // The application id 101 given here is repeated in every later service call and servlet
        // query.
        assertEquals(200, s_client.logOn("ln", "101", "jdoe", "secret").status);
        // Formats for the backend session: comma as decimal symbol and dot for thousands, so a
        // number reads like 1.234,5.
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
        assertEquals("quotation.txt", attachment.getFilename());

        // The int handle stands for a server-side file, and the download servlet takes it as the
        // file parameter.
        int handle = odm.getDownloadFileHandle("101", attachment);
        RpcClient.Response download = s_client.get("/servlet/DownloadService?applicationId=101&attachment=true&file=" + handle);
        assertEquals(200, download.status);
        assertArrayEquals(Files.readAllBytes(CONTENT.toPath()), download.body);

        // closed: the handles are gone
        assertEquals(200, s_client.get("/gwtui/odm?method=close&applicationId=101").status);
        // The same handle gives 404 once ODM is closed.
        assertEquals(404, s_client.get("/servlet/DownloadService?applicationId=101&file=" + handle).status);
    }
}
