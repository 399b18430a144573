/*
 * Drives the pages of one user's settings portal through a single settings log-on that every test
 * shares. logOn, run once before the tests, opens the session and a window id, and page opens each
 * session code in that window with optional arguments. Changes are checked through page messages
 * and values, and through userFiles, which reads every file under the configuration's users
 * folder. Profiles saved in one test stay in that folder for the tests that follow.
 */
package com.branerix.gwtui.server.admin.pages;

import static com.branerix.gwtui.server.admin.pages.AdminConsole.config;
import static com.branerix.gwtui.server.admin.pages.AdminConsole.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.rpcclient.RpcClient;
import com.branerix.gwtui.server.admin.pages.AdminConsole.Page;
import com.branerix.gwtui.shared.commands.TabActivateCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.ZoomEvent;
import com.branerix.gwtui.shared.rpc.IErpService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** The user settings portal of jdoe (settings log-on against the ERP LN stand-in). */
public class SettingsPortalPages
{
    /**
     * Set once in logOn and used by every page of every test.
     */
    private static RpcClient s_user;
    /**
     * Window id from the ERP service; each page opened through page is bound to it.
     */
    private static String s_window;

    @BeforeClass
    public static void logOn() throws Exception
    {
        s_user = new RpcClient(AdminConsole.s_war.url(""), RpcClient.strongName());
        assertEquals(200, s_user.logOnSettings("401", "jdoe", "secret").status);
        // The window id has to be fetched once after log-on, because opening a Page needs it.
        s_window = s_user.service(IErpService.class).getNewWindowId("401");
    }

    private static Page page(String a_code, String... a_arguments) throws Exception
    {
        // Unlike the admin pages, these are opened with the user's client, the session id 401 and
        // the shared window.
        return new Page(s_user, "401", s_window, a_code, a_arguments);
    }

    /** @return the names and text of the files of the user's folder (settings, profiles) */
    private static String userFiles() throws Exception
    {
        StringBuilder text = new StringBuilder();
        // A null extension list with recursion set returns every file in all subfolders.
        for (File file : FileUtils.listFiles(config("users"), null, true))
        {
            // Name and text of each file are run together, so a check for a word matches either.
            text.append(file.getName()).append(": ").append(read(file));
        }
        return text.toString();
    }

    @Test
    public void environments0101() throws Exception
    {
        Page page = page("uigwt0101m000");
        // indexOf is zero-based and grid rows start at 1; a missing ln gives 0, which the next
        // check rejects.
        int row = page.column("name").indexOf("ln") + 1;
        assertTrue(page.column("name").toString(), row > 0);
        page.form("set.default", row);
        // Making ln the default must write the environment's name into a file of the user's
        // folder.
        assertTrue(userFiles(), userFiles().contains("ln"));
        String url = page.form("list.profiles", row).getOpenUrl().getUrl();
        // list.profiles answers with a URL that reopens the log-on in settings mode on the
        // profiles page, with the environment as startup argument.
        assertTrue(url, url.endsWith("/servlet/login?settings=true&startupSession=uigwt0102m000&startupArgument=ln"));
    }

