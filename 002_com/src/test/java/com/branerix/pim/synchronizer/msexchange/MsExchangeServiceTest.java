/*
 * Tests MsExchangeService over real HTTP against a loopback server that plays Exchange. Each test
 * stores canned SOAP bodies in answers, keyed by SOAP action. The server wraps the body for the
 * requested action in ENVELOPE and records what the service sent in requests, so assertions can
 * check both the parsed result and the outgoing XML. Each test gets a new server on a free port
 * and a new service pointing at it, and the server is stopped afterwards, so answers and requests
 * never carry over. Requests are checked by index, so the tests depend on the order in which the
 * service makes its calls.
 */
package com.branerix.pim.synchronizer.msexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.pim.synchronizer.IReader;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Contact;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.ItemIdType;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MsExchangeService against canned EWS answers from a loopback HTTP server.
 */
public class MsExchangeServiceTest {

    /**
     * String.format puts the body for the action into the Body element. For an action with no
     * stored answer, the map returns null and format writes the text null there.
     */
    private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\""
            + " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">"
            + "<s:Header><t:ServerVersionInfo/></s:Header><s:Body>%s</s:Body></s:Envelope>";

    /**
     * Maps the bare action name, such as FindItem or GetItem, to the inner body XML that the
     * server returns for it.
     */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Holds one string per request, in arrival order: the action, the Authorization header value
     * and the request body, joined by spaces.
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private MsExchangeService service;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default is
        // used.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/EWS/Exchange.asmx", exchange -> {
            // The SOAPAction header is a quoted URI. The regex removes everything up to the last
            // slash and any quote marks, so a value ending in /GetItem" becomes GetItem, which is
            // the key used in answers.
            String action = exchange.getRequestHeaders().getFirst("SOAPAction").replaceAll(".*/|\"", "");
            requests.add(action + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = String.format(ENVELOPE, answers.get(action)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            // The length sent is the byte count of the UTF-8 encoding, not the character count, so
            // it still matches the body when the answer has non-ASCII text.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The endpoint uses the port the server actually got. The other arguments are domain,
        // user, password and the mailbox to impersonate, as the first test's assertions show.
        service = new MsExchangeService("http://127.0.0.1:" + server.getAddress().getPort() + "/EWS/Exchange.asmx",
                "ACME", "admin", "secret", "anna@acme.test");
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void theContactReaderReadsTheContactsWithTheCategoryAsTheImpersonatedUser() throws Exception {
        // Only the first of the two contacts carries the LN category, and the test expects the
        // reader to return just that one and then null.
        answers.put("FindItem", "<m:FindItemResponse><m:ResponseMessages><m:FindItemResponseMessage ResponseClass=\"Success\">"
                + "<m:ResponseCode>NoError</m:ResponseCode><m:RootFolder><t:Items>"
                + "<t:Contact><t:ItemId Id=\"c1\"/><t:Categories><t:String>LN</t:String></t:Categories>"
                + "<t:GivenName>Anna</t:GivenName></t:Contact>"
                + "<t:Contact><t:ItemId Id=\"c2\"/><t:GivenName>Other</t:GivenName></t:Contact>"
                + "</t:Items></m:RootFolder></m:FindItemResponseMessage></m:ResponseMessages></m:FindItemResponse>");

        IReader<Contact> reader = new MsExchangeContactModule(service, ModuleState.ENABLED, "LN", null,
                new UserDetails("anna@acme.test")).getReader(null);

        assertEquals("Anna", reader.read().getFirstname());
        assertNull(reader.read());
        String request = requests.get(0);
        // The expected credential is the Base64 of the domain, a backslash, the user, a colon and
        // the password, encoded as UTF-8.
        String basic = Base64.getEncoder().encodeToString("ACME\\admin:secret".getBytes(StandardCharsets.UTF_8));
        assertTrue(request, request.startsWith("FindItem Basic " + basic));
        // String.matches must match the whole string, so the leading and trailing .* are needed.
        // These two checks cover the impersonated address and the searched folder.
        assertTrue(request, request.matches(".*PrimarySmtpAddress>anna@acme.test<.*"));
        assertTrue(request, request.matches(".*DistinguishedFolderId Id=\"contacts\".*"));
    }

    @Test
    public void createdContactGetsItsIdAndExchangesModificationTime() throws Exception {
        // createContact is expected to send CreateItem and then GetItem. The first answer supplies
        // the new item id and the second supplies the server's modification time.
        answers.put("CreateItem", "<m:CreateItemResponse><m:ResponseMessages><m:CreateItemResponseMessage ResponseClass=\"Success\">"
                + "<m:ResponseCode>NoError</m:ResponseCode><m:Items><t:Contact><t:ItemId Id=\"c9\"/></t:Contact></m:Items>"
                + "</m:CreateItemResponseMessage></m:ResponseMessages></m:CreateItemResponse>");
        answers.put("GetItem", "<m:GetItemResponse><m:ResponseMessages><m:GetItemResponseMessage ResponseClass=\"Success\">"
                + "<m:ResponseCode>NoError</m:ResponseCode><m:Items><t:Contact><t:ItemId Id=\"c9\"/>"
                + "<t:LastModifiedTime>2026-03-04T05:06:07Z</t:LastModifiedTime></t:Contact></m:Items>"
                + "</m:GetItemResponseMessage></m:ResponseMessages></m:GetItemResponse>");
        ContactItemType contact = new ContactItemType();
        contact.setGivenName("Anna");

        DateTime lastModified = service.createContact(contact);

        // The id from the CreateItem answer is written back onto the contact object that was
        // passed in.
        assertEquals("c9", contact.getItemId().getId());
        // The test compares milliseconds because Joda's DateTime.equals also compares zone and
        // chronology, and the parsed time may carry a different zone.
        assertEquals(new DateTime(2026, 3, 4, 5, 6, 7, DateTimeZone.UTC).getMillis(), lastModified.getMillis());
        // The optional (\w+:)? group accepts the GivenName element with or without a namespace
        // prefix.
        assertTrue(requests.get(0), requests.get(0).matches(".*<(\\w+:)?GivenName>Anna<.*"));
        assertTrue(requests.get(1), requests.get(1).matches(".*ItemId Id=\"c9\".*"));
    }

    @Test
    public void anAcceptedMeetingTakesTheMeetingsModificationTimeAsExchangeSendsTheResponseWithoutItems() throws Exception {
        // The CreateItem answer has an empty Items element, so the modification time must come
        // from the GetItem answer for m1.
        answers.put("CreateItem", "<m:CreateItemResponse><m:ResponseMessages><m:CreateItemResponseMessage ResponseClass=\"Success\">"
                + "<m:ResponseCode>NoError</m:ResponseCode><m:Items/>"
                + "</m:CreateItemResponseMessage></m:ResponseMessages></m:CreateItemResponse>");
        answers.put("GetItem", "<m:GetItemResponse><m:ResponseMessages><m:GetItemResponseMessage ResponseClass=\"Success\">"
                + "<m:ResponseCode>NoError</m:ResponseCode><m:Items><t:CalendarItem><t:ItemId Id=\"m1\"/>"
                + "<t:LastModifiedTime>2026-03-04T05:06:07Z</t:LastModifiedTime></t:CalendarItem></m:Items>"
                + "</m:GetItemResponseMessage></m:ResponseMessages></m:GetItemResponse>");
        CalendarItemType meeting = new CalendarItemType();
        meeting.setItemId(new ItemIdType());
        meeting.getItemId().setId("m1");

        DateTime lastModified = service.createAcceptedAttendeeResponse(meeting);

        assertEquals(new DateTime(2026, 3, 4, 5, 6, 7, DateTimeZone.UTC).getMillis(), lastModified.getMillis());
        // The accept goes out as a CreateItem request, the only action with a stored answer,
        // containing an AcceptItem that references the meeting by its id.
        assertTrue(requests.get(0), requests.get(0).matches(".*AcceptItem.*ReferenceItemId Id=\"m1\".*"));
    }

    @Test
    public void anErrorResponseBecomesAnIOExceptionWithItsText() {
        answers.put("GetItem", "<m:GetItemResponse><m:ResponseMessages><m:GetItemResponseMessage ResponseClass=\"Error\">"
                + "<m:MessageText>The specified object was not found in the store.</m:MessageText>"
                + "<m:ResponseCode>ErrorItemNotFound</m:ResponseCode>"
                + "</m:GetItemResponseMessage></m:ResponseMessages></m:GetItemResponse>");
        try {
            service.getObjectByExchangeId("gone");
            fail();
        } catch (IOException e) {
            // The expected message joins the operation name, the MessageText and, in parentheses,
            // the ResponseCode.
            assertEquals("getItem Response Error: The specified object was not found in the store. (ErrorItemNotFound)",
                    e.getMessage());
        }
    }
}
