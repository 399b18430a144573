/*
 * Runs the whole synchronizer on loopback against LnStandIn, which also serves the configuration,
 * and ExchangeStandIn. An HTTP server publishes NotificationPortImpl to receive push
 * notifications. Setup seeds one contact and one activity in the LN sync store, then starts a
 * SynchronizerContainer whose ErpLnConfigurationRetriever reads the sync data written here. All
 * tests share that one container and those stores. Each test changes one side and polls with await
 * until the other side shows the change, through scheduled runs or, in the push test, a
 * notification.
 */
package com.branerix.pim.synchronizer.configportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.stub.SyncStore;
import com.branerix.msexchange.stub.ExchangeStandIn;
import com.branerix.pim.synchronizer.CalendarEventUpdateChecker;
import com.branerix.pim.synchronizer.ContactUpdateChecker;
import com.branerix.pim.synchronizer.erpln.ErpLnCalendarEventModuleFactory;
import com.branerix.pim.synchronizer.erpln.ErpLnContactModuleFactory;
import com.branerix.pim.synchronizer.msexchange.MsExchangeCalendarEventModuleFactory;
import com.branerix.pim.synchronizer.msexchange.MsExchangeContactModuleFactory;
import com.branerix.pim.synchronizer.msexchange.MsExchangeService;
import com.microsoft.schemas.exchange.services._2006.messages.NotificationPortImpl;
import com.microsoft.schemas.exchange.services._2006.types.ArrayOfStringsType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.LegacyFreeBusyType;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.ws.Endpoint;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * A full synchronization end to end: the ERP LN stand-in (which also delivers the configuration) and the MS Exchange
 * stand-in on free loopback ports, the synchronizer container started with the ERP LN configuration retriever. Both
 * synchronization types run every minute (cron4j, on the minute); the Exchange calendar module has push notifications,
 * received by NotificationPortImpl as the web application publishes it.
 */
public class SynchronizationEndToEndTest {

    /**
     * A format string: %1$s is the start and %2$s the end time, and every other field is fixed.
     * The first attendee is a user and the organizer; the second is a required non-user.
     */
    private static final String ACTIVITY_FIELDS = "<FIELD NAME=\"START_TIME\">%1$s</FIELD><FIELD NAME=\"END_TIME\">%2$s</FIELD>"
            + "<FIELD NAME=\"LOCATION\">Ede</FIELD><FIELD NAME=\"SUBJECT\">Supplier visit</FIELD>"
            + "<ALL_DAY>true</ALL_DAY><REMINDER>true</REMINDER><IS_DELETED>false</IS_DELETED><IS_SYNCHRONIZED>false</IS_SYNCHRONIZED>"
            + "<REMINDER_TIME_PRIOR>30</REMINDER_TIME_PRIOR><SHOW_TIME_AS>OUT_OF_OFFICE</SHOW_TIME_AS><ATTENDEES>"
            + "<ATTENDEE><NAME>Anna</NAME><EMAIL>anna@acme.test</EMAIL><ATTENDEE_STATUS>ACCEPTED</ATTENDEE_STATUS>"
            + "<ATTENDANCE_TYPE>ORGANIZER</ATTENDANCE_TYPE><ATTENDEE_ISUSER>true</ATTENDEE_ISUSER><USERNAME>anna</USERNAME></ATTENDEE>"
            + "<ATTENDEE><NAME>Bob</NAME><EMAIL>bob@acme.test</EMAIL><ATTENDEE_STATUS>NONE</ATTENDEE_STATUS>"
            + "<ATTENDANCE_TYPE>REQUIRED</ATTENDANCE_TYPE><ATTENDEE_ISUSER>false</ATTENDEE_ISUSER><USERNAME/></ATTENDEE></ATTENDEES>";

    /**
     * Static because one setup serves every test in the class.
     */
    private static ExchangeStandIn exchange;
    private static HttpServer pushReceiver;
    private static Endpoint notificationPort;
    private static LnStandIn ln;
    private static SynchronizerContainer container;
    private static MsExchangeService anna;
    private static String lnContactKey;
    private static String lnActivityKey;

