/*
 * Tests the admin console's Help folder by editing its pages and then fetching /help/... from the
 * running server to see the effect. Each test opens a page by its session code, changes fields,
 * runs menu commands, and checks the page's messages and the served help. Help files are either
 * written straight into the config folder or built as in-memory zip archives and uploaded. The
 * effect is checked after saving, so the order of change, save and fetch in each test matters.
 */
package com.branerix.gwtui.server.admin.pages;

import static com.branerix.gwtui.server.admin.pages.AdminConsole.config;
import static com.branerix.gwtui.server.admin.pages.AdminConsole.s_admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.rpcclient.RpcClient;
import com.branerix.gwtui.server.admin.pages.AdminConsole.Page;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The admin console's Help folder; the effect lands in the online help (/help/...). */
public class HelpPages
{
    /**
     * Writes a help page under the config folder's help/ tree, which is where the server serves
     * /help/... from, so a/b.html is fetched as /help/a/b.html.
     */
    private static void helpFile(String a_path, String a_text) throws Exception
    {
        FileUtils.writeStringToFile(config("help/" + a_path), a_text, StandardCharsets.UTF_8);
    }

    @Test
    public void helpFromThePublicSite0026() throws Exception
    {
        Page page = new Page("uigwt0026m000");
        page.change("help_from_infor_com", "true").command("file.save");
        // While the public-site switch is on, a help request is answered with a redirect and not
        // served locally.
        RpcClient.Response redirect = s_admin.get("/help/en/ln/B61a/documentation.html");
        assertEquals(302, redirect.status);
        assertTrue(AdminConsole.properties().getHelpSettings().isHelpFromInforDotCom());

        // Turning the switch off and saving makes the same request get anything but a redirect.
        page.change("help_from_infor_com", "false").command("file.save_and_close");
        assertTrue(s_admin.get("/help/en/ln/B61a/documentation.html").status != 302);
    }

    @Test
    public void languageFallbacks0013() throws Exception
    {
        helpFile("en/ln/B40a/tccom1100m000.html", "<p>Companies</p>");
        Page page = new Page("uigwt0013m000");
        page.command("file.new");
        // The new.occurrence event adds a second row to the grid, so row 2 exists for the next
        // changes.
        page.send(new com.branerix.gwtui.shared.events.SimpleEvent(page.m_id, "new.occurrence"));
        page.change("language_code", 1, "de").change("fallback", 1, "en");
        // Row 2 now has the same language code as row 1, which must raise the duplicate message.
        page.change("language_code", 2, "de");
        assertEquals(Arrays.asList("mess.help.duplicate.language.code"), page.messages());
        page.change("language_code", 2, "fr").change("fallback", 2, "en").command("file.save_and_close");
        // No German or French file exists, so both requests can only be served from the English
        // file written above, through the fallbacks just saved.
        assertEquals("<p>Companies</p>", s_admin.get("/help/de/ln/B40a/tccom1100m000.html").text());
        assertEquals("<p>Companies</p>", s_admin.get("/help/fr/ln/B40a/tccom1100m000.html").text());
    }

    @Test
    public void versionFallbacks0014() throws Exception
    {
        helpFile("en/ln/B50a/tccom1100m000.html", "<p>Companies B50a</p>");
        Page page = new Page("uigwt0014m000");
        page.command("file.new");
        page.change("package", 1, "ln").change("version", 1, "B50b");
        page.send(new com.branerix.gwtui.shared.events.SimpleEvent(page.m_id, "new.occurrence"));
        page.change("package", 2, "ln").change("version", 2, "B50b");
        // Two rows with the same package and version must be refused as a non-unique version
        // fallback.
        assertEquals(Arrays.asList("mess.help.version.fallback.unique"), page.messages());
        page.change("derived_from", 1, "B50a").command("file.save_and_close");
        // Only a B50a file exists, so this B50b request proves that the derived_from fallback was
        // saved and is used.
        assertEquals("<p>Companies B50a</p>", s_admin.get("/help/en/ln/B50b/tccom1100m000.html").text());
    }

    /**
     * Builds a zip in memory whose entries each hold "<p>" + name + "</p>", so a served page shows
     * which entry it came from.
     */
    private static byte[] zip(String... a_entries) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (String entry : a_entries)
            {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(("<p>" + entry + "</p>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void helpContentInstallAndDelete0015() throws Exception
    {
        Page page = new Page("uigwt0015m000");
        page.command("file.new");
        // This archive has no default.html, and the page must answer that nothing was installed.
        page.upload("notes.zip", zip("en/ln/B70a/notes.html"));
        page.await();
        assertEquals(Arrays.asList("mess.help.not.installed"), page.messages());

        page.command("file.new");
        page.upload("help.zip", zip("en/ln/B70a/default.html", "en/ln/B70a/tdsls4100m000.html"));
        page.await();
        assertEquals(Arrays.asList("mess.help.installed"), page.messages());
        // The served text is the entry's own name wrapped in <p>, as zip() writes it.
        assertEquals("<p>en/ln/B70a/tdsls4100m000.html</p>", s_admin.get("/help/en/ln/B70a/tdsls4100m000.html").text());
        // indexOf gives -1 when B70a is missing, so row is 0 then; otherwise it is the 1-based
        // grid row the commands expect.
        int row = page.column("version").indexOf("B70a") + 1;
        assertTrue(page.column("version").toString(), row > 0);

        page.command("edit.delete", row);
        page.option("YES");
        // Deleting the row removes the whole help/en/ln/B70a folder, not just the files in it.
        assertTrue(!config("help/en/ln/B70a").exists());
    }
}
