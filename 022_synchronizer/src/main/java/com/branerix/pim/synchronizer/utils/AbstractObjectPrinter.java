/*
 * Renders a CalendarEvent or a Contact as XML-like text. toString picks a converter by runtime
 * type, and each converter builds a tree of IPrintable nodes from string maps of the object's
 * properties. Printing walks that tree into one StringBuilder, writing a node's own values as tags
 * and then each child wrapped in a tag named by its map key. Child nodes are built only when
 * printing reaches them, so they read the object's state at that moment. Values and children sit
 * in HashMaps, so tag order in the output is not fixed.
 */
package com.branerix.pim.synchronizer.utils;

import com.branerix.pim.synchronizer.ISynchronizable;
import com.branerix.pim.synchronizer.model.Address;
import com.branerix.pim.synchronizer.model.AddressType;
import com.branerix.pim.synchronizer.model.Attendee;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.model.Email;
import com.branerix.pim.synchronizer.model.EmailType;
import com.branerix.pim.synchronizer.model.PhoneNumber;
import com.branerix.pim.synchronizer.model.PhoneNumberType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AbstractObjectPrinter {

    private AbstractObjectPrinter() {
        // not instantiable
    }

    public static String toString(ISynchronizable object) {
	StringBuilder result = new StringBuilder();
        // An instance is needed despite the private constructor, because the printable classes are
        // inner classes created through printer.new.
        AbstractObjectPrinter printer = new AbstractObjectPrinter();
        IPrintable printable;
	if (object == null) {
            // A null object prints as the bare text null, with no tags around it.
            printable = printer.new StringPrintable("null");
	} else if (object instanceof CalendarEvent) {
	    printable = printer.convertCalendar((CalendarEvent) object);
	} else if (object instanceof Contact) {
	    printable = printer.convertContact((Contact) object);
	} else {
            // Any other ISynchronizable type yields a plain message naming its class instead of a
            // tag tree.
            printable = printer.new StringPrintable("ObjectPrinter not suitable to print classes of Type "
                            + object.getClass());
	}
        printable.printToBuffer(result);
	return result.toString();
    }

    public  IPrintable convertContact(final Contact contact) {
	// The anonymous subclass captures contact and builds the address, email and phone children
	// only when printToBuffer calls getSubLevels. Each child key is the enum value's string form
	// followed by Address, Email or PhoneNumber.
	IPrintable printable = new AbstractXmlMapLeveledPrintable("contact", getContactValueMap(contact)) {
            @Override
            protected Map<String, IPrintable> getSubLevels() {
                Map<String, IPrintable> levels = new HashMap<String, IPrintable>();
                for (AddressType type : AddressType.values()) {
                    // getData() is called on each result without a null check, so every enum value
                    // must yield a non-null holder.
                    for (Address address : contact.getAddresses(type).getData()) {
                        levels.put(type + "Address", convertAddress(address));
                    }
                }
                for (EmailType type : EmailType.values()) {
                    for (Email email : contact.getEmails(type).getData()) {
                        levels.put(type + "Email", convertEmail(email));
                    }
                }
                for (PhoneNumberType type : PhoneNumberType.values()) {
                    for (PhoneNumber phoneNr : contact.getPhoneNumbers(type).getData()) {
                        levels.put(type + "PhoneNumber", convertPhoneNumber(phoneNr));
                    }
                }
                return levels;
            }
        };
        return printable;
    }

    public IPrintable convertAddress(Address address) {
        // Leaf node holding only the address fields, with no children.
        return new DefaultBottomLevelXmlPrintable("adress", getAddressValueMap(address));
    }

    public IPrintable convertEmail(Email email) {
        return new DefaultBottomLevelXmlPrintable("email", getEmailValueMap(email));
    }

    private IPrintable convertPhoneNumber(PhoneNumber phoneNr) {
        return new DefaultBottomLevelXmlPrintable("phoneNumber", getPhoneNumberValueMap(phoneNr));
    }

    public IPrintable convertCalendar(final CalendarEvent event) {
	// Captures event so that the attendee children are built at print time from the list as it is
	// then.
	IPrintable printable = new AbstractXmlMapLeveledPrintable("calendarEvent", getCalendarValueMap(event)) {
            @Override
            public Map<String, IPrintable> getSubLevels() {
                Map<String, IPrintable> subLevelMap = new HashMap<String, IPrintable>();
                // Counts down from the list size so each attendee gets a distinct key. With three
                // attendees, the first gets attendee3, the second attendee2 and the last
                // attendee1. The HashMap may print them in any order, and each one appears inside
                // its numbered tag and then its own attendee tag.
                int i = event.getAttendees().size();
                for (Attendee attendee : event.getAttendees()) {
                    subLevelMap.put("attendee"+ i--,
                            new DefaultBottomLevelXmlPrintable("attendee", getAttendeeValueMap(attendee)));
                }
                return subLevelMap;
            }
        };
        return printable;
    }

    private Map<String, String> getContactValueMap(Contact contact) {
	Map<String, String> valueMap = new HashMap<String, String>();
	// String properties go in as they are, so a null becomes an empty self-closing tag rather than
	// text.
	valueMap.put("assistantsName", contact.getAssistantsName());
	valueMap.put("firstName", contact.getFirstname());
	valueMap.put("id", contact.getId());
	valueMap.put("initials", contact.getInitials());
	valueMap.put("key", contact.getKey());
	valueMap.put("language", contact.getLanguage());
	valueMap.put("managersName", contact.getManagersName());
	valueMap.put("middleName", contact.getMiddlename());
	valueMap.put("nickName", contact.getNickname());
	valueMap.put("organization", contact.getOrganization());
	valueMap.put("organizationDepartment",
		contact.getOrganizationDepartment());
	valueMap.put("organizationJobTitle",
		contact.getOrganizationJobTitle());
	valueMap.put("surname", contact.getSurname());
	valueMap.put("title", contact.getTitle());
	valueMap.put("website", contact.getWebsite());
	// Non-string properties pass through String.valueOf, so a null here prints the text null; a
	// non-null value prints its toString.
	valueMap.put("birthday", String.valueOf(contact.getBirthday()));
	valueMap.put("gender", String.valueOf(contact.getGender()));
	valueMap.put("lastModified", String.valueOf(contact.getLastModified()));
	valueMap.put("sourceObject", String.valueOf(contact.getSourceObject()));
	valueMap.put("synchronized", String.valueOf(contact.isSynchronized()));
	valueMap.put("deleted", String.valueOf(contact.isDeleted()));
	return valueMap;
    }

    private Map<String, String> getAddressValueMap(Address address) {
	Map<String, String> valueMap = new HashMap<String, String>();
	valueMap.put("city", address.getCity());
	valueMap.put("country", address.getCountry());
	valueMap.put("poBox", address.getPoBox());
	valueMap.put("province", address.getProvince());
	valueMap.put("street", address.getStreet());
	valueMap.put("zip", address.getZip());
	return valueMap;
    }

    private Map<String, String> getEmailValueMap(Email email) {
	Map<String, String> valueMap = new HashMap<String, String>();
	valueMap.put("emailAdress", email.getEmailAddress());
	return valueMap;
    }

    private Map<String, String> getPhoneNumberValueMap(PhoneNumber phoneNr) {
	Map<String, String> valueMap = new HashMap<String, String>();
	valueMap.put("phoneNumber", phoneNr.getPhoneNumber());
	return valueMap;
    }

    private Map<String, String> getCalendarValueMap(CalendarEvent event) {
	Map<String, String> valueMap = new HashMap<String, String>();
	valueMap.put("description", event.getDescription());
	valueMap.put("id", event.getId());
	valueMap.put("key", event.getKey());
	valueMap.put("location", event.getLocation());
	valueMap.put("summary", event.getSummary());
	valueMap.put("allday", String.valueOf(event.isAllDayEvent()));
	valueMap.put("synchronized", String.valueOf(event.isSynchronized()));
	valueMap.put("reminder", String.valueOf(event.isReminder()));
	valueMap.put("recurring", String.valueOf(event.isRecurring()));
	// isOrganizer walks the attendee list, so building this map also reads every attendee up to
	// the first organizer match.
	valueMap.put("organizer", String.valueOf(event.isOrganizer()));
	valueMap.put("deleted", String.valueOf(event.isDeleted()));
	valueMap.put("creationTime", String.valueOf(event.getCreationTime()));
	valueMap.put("endDate", String.valueOf(event.getEndDateTime()));
	valueMap.put("lastModified", String.valueOf(event.getLastModified()));
	valueMap.put("recurrence", String.valueOf(event.getRecurrence()));
	// The list prints through its toString, for example [10, 30] for two reminder values.
	valueMap.put("reminders", String.valueOf(event.getReminders()));
	valueMap.put("showEventAs", String.valueOf(event.getShowEventAs()));
	valueMap.put("startDate", String.valueOf(event.getStartDateTime()));
	valueMap.put("meetingTimeZone", String.valueOf(event.getTimeZone()));
	return valueMap;
    }

    private Map<String, String> getAttendeeValueMap(Attendee attendee) {
	Map<String, String> valueMap = new HashMap<String, String>();
	valueMap.put("email", attendee.getEmailAddress());
	valueMap.put("name", attendee.getName());
	valueMap.put("username", attendee.getUsername());
	valueMap.put("status", String.valueOf(attendee.getAttendeeStatus()));
	valueMap.put("type", String.valueOf(attendee.getAttendeeType()));
	valueMap.put("user", String.valueOf(attendee.getUser()));
	valueMap.put("isUser", String.valueOf(attendee.isUser()));
	return valueMap;
    }

    private static String getStartTag(String name) {
        // The char operand joins the String as text. No newline is added; callers append one after
        // a start tag.
        return '<' + name + '>';
    }
    private static String getEndTag(String name) {
        // The end tag carries its own newline, so each closed element finishes its line.
        return "</" + name + ">\n";
    }

    private static String getCompleteTag(String name, String value) {
        // Null and empty values both collapse to one self-closing tag. For example, ("zip", null)
        // gives <zip/> and ("city", "Bern") gives <city>Bern</city>, each followed by a newline.
        if (value == null || value.isEmpty()) {
            return '<' + name + "/>\n";
        }
        return getStartTag(name) + value + getEndTag(name);
    }

    /**
     * Leaf that writes its text raw, with no tags, used for null input and unsupported types.
     */
    private class StringPrintable implements IPrintable {
        private final String value;

        public StringPrintable(String value) {
            this.value = value;
        }

        @Override
        public void printToBuffer(StringBuilder buffer) {
            buffer.append(value);
        }
    }

    /**
     * Base node: name is the outer tag, valueMap gives one tag per entry, and subclasses supply
     * the children.
     */
    private abstract class AbstractXmlMapLeveledPrintable implements IPrintable {
        private final Map<String, String> valueMap;
        private final String name;

        public AbstractXmlMapLeveledPrintable(String name, Map<String, String> valueMap) {
            this.name = name;
            this.valueMap = valueMap;
        }

        protected abstract Map<String, IPrintable> getSubLevels();

        @Override
        public void printToBuffer(StringBuilder buffer) {
            buffer.append(getStartTag(name));
            buffer.append("\n");

            // The loop variable shadows the field name: inside both loops it is the map key, while
            // the closing tag after them uses the field again.
            for (String name : valueMap.keySet()) {
                buffer.append(getCompleteTag(name, valueMap.get(name)));
            }

            Map<String, IPrintable> subLevels = getSubLevels();
            for (String name : subLevels.keySet()) {
                // Each child is wrapped in a tag named by its key around the child's own output.
                // For example, an attendee prints as <attendee2>, then <attendee> with its values,
                // then </attendee> and </attendee2>.
                buffer.append(getStartTag(name));
                buffer.append("\n");
                subLevels.get(name).printToBuffer(buffer);
                buffer.append(getEndTag(name));
            }

            // The loop variables are out of scope here, so this closes the node's own tag.
            buffer.append(getEndTag(name));
        }

    }

    /**
     * Node that prints only its own values and never any children.
     */
    private class DefaultBottomLevelXmlPrintable extends AbstractXmlMapLeveledPrintable {

        public DefaultBottomLevelXmlPrintable(String name, Map<String, String> valueMap) {
            super(name, valueMap);
        }

        @Override
        protected Map<String, IPrintable> getSubLevels() {
            // The empty map makes printToBuffer skip the child loop, so only the outer tag and the
            // value tags are written.
            return Collections.emptyMap();
        }
    }

    /**
     * Every node appends to the one buffer passed down the tree instead of returning its own
     * string.
     */
    private interface IPrintable {
        void printToBuffer(StringBuilder buffer);
    }
}