    @BeforeClass
    public static void startStandInsAndSynchronizer() throws Exception {
        exchange = new ExchangeStandIn("http://127.0.0.1:0/EWS/Exchange.asmx");
        exchange.start();
        // Client for the user's mailbox, which the tests use to read and write items directly.
        anna = new MsExchangeService(exchange.getUrl(), "ACME", "admin", "secret", "anna@acme.test");
        pushReceiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notificationPort = Endpoint.create(new NotificationPortImpl());
        // The context path joins the deployment_url path and the webservice_location given to the
        // Exchange modules below, so pushes sent there reach this port.
        notificationPort.publish(pushReceiver.createContext("/synchronizer/ExchangeNotificationService"));
        pushReceiver.start();

        ln = new LnStandIn();
        // Name, value pairs passed to both Exchange modules. The deployment URL needs the push
        // receiver's actual port, so this array must be built after that server exists.
        String[] exchangeProperties = { "msexchange_url", exchange.getUrl(), "msexchange_domain", "ACME", "admin_user", "admin",
                "admin_password", "secret", "synchronization_category", "LN",
                "deployment_url", "http://127.0.0.1:" + pushReceiver.getAddress().getPort() + "/synchronizer",
                "webservice_location", "ExchangeNotificationService" };
        // Contacts run one-way from a read-only LN singleton to a per-user Exchange module.
        // Calendar has two per-user modules, and only the Exchange one has notifications. Both
        // types run every minute in DELTA_FILTER mode.
        ln.setSyncData("<EXCHANGE_SYNC_DATA><MODULES><MODULE NAME=\"ERP_LN\"/><MODULE NAME=\"MS_EXCHANGE\"/></MODULES>"
                + "<SYNCHRONIZATION_TYPES><SYNCHRONIZATION_TYPE NAME=\"contacts\" CLASS=\"com.branerix.pim.synchronizer.model.Contact\""
                + " SCHEDULE=\"* * * * *\" MODE=\"DELTA_FILTER\" UPDATE_CHECKER=\"" + ContactUpdateChecker.class.getName() + "\"/>"
                + "<SYNCHRONIZATION_TYPE NAME=\"calendar\" CLASS=\"com.branerix.pim.synchronizer.model.CalendarEvent\""
                + " SCHEDULE=\"* * * * *\" MODE=\"DELTA_FILTER\" UPDATE_CHECKER=\"" + CalendarEventUpdateChecker.class.getName() + "\"/>"
                + "</SYNCHRONIZATION_TYPES><SYNCHRONIZATION_MODULES>"
                + LnStandIn.module("ln-contacts", "ERP_LN", ErpLnContactModuleFactory.class, "contacts",
                        "STATE=\"READ_ONLY\" SINGLETON=\"true\"")
                + LnStandIn.module("ex-contacts", "MS_EXCHANGE", MsExchangeContactModuleFactory.class, "contacts", "", exchangeProperties)
                + LnStandIn.module("ln-calendar", "ERP_LN", ErpLnCalendarEventModuleFactory.class, "calendar", "")
                + LnStandIn.module("ex-calendar", "MS_EXCHANGE", MsExchangeCalendarEventModuleFactory.class, "calendar",
                        "NOTIFICATIONS=\"true\"", exchangeProperties)
                + "</SYNCHRONIZATION_MODULES><USERS><USER NAME=\"anna\">"
                + "<SYNCHRONIZATION TYPE=\"contacts\"><USER_MODULE MODULE=\"ex-contacts\" USERNAME=\"anna@acme.test\"/></SYNCHRONIZATION>"
                + "<SYNCHRONIZATION TYPE=\"calendar\"><USER_MODULE MODULE=\"ln-calendar\" USERNAME=\"anna\"/>"
                + "<USER_MODULE MODULE=\"ex-calendar\" USERNAME=\"anna@acme.test\"/></SYNCHRONIZATION>"
                + "</USER></USERS></EXCHANGE_SYNC_DATA>");

        // entered in LN before the synchronizer starts
        SyncStore store = ln.server.getSyncStore();
        lnContactKey = key(store.addContact("<CONTACT><FIELD NAME=\"FIRST_NAME\">Piet</FIELD><FIELD NAME=\"LAST_NAME\">Jansen</FIELD>"
                + "<FIELD NAME=\"EMAIL\">piet@supplier.test</FIELD><FIELD NAME=\"ORGANIZATION\">Supplier BV</FIELD>"
                + "<IS_DELETED>false</IS_DELETED></CONTACT>"));
        // Midnight UTC tomorrow to midnight the day after, matching the all-day flag in the
        // activity.
        DateTime tomorrow = DateTime.now(DateTimeZone.UTC).withTimeAtStartOfDay().plusDays(1);
        // Seeded before the container starts, so the first scheduled run already finds both
        // objects.
        lnActivityKey = key(store.addActivity("<ACTIVITY>" + String.format(ACTIVITY_FIELDS, ln(tomorrow), ln(tomorrow.plusDays(1)))
                + "</ACTIVITY>"));

        container = new SynchronizerContainer();
        container.setConfigurationRetriever(new ErpLnConfigurationRetriever(ln.connection, "100"));
        StringBuilder diagnostics = new StringBuilder();
        // The diagnostics text becomes the failure message if the container is not running.
        container.start(diagnostics);
        assertTrue(diagnostics.toString(), container.isRunning());
    }

