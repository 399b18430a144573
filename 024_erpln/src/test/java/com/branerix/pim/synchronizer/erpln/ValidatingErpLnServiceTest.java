/*
 * Checks that ValidatingErpLnService passes valid documents to and from its delegate unchanged and
 * throws DataIntegritySynchronizationException for invalid ones, both when reading and when
 * sending. FixedService stands in as the delegate: it parses one document up front, returns it
 * from every read method and remembers the last element handed to a send method.
 */
package com.branerix.pim.synchronizer.erpln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;

import org.joda.time.DateTime;
import org.junit.Test;
import org.w3c.dom.Element;

public class ValidatingErpLnServiceTest {

    /** Answers every read with the element it holds and records what is sent. */
    private static class FixedService implements IErpLnService {
        /**
         * Every read returns this same instance, so assertEquals against it shows that the wrapper
         * handed back the delegate's element.
         */
        private final Element answer;
        /**
         * Stays null until a send reaches the delegate. It is still null when the wrapper rejects
         * a document before delegating.
         */
        private Element sent;

        FixedService(String xml) {
            answer = (Element) XmlUtil.convertStringToNode(xml);
        }

        public void close() {
        }

        public Element getContactElements(DateTime fetchDate) {
            return answer;
        }

        public void sendContacts(Element element) {
            sent = element;
        }

        public void deleteContact(Element element) {
        }

        public Element getCalendarEventElements(String username) {
            return answer;
        }

        public void sendActivities(Element element) {
            sent = element;
        }

        public void deleteCalendarEvent(Element element, String userName) {
        }

        public Element getCalendarEventElement(String uid, String username) {
            return answer;
        }
    }

    @Test
    public void validDocumentsPassAndInvalidOnesAreRejectedInBothDirections() throws Exception {
        String activities = "<ACTIVITIES>" + CalendarConverterTest.activity("false", "ORGANIZER") + "</ACTIVITIES>";
        FixedService valid = new FixedService(activities);
        IErpLnService service = new ValidatingErpLnService(valid);
        assertEquals(valid.answer, service.getCalendarEventElements("anna"));
        service.sendActivities(valid.answer);
        // The send reached the delegate with the same element.
        assertEquals(valid.answer, valid.sent);

        // Inserts an unknown COLOUR field before ALL_DAY. If the activity fixture had no
        // <ALL_DAY>, replace would change nothing, the document would stay valid and the test
        // would stop at fail().
        FixedService invalid = new FixedService(activities.replace("<ALL_DAY>", "<FIELD NAME=\"COLOUR\">red</FIELD><ALL_DAY>"));
        service = new ValidatingErpLnService(invalid);
        try {
            service.getCalendarEventElement("ev-1", "anna");
            fail("invalid activity read");
        } catch (DataIntegritySynchronizationException expected) {
            // rejected
        }
        try {
            // An ACTIVITIES document is rejected when sent as contacts. invalid.sent staying null
            // shows that validation runs before the delegate is called.
            service.sendContacts(invalid.answer);
            fail("activities sent as contacts");
        } catch (DataIntegritySynchronizationException expected) {
            assertNull(invalid.sent);
        }
    }
}
