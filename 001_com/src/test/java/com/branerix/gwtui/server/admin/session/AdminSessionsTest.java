package com.branerix.gwtui.server.admin.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.TestConfiguration;
import com.branerix.gwtui.server.admin.AdminApplicationState;
import com.branerix.gwtui.server.admin.AdminSessionTemplate;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.events.ChangeInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin console's Change Admin Password and Active Users pages on a configuration folder
 * (the pages' effect checked in webuiProperties.xml and on the page).
 */
public class AdminSessionsTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private TestConfiguration m_configuration;
    private AdminApplicationState m_admin;

    @Before
    public void startConsole() throws Exception {
        m_configuration = new TestConfiguration(m_folder.newFolder("config"), "<webui><general><adminpassword>"
            + PasswordEncryption.getEncryptionPassword("old-secret") + "</adminpassword></general></webui>");
        m_admin = SessionState.getSessionState(m_configuration.newSession()).createAdminApplicationState("1");
        m_admin.setUserAgent("JUnit");
    }

    @After
    public void stopConsole() {
        m_admin.destroy();
        m_configuration.stop();
    }

    private String storedPassword() throws Exception {
        return new WebuiProperties(new File(m_configuration.getFolder(), "webuiProperties.xml")).getAdminPassword();
    }

    private static String lastMessage(SessionUpdate a_update) {
        return a_update.getMessages().get(a_update.getMessages().size() - 1).getCode();
    }

    @Test
    public void changeAdminPassword() throws Exception {
        ChangeAdminPassword page = (ChangeAdminPassword) AdminSessionTemplate.uigwt0001m000.createSession(m_admin);
        SessionUpdate update = page.onSessionStarted();

        page.onChangeEvent(new ChangeInfo("currentpassword", 1, "guess", false), null);
        page.onChangeEvent(new ChangeInfo("newpassword", 1, "new-secret", false), null);
        page.onChangeEvent(new ChangeInfo("confirmpassword", 1, "new-secret", false), null);
        assertFalse(page.onSave());
        assertEquals("mess.pw.wrong", lastMessage(update));

        page.onChangeEvent(new ChangeInfo("currentpassword", 1, "old-secret", false), null);
        page.onChangeEvent(new ChangeInfo("confirmpassword", 1, "new-secrte", false), null);
        assertFalse(page.onSave());
        assertEquals("mess.pw.error", lastMessage(update));
        assertEquals("old-secret", storedPassword());

        page.onChangeEvent(new ChangeInfo("confirmpassword", 1, "new-secret", false), null);
        assertTrue(page.onSave());
        assertEquals("new-secret", storedPassword());
        assertEquals(Message.Severity.ERROR, update.getMessages().get(0).getSeverity());
    }

    @Test
    public void activeUsersShowsTheApplications() throws Exception {
        ActiveUsers page = (ActiveUsers) AdminSessionTemplate.uigwt0007m000.createSession(m_admin);
        Map<String, String> values = new HashMap<>();
        for (TupleUpdate tuple : page.onSessionStarted().getTupleUpdates()) {
            if (tuple.getFieldUpdates() != null) {
                for (FieldUpdate field : tuple.getFieldUpdates()) {
                    values.put(field.getName(), field.getValue());
                }
            }
        }
        assertEquals("1", values.get("numusers"));
        assertEquals("1", values.get("peakusers"));
        assertEquals("ADM", values.get("type"));
        assertEquals("JUnit", values.get("useragent"));
    }
}