    @AfterClass
    public static void stopAll() throws Exception {
        // The finally block stops the servers even when stopping the container throws or its
        // status assertion fails.
        try {
            container.stop();
            assertEquals(SynchronizerStatus.STOPPED, container.getStatus());
        } finally {
            notificationPort.stop();
            pushReceiver.stop(0);
            exchange.stop();
            ln.stop();
        }
    }

    /**
     * The literal Z assumes a UTC time, which holds for the values built from the UTC start of
     * day.
     */
    private static String ln(DateTime time) {
        return time.toString("yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /**
     * Returns the text of the child FIELD whose NAME is SYNCHRONIZATION_ID, or null. Each child is
     * cast to Element, so the object must have no text nodes between its children.
     */
    private static String key(Element lnObject) {
        for (Element field = (Element) lnObject.getFirstChild(); field != null; field = (Element) field.getNextSibling()) {
            if ("SYNCHRONIZATION_ID".equals(field.getAttribute("NAME"))) {
                return field.getTextContent();
            }
        }
        return null;
    }

    /**
     * Matches either a child element name such as IS_SYNCHRONIZED or a FIELD's NAME attribute such
     * as SUBJECT; the first match wins.
     */
    private static String field(Element lnObject, String name) {
        for (Element child = (Element) lnObject.getFirstChild(); child != null; child = (Element) child.getNextSibling()) {
            if (name.equals(child.getNodeName()) || name.equals(child.getAttribute("NAME"))) {
                return child.getTextContent();
            }
        }
        return null;
    }

    /**
     * Reads the store's current activities on each call and returns the first with this subject,
     * or null.
     */
    private static Element lnActivity(String subject) {
        for (Element activity : ln.server.getSyncStore().getActivities()) {
            if (subject.equals(field(activity, "SUBJECT"))) {
                return activity;
            }
        }
        return null;
    }

    /** Waits (up to two scheduled runs) until the condition holds. */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // 125 seconds covers two per-minute runs with some margin. Polls every 250 ms and fails as
        // soon as the deadline passes.
        long end = System.currentTimeMillis() + 125_000;
        while (!condition.call()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            Thread.sleep(250);
        }
    }

    @Test
    public void lnContactsReachExchangeAndAnLnDeletionRemovesThemAndIsAcknowledged() throws Exception {
        await("the LN contact is in Exchange", () -> anna.getContactItem(lnContactKey) != null);
        // Fetched again after the wait, since the lambda's result is not kept.
        ContactItemType contact = anna.getContactItem(lnContactKey);
        assertEquals("Jansen", contact.getSurname());
        assertEquals("Supplier BV", contact.getCompanyName());
        // The category comes from synchronization_category, shown here as the list's string form.
        assertEquals("[LN]", contact.getCategories().getString().toString());

        // A deletion marked in LN must first remove the item from Exchange; the acknowledgement
        // must then remove the contact from the LN store.
        ln.server.getSyncStore().markContactDeleted(lnContactKey);
        await("the deletion reached Exchange", () -> anna.getContactItem(lnContactKey) == null);
        await("the deletion is acknowledged to LN", () -> ln.server.getSyncStore().getContact(lnContactKey) == null);
    }

    @Test
    public void lnActivityReachesTheExchangeCalendarAndAnExchangeChangeComesBack() throws Exception {
        await("the LN activity is in Exchange", () -> anna.getCalendarEventItem(lnActivityKey) != null);
        CalendarItemType meeting = anna.getCalendarEventItem(lnActivityKey);
        assertEquals("Supplier visit", meeting.getSubject());
        // The second attendee was REQUIRED in LN and comes out as the first required attendee in
        // Exchange.
        assertEquals("bob@acme.test", meeting.getRequiredAttendees().getAttendee().get(0).getMailbox().getEmailAddress());
        assertEquals(Boolean.TRUE, meeting.isReminderIsSet());
        // REMINDER_TIME_PRIOR 30 becomes the reminder minutes, and OUT_OF_OFFICE becomes OOF.
        assertEquals("30", meeting.getReminderMinutesBeforeStart());
        assertEquals(LegacyFreeBusyType.OOF, meeting.getLegacyFreeBusyStatus());
        assertEquals(Boolean.TRUE, meeting.isIsAllDayEvent());
        // The seed set IS_SYNCHRONIZED to false, so true shows the synchronizer wrote back to the
        // activity.
        await("LN knows the activity is synchronized", () -> "true".equals(field(lnActivity("Supplier visit"), "IS_SYNCHRONIZED")));

        meeting.setLocation("Arnhem");
        anna.updateCalendarEvent(meeting, false);
        // The location edited in Exchange must reach the activity's LOCATION field in LN.
        await("the Exchange change is in LN", () -> "Arnhem".equals(field(lnActivity("Supplier visit"), "LOCATION")));
    }

    @Test
    public void anExchangeCreatePushesThatItemToLnAtOnce() throws Exception {
        CalendarItemType meeting = new CalendarItemType();
        meeting.setSubject("Pushed review");
        DatatypeFactory dates = DatatypeFactory.newInstance();
        DateTime start = DateTime.now().plusDays(2);
        meeting.setStart(dates.newXMLGregorianCalendar(start.toGregorianCalendar()));
        meeting.setEnd(dates.newXMLGregorianCalendar(start.plusHours(1).toGregorianCalendar()));
        // Carries the same category the modules are configured with, LN.
        meeting.setCategories(new ArrayOfStringsType());
        meeting.getCategories().getString().add("LN");
        // Taken before the create, so the later check measures the whole delay to LN.
        long created = System.currentTimeMillis();
        anna.createCalendarEvent(meeting);

        await("the pushed meeting is in LN", () -> lnActivity("Pushed review") != null);
        // Delivery in under 15 seconds is taken as the push path, not a scheduled run.
        assertTrue("synchronized by the push, not by a run", System.currentTimeMillis() - created < 15_000);
        Element attendee = (Element) lnActivity("Pushed review").getElementsByTagName("ATTENDEE").item(0);
        // The creating mailbox's user must come back to LN as the ORGANIZER attendee, under that
        // user's LN username.
        assertEquals("anna ORGANIZER", field(attendee, "USERNAME") + " " + field(attendee, "ATTENDANCE_TYPE"));
    }
}
