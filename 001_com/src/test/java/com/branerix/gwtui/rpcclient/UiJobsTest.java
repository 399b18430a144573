/*
 * Tests the web application end to end over GWT RPC, with one client shared by the whole class. A
 * class-level setup starts the ERP LN server from TestErpLn on copied sample data and deploys the
 * war with help settings added. It then logs an RpcClient on for application 101 and connects it
 * with fixed browser formats and time zone offsets. The tests drive that client through service
 * proxies, mostly IErpService via erp(), and through plain servlet GETs and POSTs. The helpers
 * session, value and messages turn an UpdateList into strings for the assertions. Tests share
 * server state such as hidden menu items, personalizations and the message mode.
 */
package com.branerix.gwtui.rpcclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.component.shared.Pair;
import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.stub.webui.WebUiFunctions;
import com.branerix.gwtui.server.TestErpLn;
import com.branerix.gwtui.server.TestWar;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.ConnectResult;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.LogEntry;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.PersonalizationData;
import com.branerix.gwtui.shared.SaveCustomizationsInfo;
import com.branerix.gwtui.shared.SelectActivityInfo;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.Update;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.UserInfo;
import com.branerix.gwtui.shared.commands.SimpleCommand;
import com.branerix.gwtui.shared.dem.ProcessDiagram;
import com.branerix.gwtui.shared.dem.Role;
import com.branerix.gwtui.shared.events.ChangeEvent;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.navigation.BaseNode;
import com.branerix.gwtui.shared.navigation.FolderNode;
import com.branerix.gwtui.shared.rpc.IBackendService;
import com.branerix.gwtui.shared.rpc.IErpService;
import com.branerix.gwtui.shared.rpc.ILogService;
import com.branerix.gwtui.shared.rpc.IRemoteLoggingService;
import com.branerix.gwtui.shared.rpc.IMessageService;
import com.branerix.gwtui.shared.rpc.IPersistService;
import com.branerix.gwtui.shared.rpc.IPingService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The LN UI's jobs over GWT RPC, from the war on Tomcat 9 against the ERP LN stand-in.
 */
public class UiJobsTest
{
    /**
     * A class rule, so the one folder outlives all tests and holds the ERP data, the war's config
     * root and the help file; JUnit removes it after the class.
     */
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();

    private static ErpLnServer s_erpLn;
    private static TestWar s_war;
    /**
     * The single client for all tests; every call carries the session cookie set by the logon in
     * start.
     */
    private static RpcClient s_client;
    /**
     * Kept from start so connectGivesTheUserInfoWithoutLicence can check it without connecting
     * again.
     */
    private static ConnectResult s_connected;

