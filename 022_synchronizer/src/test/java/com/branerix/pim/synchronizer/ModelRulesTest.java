/*
 * Checks model rules that need no running engine. These cover the per-type Relations of a Contact
 * and their maximum size, and which differences ContactUpdateChecker treats as updates. They also
 * cover the text form of AttendeeType and how ModuleUtils recognizes one-way synchronization from
 * the modules' read-only states.
 */
package com.branerix.pim.synchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.model.AddressType;
import com.branerix.pim.synchronizer.model.AttendeeType;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.model.Email;
import com.branerix.pim.synchronizer.model.EmailType;
import com.branerix.pim.synchronizer.model.PhoneNumber;
import com.branerix.pim.synchronizer.model.PhoneNumberType;
import com.branerix.pim.synchronizer.model.Relations;
import com.branerix.pim.synchronizer.utils.ModuleUtils;

import java.util.Arrays;

import org.junit.Test;

public class ModelRulesTest {

    @Test
    public void relationsHoldNoMoreThanTheMaximumAllowed() {
        Contact contact = new Contact();
        // The same Relations object comes back for a type on every call, as checked just below, so
        // a limit set on it applies to adds made through the contact.
        Relations<PhoneNumber> work = contact.getPhoneNumbers(PhoneNumberType.WORK);
        // Relations exist even for a type never touched on a new contact.
        assertNotNull(contact.getAddresses(AddressType.OTHER));
        assertSame(work, contact.getPhoneNumbers(PhoneNumberType.WORK));

        // With a limit of 2, addPhoneNumber takes the first slot and add takes the second. The
        // third add is refused by returning false rather than by throwing, and the size stays 2.
        work.setMaximumAllowed(2);
        contact.addPhoneNumber(PhoneNumberType.WORK, new PhoneNumber("1", true));
        assertTrue(work.add(new PhoneNumber("2", false)));
        assertFalse(work.add(new PhoneNumber("3", false)));
        assertEquals(2, work.getData().size());

        Relations<PhoneNumber> fax = contact.getPhoneNumbers(PhoneNumberType.FAX);
        // A limit of 0 refuses every add.
        fax.setMaximumAllowed(0);
        assertFalse(fax.add(new PhoneNumber("4", false)));
        assertTrue(fax.getData().isEmpty());
    }

    @Test
    public void aContactThatGainsANumberOrAnEmailIsUpdated() {
        Contact updated = new Contact();
        updated.addPhoneNumber(PhoneNumberType.WORK, new PhoneNumber("1", true));
        // One added phone number against an empty contact counts as an update; the next case shows
        // that a single email does too.
        assertTrue(new ContactUpdateChecker().shouldUpdate(updated, new Contact()));

        updated = new Contact();
        updated.getEmails(EmailType.WORK).add(new Email("anna@acme.test"));
        assertTrue(new ContactUpdateChecker().shouldUpdate(updated, new Contact()));
        // Two empty contacts give no update.
        assertFalse(new ContactUpdateChecker().shouldUpdate(new Contact(), new Contact()));
    }

    @Test
    public void attendeeTypeReadsAndWritesTheLnText() {
        // toString gives the text form, which differs from the constant's name for the organizer.
        assertEquals("ORGANIZER", AttendeeType.MEETING_ORGANIZER.toString());
        for (AttendeeType type : AttendeeType.values()) {
            // Every constant must survive the round trip through its text.
            assertSame(type, AttendeeType.fromString(type.toString()));
        }
        // Parsing accepts the lowercase form of a known text.
        assertSame(AttendeeType.OPTIONAL, AttendeeType.fromString("optional"));
        try {
            // Unknown text must raise IllegalArgumentException.
            AttendeeType.fromString("CHAIR");
            fail();
        } catch (IllegalArgumentException expected) {
            // unknown text
        }
    }

    @Test
    public void oneWaySynchronizationHasExactlyOneModuleNotReadOnly() {
        MemModule source = new MemModule(ModuleState.READ_ONLY);
        MemModule target = new MemModule(ModuleState.ENABLED);
        MemModule other = new MemModule(ModuleState.ENABLED);
        @SuppressWarnings("unchecked")
        IModule<Contact>[] oneWay = new IModule[] { source, target };
        // One read-only and one enabled module: target is the only writable one, source is not, so
        // the pair is one-way.
        assertTrue(ModuleUtils.modIsOnlyNotReadOnly(target, oneWay));
        assertFalse(ModuleUtils.modIsOnlyNotReadOnly(source, oneWay));
        assertTrue(ModuleUtils.isOneWaySynchronization(Arrays.<IModule<Contact>>asList(oneWay)));

        @SuppressWarnings("unchecked")
        IModule<Contact>[] twoWay = new IModule[] { source, target, other };
        assertFalse(ModuleUtils.modIsOnlyNotReadOnly(target, twoWay));
        assertFalse(ModuleUtils.isOneWaySynchronization(Arrays.<IModule<Contact>>asList(twoWay)));
    }
}