    @Test
    public void profilesWithDetailsDemCompaniesModelsAndShortcuts0102To0104() throws Exception
    {
        // The environment name is passed as the page's argument, so the profiles shown are those
        // of ln.
        Page profiles = page("uigwt0102m000", "ln");
        profiles.command("file.new");
        Page details = profiles.child("uigwt0102s000");
        details.change("profilename", "");
        // An empty profile name is refused with mess.profile.empty before any other field is
        // checked.
        assertEquals(Arrays.asList("mess.profile.empty"), details.messages());
        details.change("profilename", "Sales");
        // The company and model fields sit on the second tab, which must be active before they can
        // be changed.
        details.send(new TabActivateCommand(details.m_id, 2));
        details.change("demcompany", "999");
        assertEquals(Arrays.asList("mess.company.not.found"), details.messages());

        details.send(new ZoomEvent(details.m_id, new ChangeInfo("demcompany", 1, "", false)));
        Page companies = details.child("uigwt0103m000");
        // The zoom list shows the company id padded to four digits, while the field gets it back
        // as 570.
        int row = companies.column("id").indexOf("0570") + 1;
        assertTrue(companies.column("id").toString(), row > 0);
        companies.command("file.save_and_close", row);
        assertEquals("570", Page.value(companies.updateOf(details), "demcompany"));

        details.send(new ZoomEvent(details.m_id, new ChangeInfo("demmodel", 1, "", false)));
        Page models = details.child("uigwt0104m000");
        // Exactly one model, SLS, is expected in the zoom list.
        assertEquals(Arrays.asList("SLS"), models.column("demmodel"));
        models.command("file.save_and_close", 1);
        assertEquals("SLS", Page.value(models.updateOf(details), "demmodel"));

        details.command("file.save");
        // updateOf brings the saved profile into the profiles grid.
        details.updateOf(profiles);
        assertTrue(profiles.column("profilename").toString(), profiles.column("profilename").contains("Sales"));
        String files = userFiles();
        assertTrue(files, files.contains("Sales") && files.contains("SLS"));

        // shortcuts imported from a favorites file of the older web UI; a file without shortcuts is refused
        details.form("import.favorites");
        details.upload("empty.xml", "<APPLICATION/>".getBytes(StandardCharsets.UTF_8));
        // A favorites file with no shortcuts is refused with favorites.empty.file.
        assertEquals(Arrays.asList("favorites.empty.file"), details.messages());
        details.form("import.favorites");
        details.upload("favorites.xml", ("<APPLICATION><CATEGORY NAME=\"shortcuts\"><COMPONENT NAME=\"g1\">"
            + "<PROPERTY NAME=\"groupdata\">My sales</PROPERTY><PROPERTY NAME=\"s1\">desc=\"Sales Orders\";appl=\"erp\";"
            + "type=\"session\";action=\"tdsls4100m000\";path=\"tdslsmenu\";</PROPERTY></COMPONENT></CATEGORY></APPLICATION>")
            .getBytes(StandardCharsets.UTF_8));
        Page shortcuts = details.child("uigwt0102s010");
        // The uploaded group g1 is offered as a check box on the shortcuts page; only checked
        // groups are imported on save.
        shortcuts.change("g1", "true").command("file.save_and_close");
        assertEquals(Arrays.asList("favorites.import.success"), shortcuts.messages());
        assertTrue(userFiles(), read(config("users/jdoe/ln/Sales.xml")).contains("Sales Orders"));

        // one shortcut chosen from a Webtop shortcuts file
        details.form("import.favorites");
        details.upload("favorites.shf", ("<settings><shortcutbar><group><atr name=\"label\">Purchase</atr><shortcut>"
            + "<open_erp_session_event><atr name=\"id\">tdpur4100m000</atr><atr name=\"label\">Purchase Orders</atr>"
            + "</open_erp_session_event></shortcut></group></shortcutbar></settings>").getBytes(StandardCharsets.UTF_8));
        shortcuts = details.child("uigwt0102s010");
        // Shortcuts from this second format are offered one by one, numbered from 0.
        shortcuts.change("shortcut-0", "true").command("file.save_and_close");
        assertTrue(userFiles(), read(config("users/jdoe/ln/Sales.xml")).contains("Purchase Orders"));
    }

    @Test
    public void debugSettings() throws Exception
    {
        Page page = page("uigwt0105m000");
        page.change("debug.port", "port");
        // A port that is not a number is refused with mess.debugging.invalid.port.
        assertEquals(Arrays.asList("mess.debugging.invalid.port"), page.messages());
        page.change("debug.port", "9123").form("debug.start");
        // A freshly opened page must show the port that debug.start saved.
        assertEquals("9123", page("uigwt0105m000").value("debug.port"));
    }
}