    /**
     * The order of steps matters. Data and the help file must exist before their servers start,
     * and the war must run before the RpcClient constructor fetches its serialization policy. The
     * logon must come before connect, which needs the session cookie.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        File webuiData = s_folder.newFolder("webui");
        // The copy keeps the sample data unchanged; a later test writes system-message.txt into
        // this copy.
        FileUtils.copyDirectory(new File("../stubs/erpln-server/sample-data/webui"), webuiData);
        s_erpLn = TestErpLn.start(s_folder.newFolder("files"), WebUiFunctions.WEBUI, webuiData.getPath());
        // help: from the help site (documentation pages), language and version fallbacks for local help files
        String help = "<help><fromsite>true</fromsite><siteurl>http://docs.example</siteurl>"
            + "<languagefallbacks><fallback code=\"nl\" fallback=\"en\"/></languagefallbacks>"
            + "<versionfallbacks><fallback name=\"ln\" version=\"B61b\" derivedfrom=\"B61a\"/></versionfallbacks></help>";
        // Stored only for language en and version B61a; the help test asks for nl and B61b and
        // relies on the nl→en and B61b→B61a fallbacks configured above.
        FileUtils.writeStringToFile(new File(s_folder.getRoot(), "config/help/en/ln/B61a/tdsls4100m000.html"), "<p>Sales orders</p>",
            StandardCharsets.UTF_8);
        // The help element is spliced in by replacing the closing webui tag, so it becomes the
        // last child of the properties root.
        s_war = TestWar.start(s_folder.getRoot(), TestWar.webuiProperties("admin-secret", s_erpLn.getPort()).replace("</webui>", help + "</webui>"));
        // strongName looks in src/main/webapp/gwtui relative to the working directory and throws
        // unless exactly one .gwt.rpc file is there.
        s_client = new RpcClient(s_war.url(""), RpcClient.strongName());
        // A status other than 200 here means there is no session cookie, and every RPC call below
        // would fail.
        assertEquals(200, s_client.logOn("ln", "101", "jdoe", "secret").status);
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setDateFormat("dd-MM-yyyy");
        clientInfo.setTimeFormat("HH:mm");
        clientInfo.setDecimalSymbol(",");
        clientInfo.setThousandSymbol(".");
        // Offsets are in milliseconds: one hour in January and two hours in July;
        // lnSessionFollowsFieldChangesAndCommands later expects a raw offset of 3600000 in LN.
        clientInfo.setJanuaryTimeZoneOffset(3600000);
        clientInfo.setJulyTimeZoneOffset(7200000);
        s_connected = s_client.service(IBackendService.class).connect("101", clientInfo);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // s_war stays null when start failed before deploying the war.
        if (s_war != null)
        {
            s_war.stop();
        }
        s_erpLn.stop();
    }

    @Test
    public void connectGivesTheUserInfoWithoutLicence() throws Exception
    {
        UserInfo user = s_connected.getUserInfo();
        assertEquals("John Doe", user.getFullName());
        assertEquals("570", user.getCompany());
        assertEquals("Branerix Sales Netherlands", user.getCompanyDescription());
        assertTrue(user.isMenuTree() && user.isProcessTree());
        assertTrue(user.getCapabilities().contains(UserInfo.Capability.CHANGEMENU));
        // the stand-in has no licence for the web UI: its message reaches the client unchanged, without continue
        assertEquals("This ERP LN backend has no licence for the LN UI.", user.getLicenseMessage());
        assertFalse(user.isLicenseContinue());
    }

    /**
     * Builds a fresh proxy on each call; a proxy keeps no state of its own, since the session
     * lives in s_client's cookies.
     */
    private static IErpService erp()
    {
        return s_client.service(IErpService.class);
    }

    /**
     * Returns the first SessionUpdate whose code or id matches. Callers can find a session by
     * code, such as tdsls4100m000, before they know its id, and by id afterwards. It fails with an
     * AssertionError that lists all updates when none matches.
     */
    private static SessionUpdate session(UpdateList a_list, String a_codeOrId)
    {
        for (Update update : a_list.getUpdates())
        {
            if (update instanceof SessionUpdate
                && (a_codeOrId.equals(((SessionUpdate) update).getCode()) || a_codeOrId.equals(((SessionUpdate) update).getId())))
            {
                return (SessionUpdate) update;
            }
        }
        throw new AssertionError("No update of session " + a_codeOrId + " in " + a_list.getUpdates());
    }

