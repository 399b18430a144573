/*
 * Starts a backend process from TestErpLn and a web archive from TestWar once for the whole class,
 * both under one temporary folder, with the war pointed at the backend's port. The test logs a
 * client on, connects it with German-style date and number formats, opens session tdsls4190m000
 * over RPC, and then fetches PNG charts of two of that session's fields from the ChartService
 * servlet. The chart URLs need the session id from the SessionUpdate that the form-field call
 * returns, so that call must run first.
 */
package com.branerix.gwtui.server.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.gwtui.rpcclient.RpcClient;
import com.branerix.gwtui.server.TestErpLn;
import com.branerix.gwtui.server.TestWar;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.Update;
import com.branerix.gwtui.shared.rpc.IBackendService;
import com.branerix.gwtui.shared.rpc.IErpService;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A chart field of a running LN session drawn by ChartService: the war on Tomcat 9, the session (with the sample
 * chart) at the ERP LN stand-in.
 */
public class ChartJobTest
{
    /**
     * As a ClassRule the folder exists before start runs and is deleted only after stop has
     * finished.
     */
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();

    private static ErpLnServer s_erpLn;
    private static TestWar s_war;

    @BeforeClass
    public static void start() throws Exception
    {
        s_erpLn = TestErpLn.start(s_folder.newFolder("files"));
        s_war = TestWar.start(s_folder.newFolder("war"), TestWar.webuiProperties("admin-secret", s_erpLn.getPort()));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // s_war stays null when starting the war failed, and the backend is stopped either way.
        if (s_war != null)
        {
            s_war.stop();
        }
        s_erpLn.stop();
    }

    @Test
    public void pngOfAChartFieldOfARunningSession() throws Exception
    {
        RpcClient client = new RpcClient(s_war.url(""), RpcClient.strongName());
        assertEquals(200, client.logOn("ln", "101", "jdoe", "secret").status);
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setDateFormat("dd-MM-yyyy");
        clientInfo.setTimeFormat("HH:mm");
        clientInfo.setDecimalSymbol(",");
        clientInfo.setThousandSymbol(".");
        client.service(IBackendService.class).connect("101", clientInfo);
        IErpService erp = client.service(IErpService.class);
        GetFormFieldDataCallInfo figures = new GetFormFieldDataCallInfo();
        figures.setSessionCode("tdsls4190m000");
        figures.setWindowId(erp.getNewWindowId("101"));
        // If several updates carry the session code, the id of the last one is kept.
        String sessionId = null;
        for (Update update : erp.getFormFieldData("101", figures).getUpdates())
        {
            if (update instanceof SessionUpdate && "tdsls4190m000".equals(((SessionUpdate) update).getCode()))
            {
                sessionId = ((SessionUpdate) update).getId();
            }
        }

        RpcClient.Response chart = client.get("/servlet/ChartService?sessionid=" + sessionId
            + "&fieldname=revenue&width=400&height=300&type=bar&applicationId=101");
        assertEquals(200, chart.status);
        // A body over 1000 bytes that starts with the four-byte PNG signature shows a rendered
        // image rather than an error page.
        assertTrue(chart.body.length > 1000);
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(chart.body, 4));
        // another chart field of the session: its own series
        RpcClient.Response orders = client.get("/servlet/ChartService?sessionid=" + sessionId
            + "&fieldname=orders&width=400&height=300&type=bar&applicationId=101");
        assertEquals(200, orders.status);
        // Different bytes for the orders field show that fieldname selects that field's own series
        // rather than one shared chart.
        assertFalse(Arrays.equals(chart.body, orders.body));
    }
}
