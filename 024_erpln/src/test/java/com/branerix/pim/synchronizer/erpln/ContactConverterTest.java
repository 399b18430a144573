/*
 * Tests the ERP LN contact converter in both directions, from a CONTACT element to a Contact and
 * from a Contact back to XML. The first test parses the fixture, checks a few converted values,
 * writes the contact into a fresh root node and compares the serialized text of both trees before
 * validating the result against the contacts schema. The second test converts one source twice,
 * empties some lists in one copy and checks what convertGenericToElementForUpdate writes when
 * measured against the other copy. xml() turns nodes into strings so that whole trees can be
 * compared with assertEquals.
 */
package com.branerix.pim.synchronizer.erpln;

import static org.junit.Assert.assertEquals;

import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.model.AddressType;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.model.EmailType;
import com.branerix.pim.synchronizer.model.Gender;
import com.branerix.pim.synchronizer.model.PhoneNumberType;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContactConverterTest {

    /**
     * Every FIELD is filled, along with five phone types and two addresses. The first test
     * compares serialized strings, so the element order and text here must be exactly what the
     * converter writes back. There is no whitespace between elements, so every child node is an
     * element.
     */
    static final String CONTACT = "<CONTACT><FIELD NAME=\"ID\">C001</FIELD><FIELD NAME=\"SYNCHRONIZATION_ID\">key-1</FIELD>"
            + "<FIELD NAME=\"FIRST_NAME\">Anna</FIELD><FIELD NAME=\"MIDDLE_NAME\">M</FIELD><FIELD NAME=\"LAST_NAME\">Jansen</FIELD>"
            + "<FIELD NAME=\"GIVEN_NAME\">Ann</FIELD><FIELD NAME=\"TITLE\">Dr</FIELD><FIELD NAME=\"INITIALS\">A.M.</FIELD>"
            + "<FIELD NAME=\"BIRTHDAY\">1980-02-29</FIELD><FIELD NAME=\"MANAGERS_NAME\">Bob</FIELD>"
            + "<FIELD NAME=\"ASSISTANTS_NAME\">Carl</FIELD><FIELD NAME=\"ORGANIZATION\">Acme</FIELD>"
            + "<FIELD NAME=\"ORG_JOBTITLE\">Buyer</FIELD><FIELD NAME=\"ORG_DEPARTMENT\">Purchase</FIELD>"
            + "<FIELD NAME=\"LAST_MODIFIED\">2026-01-02T03:04:05Z</FIELD><FIELD NAME=\"GENDER\">FEMALE</FIELD>"
            + "<FIELD NAME=\"WEBSITE\">www.acme.test</FIELD><FIELD NAME=\"LANGUAGE\">nl</FIELD>"
            + "<FIELD NAME=\"EMAIL\">anna@acme.test</FIELD><PHONE_NUMBERS>"
            + "<PHONE_NUMBER IS_PRIMARY=\"true\" TYPE=\"WORK\">+31 1</PHONE_NUMBER>"
            + "<PHONE_NUMBER IS_PRIMARY=\"false\" TYPE=\"MOBILE\">+31 6</PHONE_NUMBER>"
            + "<PHONE_NUMBER IS_PRIMARY=\"false\" TYPE=\"HOME\">+31 2</PHONE_NUMBER>"
            + "<PHONE_NUMBER IS_PRIMARY=\"false\" TYPE=\"FAX\">+31 3</PHONE_NUMBER>"
            + "<PHONE_NUMBER IS_PRIMARY=\"false\" TYPE=\"OTHER\">+31 4</PHONE_NUMBER></PHONE_NUMBERS><ADDRESSES>"
            + "<ADDRESS TYPE=\"WORK\"><STREET>Main 1</STREET><ZIPCODE>1234 AB</ZIPCODE><POBOX>7</POBOX><CITY>Ede</CITY>"
            + "<STATE>GE</STATE><COUNTRY>NL</COUNTRY></ADDRESS>"
            + "<ADDRESS TYPE=\"HOME\"><STREET>Side 2</STREET><ZIPCODE>5678 CD</ZIPCODE><POBOX>8</POBOX><CITY>Epe</CITY>"
            + "<STATE>GE</STATE><COUNTRY>NL</COUNTRY></ADDRESS></ADDRESSES><IS_DELETED>false</IS_DELETED></CONTACT>";

    /**
     * Equality of two trees then rests on the DomSerializer output and not on DOM node identity or
     * DOM equality methods.
     */
    static String xml(Node node) throws Exception {
        return new DomSerializer(node).toString();
    }

    @Test
    public void lnContactConvertsToContactAndBackUnchanged() throws Exception {
        // The CONTACT is wrapped in CONTACTS because the round trip compares against the root node
        // the converter creates. getFirstChild is the CONTACT element only because the string has
        // no text between the tags.
        Element contacts = (Element) XmlUtil.convertStringToNode("<CONTACTS>" + CONTACT + "</CONTACTS>");
        ContactConverter converter = new ContactConverter();

        Contact contact = converter.convert((Element) contacts.getFirstChild());
        assertEquals("key-1", contact.getKey());
        assertEquals("Jansen", contact.getSurname());
        // The birthday is a leap day, 1980-02-29, so this also checks that such a date parses into
        // a LocalDate.
        assertEquals(new LocalDate(1980, 2, 29), contact.getBirthday());
        assertEquals(Gender.FEMALE, contact.getGender());
        // HOME is the second ADDRESS in the fixture but index 0 of its list, so addresses are
        // grouped by TYPE and not kept by overall position.
        assertEquals("Epe", contact.getAddresses(AddressType.HOME).getData().get(0).getCity());

        Node root = converter.createRootNode();
        converter.convertGenericToElementForNew(root, contact);
        // The whole wrapper is compared as text, so any field that is dropped, added or reordered
        // on the way back fails here.
        assertEquals(xml(contacts), xml(root));
        XmlValidators.createContactsValidator().validate((Element) root);
    }

    @Test
    public void updateClearsRemovedValuesButKeepsWhatTheOtherSideCannotHold() throws Exception {
        ContactConverter converter = new ContactConverter();
        Element source = (Element) XmlUtil.convertStringToNode(CONTACT);
        // Converting the source twice gives original and updated as two results, and the
        // assertions below expect original to keep every value that updated loses.
        Contact original = converter.convert(source);
        Contact updated = converter.convert(source);
        updated.getEmails(EmailType.WORK).getData().clear();
        updated.getPhoneNumbers(PhoneNumberType.WORK).getData().clear();
        updated.getPhoneNumbers(PhoneNumberType.FAX).getData().clear();
        // A maximum of 0 marks FAX as a type the other side cannot hold. The test expects the old
        // fax, +31 3, to stay even though the list was cleared.
        updated.getPhoneNumbers(PhoneNumberType.FAX).setMaximumAllowed(0);
        updated.getAddresses(AddressType.HOME).getData().clear();

        Element element = converter.convertGenericToElementForUpdate(converter.createRootNode(), updated, original);

        // A cleared e-mail list is written as an EMAIL field with empty text, not left out.
        assertEquals("", ContactFieldRetriever.getFieldValueFromContact("EMAIL", element));
        // A cleared WORK list still writes a WORK PHONE_NUMBER, with empty text.
        assertEquals("", phone(element, "WORK"));
        assertEquals("+31 3", phone(element, "FAX"));
        // MOBILE was not touched, so it keeps its value from original.
        assertEquals("+31 6", phone(element, "MOBILE"));
        Element addresses = XmlUtil.getFirstChildElementNamed(element, "ADDRESSES", false);
        // A cleared address type removes that ADDRESS element. getChildNodes counts every node, so
        // this count of 1 relies on the converter writing no text nodes between addresses.
        assertEquals(1, addresses.getChildNodes().getLength());
        assertEquals("WORK", ((Element) addresses.getFirstChild()).getAttribute("TYPE"));
    }

    /**
     * Returns the text of the first PHONE_NUMBER whose TYPE matches, or null when none matches.
     * Every child is cast to Element, so a text child under PHONE_NUMBERS would throw
     * ClassCastException.
     */
    private static String phone(Element contact, String type) {
        Element phoneNumbers = XmlUtil.getFirstChildElementNamed(contact, "PHONE_NUMBERS", false);
        for (Node node = phoneNumbers.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (type.equals(((Element) node).getAttribute("TYPE"))) {
                return node.getTextContent();
            }
        }
        return null;
    }
}