    /**
     * Scans all tuples and returns the first field with that name, so an earlier tuple wins; it
     * returns null when no tuple has the field.
     */
    private static String value(SessionUpdate a_session, String a_field)
    {
        for (TupleUpdate tuple : a_session.getTupleUpdates())
        {
            for (FieldUpdate field : tuple.getFieldUpdates())
            {
                if (field.getName().equals(a_field))
                {
                    return field.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Each message becomes "SEVERITY text" in List.toString form; one error gives "[ERROR Sold-to
     * Business Partner must be filled]", and null messages give "[]".
     */
    private static String messages(SessionUpdate a_session)
    {
        List<String> texts = new ArrayList<>();
        for (Message message : a_session.getMessages() == null ? new ArrayList<Message>() : a_session.getMessages())
        {
            texts.add(message.getSeverity() + " " + message.getText());
        }
        return texts.toString();
    }

    /**
     * Sets the window id on the passed call object itself before sending it for application 101.
     */
    private static UpdateList send(String a_windowId, com.branerix.gwtui.shared.CallInfoBase a_call) throws ServerRPCException
    {
        a_call.setWindowId(a_windowId);
        return erp().sendCall("101", a_call, false);
    }

    @Test
    public void lnSessionFollowsFieldChangesAndCommands() throws Exception
    {
        // A fresh window id per test keeps its sessions apart from those of other tests.
        String window = erp().getNewWindowId("101");
        SessionUpdate orders = session(erp().getStartupSessions("101", window), "tdsls4100m000");
        assertEquals("SO0000001", value(orders, "orno"));
        String id = orders.getId();

        // The first save comes before the business partner is set, so it must fail. Only after the
        // ChangeEvent fills ofbp does the same command save.
        SessionUpdate saved = session(send(window, new SimpleCommand(id, new CommandId("save.changes"))), id);
        assertEquals("[ERROR Sold-to Business Partner must be filled]", messages(saved));
        SessionUpdate changed = session(send(window, new ChangeEvent(id, new ChangeInfo("ofbp", 1, "BP0042", false), null)), id);
        assertEquals("BP0042", value(changed, "ofbp"));
        saved = session(send(window, new SimpleCommand(id, new CommandId("save.changes"))), id);
        assertEquals("[INFO Sales Orders SO0000001 saved]", messages(saved));

        // the time zone the server worked out from the browser's offsets reached LN
        GetFormFieldDataCallInfo users = new GetFormFieldDataCallInfo();
        users.setSessionCode("ttaad2500m000");
        users.setWindowId(window);
        // The zone id comes from field tzone of ttaad2500m000; getRawOffset ignores daylight
        // saving, so it matches the January offset of 3600000.
        TimeZone zone = TimeZone.getTimeZone(value(session(erp().getFormFieldData("101", users), "ttaad2500m000"), "tzone"));
        assertEquals(3600000, zone.getRawOffset());

        // After end.program the session reports closed, and the window's session list then has no
        // updates at all.
        assertTrue(session(send(window, new SimpleCommand(id, new CommandId("end.program"))), id).isClosed());
        assertEquals(null, erp().getSessionList("101", window).getUpdates());
    }

    @Test
    public void menuWithHiddenItems() throws Exception
    {
        FolderNode root = erp().getRootNodes("101", false, 2);
        assertEquals("ttmenu", root.getCode());
        // The first child of the menu root is Order Management; its first child is the folder
        // whose children are fetched by getChildNodes.
        FolderNode orders = (FolderNode) root.getChildren().get(0);
        assertEquals("Order Management", orders.getDescription());
        FolderNode sales = erp().getChildNodes("101", (FolderNode) orders.getChildren().get(0));
        assertEquals(2, sales.getChildren().size());

        // Hiding item 2 of tdslsmenu leaves one child, tdsls4100m000, and hideMenu returns false
        // for 7. Nothing restores the hidden item, so it stays hidden for later tests in the
        // class.
        assertTrue(erp().hideMenu("101", "tdslsmenu", 2));
        sales = erp().getChildNodes("101", (FolderNode) orders.getChildren().get(0));
        assertEquals(1, sales.getChildren().size());
        assertEquals("tdsls4100m000", sales.getChildren().get(0).getCode());
        assertFalse(erp().hideMenu("101", "tdslsmenu", 7));
    }

    @Test
    public void demProcessModel() throws Exception
    {
        // With true the root is the user node; the walk goes to its first role and then to that
        // role's first process.
        FolderNode user = erp().getRootNodes("101", true, 1);
        FolderNode role = (FolderNode) user.getChildren().get(0);
        BaseNode process = erp().getChildNodes("101", role).getChildren().get(0);
        assertEquals("Order to Cash", process.getDescription());
        // The same node key serves the diagram, roles, properties and help servlet calls below.
        String key = "<node id=\"P100\" type=\"process\" process.id=\"P100\"/>";

        ProcessDiagram diagram = erp().getProcessDiagram("101", key);
        assertEquals("P100", diagram.getId());
        assertEquals("SLS", diagram.getModel());
        assertEquals(7, diagram.getDiagramElements().size());
        List<Role> roles = erp().getRoles("101", key);
        assertEquals(2, roles.size());
        assertEquals("Yes", roles.get(1).getExcluded());
        assertEquals("Lead Time", erp().getDemProperties("101", key).getDetailProperties().get(0).getLabel());

        SelectActivityInfo activity = new SelectActivityInfo();
        activity.setActivityGuid("A1");
        // An empty answer means the activity context was set; an unknown guid returns a message
        // instead of throwing.
        assertEquals("", erp().setActivityContext("101", activity));
        activity.setActivityGuid("A9");
        assertEquals("Activity A9 not found", erp().setActivityContext("101", activity));

        // The key is URL-encoded because it holds quotes, angle brackets, equals signs and spaces.
        String help = s_client.get("/servlet/DemHelpServlet?applicationId=101&id=" + java.net.URLEncoder.encode(key, "UTF-8")).text();
        assertTrue(help, help.contains("Order to Cash") && help.contains("Customer orders are entered"));
        assertTrue(help, help.indexOf("Purpose") < help.indexOf("Steps"));
    }

    @Test
    public void helpPersonalizationSystemMessageMessageModeCompanyDescription() throws Exception
    {
        // The call is repeated as the assertion message, so a failure shows the URL that was
        // returned.
        assertTrue(erp().getHelpUrl("101", "tdsls4100m000", null, "2"), erp().getHelpUrl("101", "tdsls4100m000", null, "2").contains("B61astnd"));
        assertEquals("Branerix Demo Company", erp().getCompanyDescription("101", "100"));

        // a personalization hides a field in the sessions started afterwards
        PersonalizationData.Field hidden = new PersonalizationData.Field();
        // Hides orno.t in tdsls4500m000; the form read afterwards must still hold orno.f but not
        // orno.t.
        hidden.setName("orno.t");
        hidden.setVisible(false);
        PersonalizationData data = new PersonalizationData();
        data.setFields(new PersonalizationData.Field[] { hidden });
        erp().saveCustomizations("101", new SaveCustomizationsInfo("tdsls4500m000", "", "1", null, data));
        GetFormFieldDataCallInfo report = new GetFormFieldDataCallInfo();
        report.setSessionCode("tdsls4500m000");
        report.setWindowId(erp().getNewWindowId("101"));
        SessionUpdate customized = session(erp().getFormFieldData("101", report), "tdsls4500m000");
        assertTrue(customized.isCustomized());
        List<String> fields = new ArrayList<>();
        for (Form.Field field : customized.getForm().getPages()[0].getFields())
        {
            fields.add(field.getName());
        }
        assertTrue(fields.toString(), fields.contains("orno.f") && !fields.contains("orno.t"));

        // Each call returns a text describing the new mode; switching back to false keeps later
        // tests on interrupting messages.
        assertEquals("Messages are shown without interrupting", erp().setNonInteruptingMessageMode("101", true));
        assertEquals("Messages interrupt the session", erp().setNonInteruptingMessageMode("101", false));
        // No system message file exists yet; the file written next is picked up by the following
        // call without a restart.
        assertEquals(null, erp().getSystemMessage("101"));
        FileUtils.writeStringToFile(new File(s_folder.getRoot(), "webui/system-message.txt"), "LN stops at 18:00 today.", StandardCharsets.UTF_8);
        assertEquals("LN stops at 18:00 today.", erp().getSystemMessage("101"));
    }

    /**
     * Builds the multipart body by hand, with a boundary derived from the handle. A null file name
     * sends only the closing boundary, with no file part, which the servlet answers with
     * "success":false.
     */
    private static String upload(int a_handle, String a_fileName, String a_content) throws Exception
    {
        String boundary = "----lnui" + a_handle;
        String body = a_fileName == null ? "--" + boundary + "--\r\n"
            : "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + a_fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + a_content + "\r\n--" + boundary + "--\r\n";
        return s_client.post("/servlet/UploadService?applicationId=101&file=" + a_handle, "multipart/form-data; boundary=" + boundary,
            body.getBytes(java.nio.charset.StandardCharsets.UTF_8)).text();
    }

    @Test
    public void uploadIntoTheBackendDownloadAndReportAsPdf() throws Exception
    {
        String window = erp().getNewWindowId("101");
        GetFormFieldDataCallInfo start = new GetFormFieldDataCallInfo();
        start.setSessionCode("tdsls4100m000");
        start.setWindowId(window);
        String id = session(erp().getFormFieldData("101", start), "tdsls4100m000").getId();

        // The attach command asks the client for an upload, and its file handle ties the servlet
        // POST to this session.
        int handle = session(send(window, new SimpleCommand(id, new CommandId("attach"))), id).getUploadFile().getFileHandle();
        assertTrue(upload(handle, null, null), upload(handle, null, null).contains("\"success\":false"));
        // "twelve bytes" is twelve characters, which the message checked below reports as 12
        // bytes.
        assertTrue(upload(handle, "notes.txt", "twelve bytes").contains("\"success\":true"));
        assertEquals(100, erp().getUploadPercentage("101", handle));
        String received = messages(session(send(window, new com.branerix.gwtui.shared.answers.FileUploadAnswer(id, handle)), id));
        // The temporary file name varies, so the pattern accepts any digits after tmp.
        assertTrue(received, received.matches("\\[INFO notes.txt received as attachments/tmp\\d+ \\(12 bytes\\)]"));

        // The quantity must be set before the export so the exported text can show it.
        send(window, new ChangeEvent(id, new ChangeInfo("qoor", 1, "7", false), null));
        int export = session(send(window, new SimpleCommand(id, new CommandId("export"))), id).getDownloadFiles().get(0).getFileHandle();
        String exported = s_client.get("/servlet/DownloadService?applicationId=101&file=" + export).text();
        assertTrue(exported, exported.contains("Ordered Quantity: 7"));

        // The report handle is fetched from the same download servlet, and its first four bytes
        // must be the PDF signature.
        int report = session(send(window, new SimpleCommand(id, new CommandId("print.data"))), id).getReportBmlFile();
        byte[] pdf = s_client.get("/servlet/DownloadService?applicationId=101&file=" + report).body;
        assertEquals("%PDF", new String(pdf, 0, 4, java.nio.charset.StandardCharsets.US_ASCII));
    }

    @Test
    public void pingAndIncreasedTimeout() throws Exception
    {
        IPingService ping = s_client.service(IPingService.class);
        ping.ping("101");
        ping.setIncreasedTimeout(true);
        ping.setIncreasedTimeout(false);
        // an application the session doesn't have: the service answers with its RPC exception
        try
        {
            // The server answers //EX, and RpcClient rethrows the deserialized ServerRPCException,
            // so the catch below receives it.
            ping.ping("999");
            fail("ping of an unknown application accepted");
        }
        catch (ServerRPCException e)
        {
            assertEquals("An internal error occurred", e.getMessage());
        }
    }

    @Test
    public void nonInterruptingMessagesReachTheMessageWindow() throws Exception
    {
        String window = erp().getNewWindowId("101");
        GetFormFieldDataCallInfo start = new GetFormFieldDataCallInfo();
        start.setSessionCode("tdsls4100m000");
        start.setWindowId(window);
        String id = session(erp().getFormFieldData("101", start), "tdsls4100m000").getId();
        IMessageService messages = s_client.service(IMessageService.class);
        messages.clearMessages("101");
        // try/finally restores interrupting mode even when send throws, so later tests keep their
        // expected messages.
        erp().setNonInteruptingMessageMode("101", true);
        try
        {
            send(window, new SimpleCommand(id, new CommandId("save.changes")));
        }
        finally
        {
            erp().setNonInteruptingMessageMode("101", false);
        }
        // With the mode on, the save error lands in the message store and carries the session code
        // that raised it.
        List<Message> list = messages.getMessages("101", 0);
        assertEquals("Sold-to Business Partner must be filled", list.get(0).getText());
        assertEquals("tdsls4100m000", list.get(0).getSessionCode());
        // the message window's host page; the window then reads the messages over the message RPC
        String page = s_client.get("/servlet/MessageViewerServlet?applicationId=101").text();
        // The host page embeds the page kind and application id that the message window reads on
        // start.
        assertTrue(page, page.contains("\"page\" : \"message\", \"applicationId\" : \"101\""));
        messages.clearMessages("101");
        assertTrue(messages.getMessages("101", 0).isEmpty());
    }

    @Test
    public void persistedClientData() throws Exception
    {
        String window = erp().getNewWindowId("101");
        IPersistService persist = s_client.service(IPersistService.class);
        persist.setUserData("101", window, new ArrayList<>(Arrays.asList(new Pair<String, String>("grid.width", "300"))));
        assertEquals("300", persist.getUserData("101", new ArrayList<>(Arrays.asList("grid.width"))).get(0).getRight());
        // the blocking GET returns once the window's data of this sequence number is stored, at once for an older one
        String sequence = "/gwtui/persist?applicationId=101&windowId=" + window + "&sequence=";
        // On its own thread the GET for sequence 2 blocks. After one second it must still be
        // waiting, and the next setUserData releases it.
        java.util.concurrent.FutureTask<Integer> second = new java.util.concurrent.FutureTask<>(() -> s_client.get(sequence + 2).status);
        new Thread(second).start();
        Thread.sleep(1000);
        assertFalse(second.isDone());
        // Storing null for the key makes getUserData return null for it afterwards.
        persist.setUserData("101", window, new ArrayList<>(Arrays.asList(new Pair<String, String>("grid.width", null))));
        // The 30-second bound makes a GET that never returns fail the test rather than hang it.
        assertEquals(200, (int) second.get(30, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(null, persist.getUserData("101", new ArrayList<>(Arrays.asList("grid.width"))).get(0).getRight());
        // Sequence 1 is older than the stored data, so this GET returns at once.
        assertEquals(200, s_client.get(sequence + 1).status);
    }

    @Test
    public void diagnosticLog() throws Exception
    {
        // The record travels through the remote logging service; the log service below must then
        // list its message.
        java.util.logging.LogRecord record = new java.util.logging.LogRecord(java.util.logging.Level.WARNING, "client window-7 started");
        record.setLoggerName("gwtui.client");
        s_client.service(IRemoteLoggingService.class).logOnServer("101", record);

        ILogService log = s_client.service(ILogService.class);
        assertTrue(log.getLogSize("101") > 0);
        boolean found = false;
        // The |= keeps found true once any entry matches, whatever entries follow.
        for (LogEntry entry : log.getLogEntries("101", 0, -1))
        {
            found |= "client window-7 started".equals(entry.getMessage());
        }
        assertTrue(found);
        assertTrue(s_client.get("/servlet/LogServlet?applicationId=101&download=true").text().contains("client window-7 started"));
        // The stored file's name starts with log- and ends with log.
        assertTrue(log.storeLogFile("101").matches("log-.*log"));
        log.clearLog("101");
        // After clearLog the downloaded log no longer contains the message logged above.
        assertFalse(s_client.get("/servlet/LogServlet?applicationId=101&download=true").text().contains("client window-7 started"));
    }

    @Test
    public void onlineHelpWithFallbacksAndRedirectAndFileRead() throws Exception
    {
        // Found through both fallbacks: nl falls back to en and B61b to B61a, where start stored
        // the file.
        assertEquals("<p>Sales orders</p>", s_client.get("/help/nl/ln/B61b/tdsls4100m000.html").text());
        // A file missing under every fallback gives a not-found page instead of an error status.
        RpcClient.Response missing = s_client.get("/help/nl/ln/B61b/tdsls9999m000.html");
        assertTrue(missing.text(), missing.text().contains("Online help not found"));
        // No local file exists and help comes from the site, so the servlet redirects to the site
        // URL with language en. RpcClient does not follow redirects, so the 302 status and its
        // Location stay visible.
        RpcClient.Response redirect = s_client.get("/help/nl/ln/B61a/documentation.html");
        assertEquals(302, redirect.status);
        assertEquals("http://docs.example/ln/B61a/en/lnolh/documentation.html", redirect.headers.get("Location").get(0));

        String boundary = "----fileread";
        String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\nabc\r\n";
        // One part with content abc comes back Base64-encoded as YWJj; trim drops surrounding
        // whitespace from the answer.
        assertEquals("YWJj", s_client.post("/servlet/FileReadService", "multipart/form-data; boundary=" + boundary,
            (part + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8)).text().trim());
        // Two file parts in one request are refused with status 400.
        assertEquals(400, s_client.post("/servlet/FileReadService", "multipart/form-data; boundary=" + boundary,
            (part + part + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8)).status);
    }
}
