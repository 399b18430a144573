/*
 * Round-trip tests for ContactConverter. exchangeContact builds an Exchange ContactItemType
 * fixture, and convert turns it into a generic Contact. convertGenericToExchangeForNew or
 * convertGenericToExchangeForUpdate then turn that Contact back into an Exchange item. The
 * fixture's optional key travels as a PUBLIC_STRINGS extended property named inforkey, which the
 * tests expect as Contact.getKey and expect to be written again on output.
 */
package com.branerix.pim.synchronizer.msexchange.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.branerix.pim.synchronizer.model.AddressType;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.model.EmailType;
import com.branerix.pim.synchronizer.model.Gender;
import com.branerix.pim.synchronizer.model.PhoneNumberType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedPropertySetType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressKeyType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.MapiPropertyTypeType;
import com.microsoft.schemas.exchange.services._2006.types.PathToExtendedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberKeyType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressKeyType;

import javax.xml.datatype.DatatypeFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class ContactConverterTest {

    /**
     * The constructor argument is expected back as the only category of new items (see the "[LN]"
     * assertion). JUnit 4 builds a new test instance, and so a new converter, for every test
     * method.
     */
    private final ContactConverter converter = new ContactConverter("LN");

    /** A contact as Exchange returns it, without a synchronization key when none is given. */
    static ContactItemType exchangeContact(String key) throws Exception {
        ContactItemType item = new ContactItemType();
        item.setGivenName("Anna");
        item.setSurname("Jansen");
        // The Z suffix puts the time in UTC, so the first test can build the expected millis with
        // DateTimeZone.UTC whatever the JVM's default zone is.
        item.setLastModifiedTime(DatatypeFactory.newInstance().newXMLGregorianCalendar("2026-01-02T03:04:05Z"));
        // With a null key the named property is left out, and the update test expects convert to
        // give a null key.
        if (key != null) {
            item.getExtendedProperty().add(property(DistinguishedPropertySetType.PUBLIC_STRINGS, "inforkey", null, key));
        }
        // Addressed by tag only, with no property set and no name, so with a key the list holds
        // one named and one tagged property.
        item.getExtendedProperty().add(property(null, null, "0x3a4d", "1"));
        item.setPhoneNumbers(new PhoneNumberDictionaryType());
        // The first test expects BUSINESS_PHONE under PhoneNumberType.WORK and MOBILE_PHONE under
        // MOBILE. On the created item the business entry is expected at index 0.
        item.getPhoneNumbers().getEntry().add(phone(PhoneNumberKeyType.BUSINESS_PHONE, "+31 1"));
        item.getPhoneNumbers().getEntry().add(phone(PhoneNumberKeyType.MOBILE_PHONE, "+31 6"));
        EmailAddressDictionaryEntryType email = new EmailAddressDictionaryEntryType();
        // EMAIL_ADDRESS_1 is read as the WORK email; the third test moves this entry to
        // EMAIL_ADDRESS_2 to get HOME instead.
        email.setKey(EmailAddressKeyType.EMAIL_ADDRESS_1);
        email.setValue("anna@acme.test");
        item.setEmailAddresses(new EmailAddressDictionaryType());
        item.getEmailAddresses().getEntry().add(email);
        PhysicalAddressDictionaryEntryType address = new PhysicalAddressDictionaryEntryType();
        // Only the city is set, so every other field of this BUSINESS address stays null.
        address.setKey(PhysicalAddressKeyType.BUSINESS);
        address.setCity("Ede");
        item.setPhysicalAddresses(new PhysicalAddressDictionaryType());
        item.getPhysicalAddresses().getEntry().add(address);
        return item;
    }

    /**
     * Checks both directions: each field set in the fixture is read into the Contact, and a new
     * item built from that Contact carries key, category, surname, phone, email and address again.
     */
    @Test
    public void exchangeContactConvertsToContactAndBackToANewItem() throws Exception {
        ContactItemType item = exchangeContact("key-1");

        Contact contact = converter.convert(item);
        // convert keeps the Exchange item itself as the source object, and the update test relies
        // on this to get the same instance back.
        assertSame(item, contact.getSourceObject());
        assertEquals("key-1", contact.getKey());
        assertEquals("Anna", contact.getFirstname());
        assertEquals(Gender.FEMALE, contact.getGender());
        assertEquals("+31 1", contact.getPhoneNumbers(PhoneNumberType.WORK).getData().get(0).getPhoneNumber());
        assertEquals("+31 6", contact.getPhoneNumbers(PhoneNumberType.MOBILE).getData().get(0).getPhoneNumber());
        assertEquals("anna@acme.test", contact.getEmails(EmailType.WORK).getData().get(0).getEmailAddress());
        assertEquals("Ede", contact.getAddresses(AddressType.WORK).getData().get(0).getCity());
        // Compares millis rather than DateTime objects, so a different zone or chronology on the
        // returned value does not fail the test.
        assertEquals(new DateTime(2026, 1, 2, 3, 4, 5, DateTimeZone.UTC).getMillis(), contact.getLastModified().getMillis());

        ContactItemType created = converter.convertGenericToExchangeForNew(contact);
        // getString() is a list whose toString() gives "[LN]": exactly one category, the
        // constructor argument.
        assertEquals("[LN]", created.getCategories().getString().toString());
        // Index 0 is expected to be the key, so this fails if the converter writes any other
        // extended property before it.
        assertEquals("key-1", created.getExtendedProperty().get(0).getValue());
        assertEquals("inforkey", created.getExtendedProperty().get(0).getExtendedFieldURI().getPropertyName());
        assertEquals("Jansen", created.getSurname());
        assertEquals(PhoneNumberKeyType.BUSINESS_PHONE, created.getPhoneNumbers().getEntry().get(0).getKey());
        assertEquals("anna@acme.test", created.getEmailAddresses().getEntry().get(0).getValue());
        PhysicalAddressDictionaryEntryType business = created.getPhysicalAddresses().getEntry().get(0);
        assertEquals(PhysicalAddressKeyType.BUSINESS, business.getKey());
        assertEquals("Ede", business.getCity());
    }

    /**
     * Starts without a key, then sets key and surname and empties the work email. The update path
     * is expected to modify and return the very item the Contact was read from.
     */
    @Test
    public void updateStartsFromTheOriginalItemAndAddsANewKey() throws Exception {
        ContactItemType item = exchangeContact(null);
        Contact contact = converter.convert(item);
        assertNull(contact.getKey());
        contact.setKey("key-2");
        contact.setSurname("de Vries");
        // The test expects the email slot to stay in the dictionary with a null value rather than
        // be removed. In UpdatesTest a null-valued entry is what turns into a delete.
        contact.getEmails(EmailType.WORK).getData().clear();

        // Both arguments are the same Contact here.
        ContactItemType updated = converter.convertGenericToExchangeForUpdate(contact, contact);

        // assertSame: the result must be the source object itself, not a copy.
        assertSame(item, updated);
        assertEquals("de Vries", updated.getSurname());
        // Reading the item back proves the new key was added as an extended property that convert
        // recognises.
        assertEquals("key-2", converter.convert(updated).getKey());
        assertNull(updated.getEmailAddresses().getEntry().get(0).getValue());
    }

    /**
     * Only the dictionary key changes, so the slot alone decides the EmailType: EMAIL_ADDRESS_2
     * gives HOME, and WORK is left empty.
     */
    @Test
    public void anEmailInTheSecondSlotIsTheHomeEmail() throws Exception {
        ContactItemType item = exchangeContact(null);
        item.getEmailAddresses().getEntry().get(0).setKey(EmailAddressKeyType.EMAIL_ADDRESS_2);

        Contact contact = converter.convert(item);

        assertEquals("anna@acme.test", contact.getEmails(EmailType.HOME).getData().get(0).getEmailAddress());
        assertEquals(0, contact.getEmails(EmailType.WORK).getData().size());
    }

    /**
     * Set and name make a named property and a tag makes a tagged one; callers pass null for
     * whichever is unused. The type is always STRING.
     */
    private static ExtendedPropertyType property(DistinguishedPropertySetType set, String name, String tag, String value) {
        PathToExtendedFieldType path = new PathToExtendedFieldType();
        path.setDistinguishedPropertySetId(set);
        path.setPropertyName(name);
        path.setPropertyTag(tag);
        path.setPropertyType(MapiPropertyTypeType.STRING);
        ExtendedPropertyType property = new ExtendedPropertyType();
        property.setExtendedFieldURI(path);
        property.setValue(value);
        return property;
    }

    private static PhoneNumberDictionaryEntryType phone(PhoneNumberKeyType key, String value) {
        PhoneNumberDictionaryEntryType entry = new PhoneNumberDictionaryEntryType();
        entry.setKey(key);
        entry.setValue(value);
        return entry;
    }
}
