package com.branerix.msexchange.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.pim.synchronizer.IPushNotifier;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.model.Email;
import com.branerix.pim.synchronizer.model.EmailType;
import com.branerix.pim.synchronizer.msexchange.MsExchangeContactModule;
import com.branerix.pim.synchronizer.msexchange.MsExchangeService;
import com.microsoft.schemas.exchange.services._2006.messages.NotificationPortImpl;
import com.microsoft.schemas.exchange.services._2006.types.ArrayOfStringsType;
import com.microsoft.schemas.exchange.services._2006.types.AttendeeType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.LegacyFreeBusyType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfAttendeesType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressKeyType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseTypeType;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.ws.Endpoint;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 002_com's MS Exchange module and service against the MS Exchange stand-in on a free loopback port.
 */
public class ExchangeStandInTest {

    private ExchangeStandIn standIn;
    private MsExchangeService anna;

    @Before
    public void start() throws IOException {
        standIn = new ExchangeStandIn("http://127.0.0.1:0/EWS/Exchange.asmx");
        standIn.start();
        anna = service("anna@acme.test");
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private MsExchangeService service(String user) {
        return new MsExchangeService(standIn.getUrl(), "ACME", "admin", "secret", user);
    }

    private MsExchangeContactModule contactModule(String pushUrl) {
        return new MsExchangeContactModule(anna, ModuleState.ENABLED, "LN", pushUrl, new UserDetails("anna@acme.test"));
    }

    @Test
    public void contactIsCreatedFoundByKeyInItsMailboxUpdatedAndDeleted() throws Exception {
        Contact contact = new Contact();
        contact.setKey("LN-0001");
        contact.setFirstname("Anna");
        contact.setSurname("Jansen");
        contact.addEmail(EmailType.WORK, new Email("anna.jansen@acme.test"));
        DateTime created = contactModule(null).createSession().create(contact);

        ContactItemType item = anna.getContactItem("ln-0001");
        assertEquals("Jansen", item.getSurname());
        assertEquals("[LN]", item.getCategories().getString().toString());
        assertEquals(created.getMillis(), item.getLastModifiedTime().toGregorianCalendar().getTimeInMillis());
        assertNull(service("bob@acme.test").getContactItem("LN-0001"));
        assertEquals(0, anna.getContactItems("LN", created).size());
        assertEquals(1, anna.getContactItems("LN", created.minusSeconds(1)).size());
        assertEquals(0, anna.getContactItems("other").size());

        item.setSurname("Smit");
        item.getEmailAddresses().getEntry().get(0).setValue(null);
        PhysicalAddressDictionaryEntryType address = new PhysicalAddressDictionaryEntryType();
        address.setKey(PhysicalAddressKeyType.BUSINESS);
        address.setCity("Ede");
        item.setPhysicalAddresses(new PhysicalAddressDictionaryType());
        item.getPhysicalAddresses().getEntry().add(address);
        assertTrue(anna.updateContact(item).isAfter(created));

        Contact read = contactModule(null).getReader(null).read();
        assertEquals("LN-0001", read.getKey());
        assertEquals("Anna Smit", read.getFirstname() + " " + read.getSurname());
        assertEquals(0, read.getEmails(EmailType.WORK).getData().size());
        ContactItemType updated = anna.getContactItem("LN-0001");
        assertEquals("Ede", updated.getPhysicalAddresses().getEntry().get(0).getCity());
        assertNull(updated.getPhysicalAddresses().getEntry().get(0).getStreet());

        anna.deleteContact(updated);
        assertNull(anna.getContactItem("LN-0001"));
        assertNull(anna.getObjectByExchangeId(updated.getItemId().getId(), true));
        try {
            anna.getObjectByExchangeId(updated.getItemId().getId());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("(ErrorItemNotFound)"));
        }
    }

