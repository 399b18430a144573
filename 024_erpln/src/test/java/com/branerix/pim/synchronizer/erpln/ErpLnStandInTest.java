/*
 * Runs the ERP LN contact and calendar modules against an ErpLnServer started once for the class
 * on a free port. startStandIn writes a users file with one user and password, points the tables
 * and files at a temporary directory, and stores the returned port and the same credentials in the
 * shared ModuleProperties before any module is created. The contact test adds records to the
 * server's sync store and reads them through readers, with and without a start date, then deletes
 * one through a session. The calendar test creates an event, reads it back, gets it, deletes it
 * and then expects a second delete to fail.
 */
package com.branerix.pim.synchronizer.erpln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IGetter;
import com.branerix.pim.synchronizer.IReader;
import com.branerix.pim.synchronizer.ISession;
import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.model.Contact;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The ERP LN contact reader and calendar session against the ERP LN stand-in on a free loopback port.
 */
public class ErpLnStandInTest {

    private static ErpLnServer server;
    private static ModuleProperties properties;

    @BeforeClass
    public static void startStandIn() throws Exception {
        Path dir = Files.createTempDirectory("erpln-024");
        Properties settings = new Properties();
        // Port 0 lets the server pick a free port. start() returns the port actually bound, which
        // is then used for JCA_PORT.
        settings.setProperty(ErpLnServer.PORT, "0");
        // Files.write returns the path it wrote, so the property holds the location of the users
        // file.
        settings.setProperty(ErpLnServer.USERS, Files.write(dir.resolve("users.txt"), "jdoe secret".getBytes()).toString());
        settings.setProperty(ErpLnServer.TABLES, dir.toString());
        settings.setProperty(ErpLnServer.FILES, dir.toString());
        server = new ErpLnServer(settings);
        // ModuleProperties is a singleton instance, so these settings are seen by every module
        // created later in the same JVM.
        properties = ModuleProperties.getInstance();
        properties.setProperty("JCA_HOSTNAME", "127.0.0.1");
        properties.setProperty("JCA_PORT", Integer.toString(server.start()));
        properties.setProperty("JCA_PROTOCOL", "baanlogin");
        properties.setProperty("JCA_BSE", "/bse");
        properties.setProperty("JCA_BSHELL", "bshell6.2");
        properties.setProperty("JCA_USERNAME", "jdoe");
        properties.setProperty("JCA_PASSWORD", "secret");
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        server.stop();
    }

    /**
     * Builds a minimal CONTACT with a last name, a last-modified time, one primary WORK phone and
     * IS_DELETED false.
     */
    private static String contact(String lastName, String lastModified) {
        return "<CONTACT><FIELD NAME=\"LAST_NAME\">" + lastName + "</FIELD><FIELD NAME=\"LAST_MODIFIED\">" + lastModified
                + "</FIELD><PHONE_NUMBERS><PHONE_NUMBER TYPE=\"WORK\" IS_PRIMARY=\"true\">+31 318 000</PHONE_NUMBER></PHONE_NUMBERS>"
                + "<IS_DELETED>false</IS_DELETED></CONTACT>";
    }

    @Test
    public void contactReaderReadsAllContactsOrThoseModifiedAfterTheStartDate() throws Exception {
        // The two contacts are one second apart, so a start date equal to the first timestamp
        // separates them.
        server.getSyncStore().addContact(contact("Jansen", "2026-01-01T10:00:00Z"));
        server.getSyncStore().addContact(contact("Smit", "2026-01-01T10:00:01Z"));
        // The module is created READ_ONLY, with null user details and an empty user map.
        ErpLnContactModule module = new ErpLnContactModuleFactory().createModule(properties, null, ModuleState.READ_ONLY,
                Collections.<String, User>emptyMap(), null);

        // A null start date reads every contact. The expected order, Jansen then Smit, is the
        // order they were added, and read() returns null once no contacts are left.
        IReader<Contact> all = module.getReader(null);
        assertEquals("Jansen", all.read().getSurname());
        assertEquals("Smit", all.read().getSurname());
        assertNull(all.read());
        all.close();

        // the start date is the last modification already read: only later ones come
        IReader<Contact> modified = module.getReader(new DateTime(2026, 1, 1, 10, 0, 0, DateTimeZone.UTC));
        // Jansen's time equals the start date exactly and is not returned, so the comparison is
        // strictly later.
        Contact smit = modified.read();
        assertEquals("Smit", smit.getSurname());
        assertNull(modified.read());
        modified.close();

        ISession<Contact> session = module.createSession();
        session.delete(smit);
        session.close();
        // After the session deletes Smit, the store returns null for his key.
        assertNull(server.getSyncStore().getContact(smit.getKey()));
    }

    @Test
    public void calendarSessionStoresAnActivityThatIsReadBackAndDeleted() throws Exception {
        // The converter below gets the same user map as the module, so both sides match the
        // username anna in the same way.
        Map<String, User> users = Collections.singletonMap("anna", new User());
        ErpLnCalendarEventModule module = new ErpLnCalendarEventModuleFactory().createModule(properties,
                new UserDetails("anna"), ModuleState.ENABLED, users, null);
        CalendarConverter converter = new CalendarConverter(users);
        CalendarEvent event = converter.convert((Element) XmlUtil.convertStringToNode(
                CalendarConverterTest.activity("false", "ORGANIZER")));

        ISession<CalendarEvent> session = module.createSession();
        session.create(event);
        // The session is closed before a reader or getter is used on the same data.
        session.close();

        IReader<CalendarEvent> reader = module.getReader(null);
        CalendarEvent read = reader.read();
        assertNull(reader.read());
        reader.close();
        assertEquals("ev-1", read.getKey());
        assertEquals("Review", read.getSummary());
        assertEquals(2, read.getAttendees().size());
        // The comparison uses milliseconds because Joda DateTime.equals also compares the
        // chronology and time zone, and only the instant has to survive the round trip.
        assertEquals(event.getLastModified().getMillis(), read.getLastModified().getMillis());
        IGetter<CalendarEvent> getter = module.getGetter();
        assertEquals("Room 1", getter.get("ev-1").getLocation());
        getter.close();

        session = module.createSession();
        session.delete(read);
        session.close();
        getter = module.getGetter();
        // After the delete, the getter returns null for the key instead of throwing.
        assertNull(getter.get("ev-1"));
        getter.close();

        // LN refuses to delete what it does not have: its message reaches the caller
        ISession<CalendarEvent> again = module.createSession();
        try {
            // The message is passed to assertTrue as its failure text, so a mismatch shows what LN
            // actually answered.
            again.delete(read);
            fail("deleted twice");
        } catch (DataIntegritySynchronizationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ERROR Activity ev-1 not found"));
        }
        again.close();
    }
}
