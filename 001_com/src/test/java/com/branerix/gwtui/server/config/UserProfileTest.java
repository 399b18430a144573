/*
 * Saves UserSettings and a UserProfile into a user's folder, reads them back and compares the
 * values. A User with a tenant gets its folder below the tenant name. The profile part also checks
 * which values copyFrom leaves out and which ones cloneComplete adds.
 */
package com.branerix.gwtui.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branerix.component.shared.HighContrast;
import com.branerix.gwtui.server.User;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserProfileTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void settingsAndProfilesAreSavedAndReadBackPerUser() throws Exception {
        File users = m_folder.newFolder("users");
        User anna = new User("anna");
        // Same name as anna but with tenant T1, so its folder is expected at T1/anna.
        User cloudAnna = new User("anna", "anna@example.com");
        cloudAnna.setTenant("T1");

        File annaDir = anna.getDirectory(users);
        UserSettings settings = new UserSettings(new File(annaDir, "settings.xml"), anna);
        settings.setDefaultEnvironment("ln", false);
        settings.setDefaultEnvironment("lnssl", true);
        settings.setDefaultProfile("ln", "Main");
        settings.setDefaultProfile("lnssl", "Old");
        // Setting an empty profile name clears the earlier Old, and it reads back as null.
        settings.setDefaultProfile("lnssl", "");
        settings.setRevision(4);
        settings.save(new File(annaDir, "settings.xml"));

        UserSettings reread = new UserSettings(new File(annaDir, "settings.xml"), anna);
        assertEquals(4, reread.getRevision());
        assertEquals("lnssl", reread.getDefaultEnvironment(true));
        assertEquals("Main", reread.getDefaultProfile("ln"));
        assertNull(reread.getDefaultProfile("lnssl"));
        File cloudDir = cloudAnna.getDirectory(users);
        assertEquals(new File(users, "T1/anna").getCanonicalFile(), cloudDir);
        // No settings file was written for the tenant user, so its default environment reads as an
        // empty string.
        assertEquals("", new UserSettings(new File(cloudDir, "settings.xml"), cloudAnna).getDefaultEnvironment(false));

        UUFile profileFile = new UUFile(new UUFile(annaDir, "ln/prod"), "My profile.xml");
        // getDisplayName of a UUFile that wraps the stored file gives back the name the file was
        // created with.
        assertEquals("My profile.xml", new UUFile(profileFile.getFile()).getDisplayName());
        UserProfile profile = new UserProfile(null, anna, "ln/prod", "My profile");
        profile.setCommand("ttdsk2003m000");
        // An empty bshell reads back as null.
        profile.setBshell("");
        profile.setHighContrast(HighContrast.BLACK);
        profile.setDemShowExcluded(TriState.FALSE);
        profile.setClientData("Favorites", "[{\"a\":1}]");
        profile.setHidden(true);
        profile.save(profileFile.getFile());

        UserProfile read = new UserProfile(profileFile.getFile(), anna, "ln/prod", "My profile");
        assertEquals("ttdsk2003m000", read.getCommand());
        assertNull(read.getBshell());
        assertEquals(HighContrast.BLACK, read.getHighContrast());
        assertEquals(TriState.FALSE, read.getDemShowExcluded());
        // A TriState that was never set reads back as UNDEFINED.
        assertEquals(TriState.UNDEFINED, read.getDemOnlyShowMainProcesses());
        assertEquals("[{\"a\":1}]", read.getClientData("Favorites"));
        assertTrue(read.isHidden());

        UserProfile copy = new UserProfile(null, anna, "ln/prod", "Copy");
        copy.copyFrom(read);
        // copyFrom leaves client data out; cloneComplete then adds it, while the copy keeps its
        // own name.
        assertNull(copy.getClientData("Favorites"));
        copy.cloneComplete(read);
        assertEquals("[{\"a\":1}]", copy.getClientData("Favorites"));
        assertEquals("Copy", copy.getName());
    }
}
