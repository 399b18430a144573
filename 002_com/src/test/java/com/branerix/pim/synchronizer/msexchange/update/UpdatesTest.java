/*
 * Tests for update classes that turn fields of an Exchange item into change descriptions appended
 * to a shared list. A field with a value gives a SetItemFieldType, and a null field gives a
 * DeleteItemFieldType. Each test runs several updates in a row on one list and checks the changes
 * by position, so call order matters. path and fieldURI unwrap the field path of a change;
 * assertIndexed checks the dictionary field and index of indexed paths.
 */
package com.branerix.pim.synchronizer.msexchange.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.microsoft.schemas.exchange.services._2006.types.AttendeeType;
import com.microsoft.schemas.exchange.services._2006.types.BasePathToElementType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.DeleteItemFieldType;
import com.microsoft.schemas.exchange.services._2006.types.DictionaryURIType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedPropertySetType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressKeyType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.MapiPropertyTypeType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfAttendeesType;
import com.microsoft.schemas.exchange.services._2006.types.PathToExtendedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PathToIndexedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PathToUnindexedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressKeyType;
import com.microsoft.schemas.exchange.services._2006.types.SetItemFieldType;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UpdatesTest {

    /**
     * JUnit 4 creates this list anew for every test method. Updates append to it, so indexes in
     * the assertions count from the first update called in that test.
     */
    private final List<ItemChangeDescriptionType> changes = new ArrayList<>();

    /**
     * getPath() returns a wrapper whose getValue() is the concrete path type, which callers then
     * cast.
     */
    private static BasePathToElementType path(ItemChangeDescriptionType change) {
        return change.getPath().getValue();
    }

    /**
     * The cast only works for unindexed paths; indexed or extended paths throw ClassCastException.
     */
    private static UnindexedFieldURIType fieldURI(ItemChangeDescriptionType change) {
        return ((PathToUnindexedFieldType) path(change)).getFieldURI();
    }

    /**
     * Subject is set, location is left null and required attendees are set, so the expected
     * changes are a set, a delete and a set, in that order.
     */
    @Test
    public void unindexedFieldsAreSetOnAnItemOfTheDeclaringClassOrDeleted() {
        CalendarItemType event = new CalendarItemType();
        event.setSubject("Review");
        NonEmptyArrayOfAttendeesType attendees = new NonEmptyArrayOfAttendeesType();
        attendees.getAttendee().add(new AttendeeType());
        event.setRequiredAttendees(attendees);

        // The class argument decides the type of item placed in the change. With ItemType.class
        // the change carries a plain ItemType, not the CalendarItemType passed in.
        new UnindexedFieldReflectionUpdate<CalendarItemType>(ItemType.class, "subject", UnindexedFieldURIType.ITEM_SUBJECT)
                .update(event, changes);
        new UnindexedFieldReflectionUpdate<CalendarItemType>(CalendarItemType.class, "location",
                UnindexedFieldURIType.CALENDAR_LOCATION).update(event, changes);
        // The change is expected to hold the same attendees object, not a copy (see the assertSame
        // below).
        new UpdateRequiredAttendees().update(event, changes);

        SetItemFieldType subject = (SetItemFieldType) changes.get(0);
        assertEquals(UnindexedFieldURIType.ITEM_SUBJECT, fieldURI(subject));
        // Compares getClass exactly rather than using instanceof, so a CalendarItemType here would
        // fail.
        assertEquals(ItemType.class, subject.getItem().getClass());
        assertEquals("Review", subject.getItem().getSubject());
        // location was never set, so its update yields a delete for CALENDAR_LOCATION.
        assertTrue(changes.get(1) instanceof DeleteItemFieldType);
        assertEquals(UnindexedFieldURIType.CALENDAR_LOCATION, fieldURI(changes.get(1)));
        SetItemFieldType required = (SetItemFieldType) changes.get(2);
        assertEquals(UnindexedFieldURIType.CALENDAR_REQUIRED_ATTENDEES, fieldURI(required));
        assertSame(attendees, required.getCalendarItem().getRequiredAttendees());
    }

    /**
     * IsAllDayEvent is true and ReminderIsSet stays null, giving a set followed by a delete.
     */
    @Test
    public void booleanFlagsAreCopiedByHand() {
        CalendarItemType event = new CalendarItemType();
        event.setIsAllDayEvent(true);

        new CalendarIsAllDayEventUpdate().update(event, changes);
        new UpdateCalendarReminderIsSet().update(event, changes);

        SetItemFieldType allDay = (SetItemFieldType) changes.get(0);
        assertEquals(UnindexedFieldURIType.CALENDAR_IS_ALL_DAY_EVENT, fieldURI(allDay));
        // isIsAllDayEvent returns a Boolean, so a null would not equal Boolean.TRUE.
        assertEquals(Boolean.TRUE, allDay.getCalendarItem().isIsAllDayEvent());
        assertTrue(changes.get(1) instanceof DeleteItemFieldType);
        assertEquals(UnindexedFieldURIType.ITEM_REMINDER_IS_SET, fieldURI(changes.get(1)));
    }

    /**
     * The email update gives one change per dictionary entry, and the address update gives one
     * change per address field of the BUSINESS entry.
     */
    @Test
    public void dictionaryEntriesAreSetOrDeletedByKey() {
        ContactItemType contact = new ContactItemType();
        EmailAddressDictionaryType emails = new EmailAddressDictionaryType();
        emails.getEntry().add(email(EmailAddressKeyType.EMAIL_ADDRESS_1, "anna@acme.test"));
        // Null value, so the update for this slot is expected to be a delete.
        emails.getEntry().add(email(EmailAddressKeyType.EMAIL_ADDRESS_2, null));
        contact.setEmailAddresses(emails);
        PhysicalAddressDictionaryEntryType work = new PhysicalAddressDictionaryEntryType();
        work.setKey(PhysicalAddressKeyType.BUSINESS);
        work.setCity("Ede");
        contact.setPhysicalAddresses(new PhysicalAddressDictionaryType());
        contact.getPhysicalAddresses().getEntry().add(work);

        new UpdateContactEmailAddress().update(contact, changes);
        new UpdateContactPhysicalAddress().update(contact, changes);

        SetItemFieldType first = (SetItemFieldType) changes.get(0);
        // The index is the key's string form: EMAIL_ADDRESS_1 gives "EmailAddress1".
        assertIndexed(DictionaryURIType.CONTACTS_EMAIL_ADDRESS, "EmailAddress1", first);
        assertEquals("anna@acme.test", first.getContact().getEmailAddresses().getEntry().get(0).getValue());
        assertTrue(changes.get(1) instanceof DeleteItemFieldType);
        assertIndexed(DictionaryURIType.CONTACTS_EMAIL_ADDRESS, "EmailAddress2", changes.get(1));
        // street, city, state, country, postal code of the business address: only the city is set
        assertEquals(7, changes.size());
        // Address changes start at index 2 with the street, so the city lands at index 3.
        SetItemFieldType city = (SetItemFieldType) changes.get(3);
        assertIndexed(DictionaryURIType.CONTACTS_PHYSICAL_ADDRESS_CITY, "Business", city);
        // The change carries a contact with one address entry holding the city; its street is null
        // there.
        PhysicalAddressDictionaryEntryType setCity = city.getContact().getPhysicalAddresses().getEntry().get(0);
        assertEquals("Ede", setCity.getCity());
        assertNull(setCity.getStreet());
        // The source entry has no street, so the street change at index 2 is a delete.
        assertTrue(changes.get(2) instanceof DeleteItemFieldType);
        assertIndexed(DictionaryURIType.CONTACTS_PHYSICAL_ADDRESS_STREET, "Business", changes.get(2));
    }

    /**
     * Two tagged properties, one with a value and one with null, plus the named key. The
     * assertions expect UpdateExtendedProperties to handle only the tagged two and UpdateInforKey
     * only the named one, giving exactly three changes.
     */
    @Test
    public void extendedPropertiesByTagAndTheKeyByName() {
        ContactItemType contact = new ContactItemType();
        contact.getExtendedProperty().add(property(null, "0x3A45", "Dr"));
        contact.getExtendedProperty().add(property(null, "0x3a4d", null));
        contact.getExtendedProperty().add(property("inforkey", null, "key-1"));

        new UpdateExtendedProperties().update(contact, changes);
        new UpdateInforKey().update(contact, changes);

        SetItemFieldType title = (SetItemFieldType) changes.get(0);
        assertEquals("0x3A45", ((PathToExtendedFieldType) path(title)).getPropertyTag());
        assertEquals("Dr", title.getContact().getExtendedProperty().get(0).getValue());
        assertTrue(changes.get(1) instanceof DeleteItemFieldType);
        assertEquals("0x3a4d", ((PathToExtendedFieldType) path(changes.get(1))).getPropertyTag());
        SetItemFieldType key = (SetItemFieldType) changes.get(2);
        PathToExtendedFieldType keyPath = (PathToExtendedFieldType) path(key);
        assertEquals(DistinguishedPropertySetType.PUBLIC_STRINGS, keyPath.getDistinguishedPropertySetId());
        assertEquals("inforkey", keyPath.getPropertyName());
        // The key change puts its property on a plain ItemType (getItem), while the
        // tagged-property changes use getContact.
        assertEquals("key-1", key.getItem().getExtendedProperty().get(0).getValue());
        assertEquals(3, changes.size());
    }

    /**
     * The cast fails with ClassCastException when the change has an unindexed or extended path.
     */
    private static void assertIndexed(DictionaryURIType fieldURI, String index, ItemChangeDescriptionType change) {
        PathToIndexedFieldType path = (PathToIndexedFieldType) path(change);
        assertEquals(fieldURI, path.getFieldURI());
        assertEquals(index, path.getFieldIndex());
    }

    private static EmailAddressDictionaryEntryType email(EmailAddressKeyType key, String value) {
        EmailAddressDictionaryEntryType entry = new EmailAddressDictionaryEntryType();
        entry.setKey(key);
        entry.setValue(value);
        return entry;
    }

    private static ExtendedPropertyType property(String name, String tag, String value) {
        PathToExtendedFieldType path = new PathToExtendedFieldType();
        // A name makes a named property in PUBLIC_STRINGS; without one the property set stays
        // null, as for the tagged properties.
        if (name != null) {
            path.setDistinguishedPropertySetId(DistinguishedPropertySetType.PUBLIC_STRINGS);
        }
        path.setPropertyName(name);
        path.setPropertyTag(tag);
        path.setPropertyType(MapiPropertyTypeType.STRING);
        ExtendedPropertyType property = new ExtendedPropertyType();
        property.setExtendedFieldURI(path);
        property.setValue(value);
        return property;
    }
}
