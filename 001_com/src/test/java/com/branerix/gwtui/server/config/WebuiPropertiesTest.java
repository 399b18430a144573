/*
 * Checks that WebuiProperties saves and reads back environments, login, logical id and
 * synchronizer settings. It also covers per-user profile permissions in LoginSettings, parsing of
 * Activation text, and path access through XmlDoc. The first test starts from the shipped
 * webuiProperties.xml copied to a temporary file, so the shipped defaults are checked as well. The
 * XmlDoc test parses a document with namespaces, reaches it through paths without prefixes, then
 * saves it and reads it again.
 */
package com.branerix.gwtui.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.admin.session.Activation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebuiPropertiesTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void environmentsAndSettingsAreSavedAndReadBack() throws Exception {
        File file = new File(m_folder.getRoot(), "webuiProperties.xml");
        Files.copy(new File("src/main/webapp/config/webuiProperties.xml").toPath(), file.toPath());

        WebuiProperties properties = new WebuiProperties(file);
        // The shipped file has no environments, uses backend authentication and has the
        // synchronizer switched off.
        assertTrue(properties.getEnvironments().isEmpty());
        assertEquals(AuthenticationType.BACKEND, properties.getAuthenticationType());
        assertFalse(properties.getSynchronizerConfig().isEnabled());

        Environment ln = properties.createEnvironment("ln");
        ln.setHost("127.0.0.1");
        ln.setActivation(Activation.baanlogin_ssl.name());
        // The saved text must not contain this password, yet it must read back the same, so it is
        // stored in some other form.
        ln.setPassword("s3cret");
        // A null Bse is expected to read back as an empty string.
        properties.createEnvironment("Alpha").setBse(null);
        properties.createEnvironment("gone");
        // Removed before the save, so it must not come back when the file is read again.
        properties.removeEnvironment("gone");
        properties.getLoginSettings().setAuthenticationType(AuthenticationType.SSO_ADFS);
        properties.getLogicalIdAccessor().create("lid1").setEnvironment("ln");
        properties.getSynchronizerConfig().setEnabled(true);
        properties.save(file);

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(text.contains("s3cret"));
        assertTrue(text.contains("<cloud.synchronizer.enabled>true</cloud.synchronizer.enabled>"));
        assertTrue(text.contains("<adminpassword"));

        WebuiProperties reread = new WebuiProperties(file);
        Environment found = reread.getNamedEnvironment("ln");
        assertEquals("127.0.0.1", found.getHost());
        assertEquals("s3cret", found.getPassword());
        assertTrue(Activation.valueOf(found.getActivation()).isSecure());
        assertEquals("", reread.getNamedEnvironment("Alpha").getBse());
        // A daemon dir that was never set reads back as an empty string.
        assertEquals("", found.getDaemonDir());
        assertNull(reread.getNamedEnvironment("gone"));
        // Alpha comes first in getOrderedEnvironments, while getEnvironments keeps creation order
        // with ln first.
        assertEquals("Alpha", reread.getOrderedEnvironments().get(0).getName());
        assertEquals("ln", reread.getEnvironments().get(0).getName());
        assertEquals(AuthenticationType.SSO_ADFS, reread.getAuthenticationType());
        assertEquals("ln", reread.getLogicalIdAccessor().getByName("lid1").getEnvironment());
        assertNull(reread.getLogicalIdAccessor().getByName("lid2"));
        assertTrue(reread.getSynchronizerConfig().isEnabled());
    }

    @Test
    public void userProfilePermissionsAreReplacedAndDeletedByUserName() throws Exception {
        // This file does not exist, so the properties start from their defaults.
        WebuiProperties properties = new WebuiProperties(new File(m_folder.getRoot(), "missing.xml"));
        LoginSettings login = properties.getLoginSettings();
        login.setUserProfilesEditingProhibited(true);
        login.setUserProfilePermission(new UserProfilePermission("anna", false));
        // The second permission for anna replaces the first, so two entries remain and anna's
        // allows editing.
        login.setUserProfilePermission(new UserProfilePermission("anna", true));
        login.setUserProfilePermission(new UserProfilePermission("bob", true));

        assertTrue(login.isUserProfileEditingProhibited());
        assertEquals(2, login.getUserProfilePermissions().size());
        assertTrue(login.getUserProfilePermission("anna").isUserProfileEditingAllowed());
        // A user with no entry gets a permission that forbids editing rather than null.
        assertFalse(login.getUserProfilePermission("carl").isUserProfileEditingAllowed());

        // A new object with the same user name is enough to delete anna's entry, so the delete
        // matches on user name.
        login.deleteUserProfilePermission(new UserProfilePermission("anna", true));
        assertEquals("bob", login.getUserProfilePermissions().get(0).getUserName());
        assertEquals(1, login.getUserProfilePermissions().size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownActivationTextIsRefused() {
        // Text that matches no activation raises IllegalArgumentException.
        Activation.valueOfText("telnet");
    }

    @Test
    public void xpathsIgnoreNamespacesAndSetCreatesMissingElements() throws Exception {
        String xml = "<md:EntityDescriptor xmlns:md='urn:oasis:names:tc:SAML:2.0:metadata' entityID='old'>"
                + "<md:SPSSODescriptor><md:KeyDescriptor use='signing'/></md:SPSSODescriptor></md:EntityDescriptor>";
        XmlDoc doc;
        try (InputStream in = new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))) {
            doc = XmlDoc.parseFrom(in);
        }
        // A path without prefixes matches the elements of the md namespace.
        assertEquals("old", doc.getAttribute("/EntityDescriptor/@entityID"));
        assertEquals("signing", doc.getElementNode("/EntityDescriptor/SPSSODescriptor/KeyDescriptor[@use='signing']").getAttribute("use"));
        assertNull(doc.getElementNode("/EntityDescriptor/SPSSODescriptor/KeyDescriptor[@use='encryption']"));
        // A missing element reads as an empty string, while getElementNode gives null for a
        // missing node.
        assertEquals("", doc.getElement("/EntityDescriptor/Missing"));

        File file = m_folder.newFile("sp.xml");
        doc.save(file);
        // Parsed from the file, so the save with no argument below writes back to that same file.
        XmlDoc saved = XmlDoc.parseFrom(file);
        saved.setAttribute("/EntityDescriptor/@entityID", "new");
        // setElement creates Extensions, the Attribute with both predicate attributes, and Value;
        // the predicate in double quotes is later found with single quotes.
        saved.setElement("/EntityDescriptor/Extensions/Attribute[@name='appLogoutUrl'][@kind=\"url\"]/Value", "https://x/y");
        saved.save();
        try (InputStream in = new FileInputStream(file)) {
            XmlDoc reread = XmlDoc.parseFrom(in);
            assertEquals("new", reread.getAttribute("/EntityDescriptor/@entityID"));
            // A path relative to the root element resolves as well.
            assertEquals("https://x/y", reread.getElement("Extensions/Attribute[@name='appLogoutUrl'][@kind='url']/Value"));
        }
    }
}