    @Test
    public void meetingsAreFoundByUidUpdatedAndAnsweredByTheAttendee() throws Exception {
        CalendarItemType lnMeeting = meeting("LN-ACT-1", 1);
        anna.createCalendarEvent(lnMeeting);
        CalendarItemType exchangeMeeting = meeting(null, 2);
        anna.createCalendarEvent(exchangeMeeting);
        anna.createCalendarEvent(meeting("LN-ACT-OLD", -48));

        CalendarItemType found = anna.getCalendarEventItem("LN-ACT-1");
        assertEquals(lnMeeting.getItemId().getId(), found.getItemId().getId());
        assertEquals("anna@acme.test", found.getOrganizer().getMailbox().getEmailAddress());
        String exchangeUid = ((CalendarItemType) anna.getObjectByExchangeId(exchangeMeeting.getItemId().getId())).getUID();
        assertEquals(exchangeMeeting.getItemId().getId(), anna.getCalendarEventItem(exchangeUid).getItemId().getId());
        List<ItemType> coming = anna.getCalendarEventItems("LN");
        assertEquals(2, coming.size());

        found.setSubject("Moved review");
        found.setIsAllDayEvent(true);
        found.setReminderIsSet(false);
        found.setLegacyFreeBusyStatus(LegacyFreeBusyType.OOF);
        anna.updateCalendarEvent(found, false);
        CalendarItemType updated = anna.getCalendarEventItem("LN-ACT-1");
        assertEquals("Moved review", updated.getSubject());
        assertEquals(Boolean.TRUE, updated.isIsAllDayEvent());
        assertEquals(Boolean.FALSE, updated.isReminderIsSet());
        assertEquals(LegacyFreeBusyType.OOF, updated.getLegacyFreeBusyStatus());
        assertEquals("bob@acme.test", updated.getRequiredAttendees().getAttendee().get(0).getMailbox().getEmailAddress());

        // bob answers the meeting as delivered to his own mailbox
        MsExchangeService bob = service("bob@acme.test");
        bob.createCalendarEvent(meeting("LN-ACT-1", 1));
        CalendarItemType bobsCopy = bob.getCalendarEventItem("LN-ACT-1");
        bobsCopy.getRequiredAttendees().getAttendee().get(0).setResponseType(ResponseTypeType.ACCEPT);
        assertNotNull(bob.updateCalendarEvent(bobsCopy, true));
        assertEquals(ResponseTypeType.ACCEPT, response(bob.getCalendarEventItem("LN-ACT-1")));
        bob.deleteCalendarEvent(bobsCopy, false);
        assertEquals(ResponseTypeType.DECLINE, response(bob.getCalendarEventItem("LN-ACT-1")));
        assertEquals(ResponseTypeType.UNKNOWN, response(anna.getCalendarEventItem("LN-ACT-1")));
    }

    @Test
    public void aSubscribedFolderPushesCreatedAndModifiedItemsToTheNotificationPort() throws Exception {
        HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Endpoint notificationPort = Endpoint.create(new NotificationPortImpl());
        notificationPort.publish(receiver.createContext("/ExchangeNotificationService"));
        receiver.start();
        try {
            BlockingQueue<Contact> synchronizedContacts = new LinkedBlockingQueue<>();
            MsExchangeContactModule module = contactModule(
                    "http://127.0.0.1:" + receiver.getAddress().getPort() + "/ExchangeNotificationService");
            module.registerPushNotifications(() -> new IPushNotifier<Contact>() {
                @Override
                public void synchronize(Contact object) {
                    synchronizedContacts.add(object);
                }

                @Override
                public void close() {
                }
            });

            anna.createContact(contact("Private", null));
            service("bob@acme.test").createContact(contact("Bob's", "LN"));
            ContactItemType pushed = contact("Pushed", "LN");
            anna.createContact(pushed);
            assertEquals("Pushed", synchronizedContacts.poll(10, TimeUnit.SECONDS).getFirstname());

            pushed.setSurname("Modified");
            anna.updateContact(pushed);
            assertEquals("Modified", synchronizedContacts.poll(10, TimeUnit.SECONDS).getSurname());

            module.unregisterPushNotification();
            anna.createContact(contact("Last", "LN"));
            assertEquals("Last", synchronizedContacts.poll(10, TimeUnit.SECONDS).getFirstname());
            anna.createContact(contact("Unsubscribed", "LN"));
            assertNull(synchronizedContacts.poll(1, TimeUnit.SECONDS));
        } finally {
            notificationPort.stop();
            receiver.stop(0);
        }
    }

    private static ContactItemType contact(String givenName, String category) {
        ContactItemType contact = new ContactItemType();
        contact.setGivenName(givenName);
        if (category != null) {
            contact.setCategories(new ArrayOfStringsType());
            contact.getCategories().getString().add(category);
        }
        return contact;
    }

    /** A one-hour meeting of anna with bob, starting the given hours from now, in category LN. */
    private static CalendarItemType meeting(String uid, int hoursFromNow) throws Exception {
        CalendarItemType meeting = new CalendarItemType();
        meeting.setUID(uid);
        meeting.setSubject("Review");
        DatatypeFactory dates = DatatypeFactory.newInstance();
        DateTime start = DateTime.now().plusHours(hoursFromNow);
        meeting.setStart(dates.newXMLGregorianCalendar(start.toGregorianCalendar()));
        meeting.setEnd(dates.newXMLGregorianCalendar(start.plusHours(1).toGregorianCalendar()));
        meeting.setReminderIsSet(true);
        meeting.setReminderMinutesBeforeStart("15");
        meeting.setCategories(new ArrayOfStringsType());
        meeting.getCategories().getString().add("LN");
        AttendeeType bob = new AttendeeType();
        bob.setMailbox(new EmailAddressType());
        bob.getMailbox().setEmailAddress("bob@acme.test");
        bob.setResponseType(ResponseTypeType.UNKNOWN);
        meeting.setRequiredAttendees(new NonEmptyArrayOfAttendeesType());
        meeting.getRequiredAttendees().getAttendee().add(bob);
        return meeting;
    }

    private static ResponseTypeType response(CalendarItemType meeting) {
        return meeting.getRequiredAttendees().getAttendee().get(0).getResponseType();
    }
}
