/*
 * Wraps Exchange Web Services SOAP calls for one impersonated mailbox: creating, updating,
 * deleting and finding contacts and calendar items, sending meeting responses, and subscribing to
 * push notifications. The constructor builds the JAX-WS port once and puts the admin credentials
 * and endpoint on it. Every call then sends the same impersonation header, requested server
 * version and server-version holder. Reads go through findItems, either directly or through
 * getItems, which follows an id-only find with one batched GetItem for full properties. Writes
 * send a request, turn any error or warning response into an IOException, and then re-read the
 * saved item by id to return its server last-modified time as a Joda DateTime. Field updates come
 * from fixed, ordered lists of Update handlers, one list per item kind, all writing into one
 * shared change list.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.msexchange.update.CalendarIsAllDayEventUpdate;
import com.branerix.pim.synchronizer.msexchange.update.UnindexedFieldReflectionUpdate;
import com.branerix.pim.synchronizer.msexchange.update.Update;
import com.branerix.pim.synchronizer.msexchange.update.UpdateCalendarReminderIsSet;
import com.branerix.pim.synchronizer.msexchange.update.UpdateContactEmailAddress;
import com.branerix.pim.synchronizer.msexchange.update.UpdateContactPhoneNumber;
import com.branerix.pim.synchronizer.msexchange.update.UpdateContactPhysicalAddress;
import com.branerix.pim.synchronizer.msexchange.update.UpdateExtendedProperties;
import com.branerix.pim.synchronizer.msexchange.update.UpdateInforKey;
import com.branerix.pim.synchronizer.msexchange.update.UpdateOptionalAttendees;
import com.branerix.pim.synchronizer.msexchange.update.UpdateRequiredAttendees;
import com.branerix.pim.synchronizer.msexchange.update.UpdateResources;
import com.branerix.pim.synchronizer.utils.LoggingUtils;
import com.microsoft.schemas.exchange.services._2006.messages.ArrayOfResponseMessagesType;
import com.microsoft.schemas.exchange.services._2006.messages.CreateItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.CreateItemType;
import com.microsoft.schemas.exchange.services._2006.messages.DeleteItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.DeleteItemType;
import com.microsoft.schemas.exchange.services._2006.messages.ExchangeServicePortType;
import com.microsoft.schemas.exchange.services._2006.messages.ExchangeServices;
import com.microsoft.schemas.exchange.services._2006.messages.FindItemResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.FindItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.FindItemType;
import com.microsoft.schemas.exchange.services._2006.messages.GetItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.GetItemType;
import com.microsoft.schemas.exchange.services._2006.messages.ItemInfoResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.ResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.SubscribeResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.SubscribeResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.SubscribeType;
import com.microsoft.schemas.exchange.services._2006.messages.UpdateItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.UpdateItemType;
import com.microsoft.schemas.exchange.services._2006.types.AcceptItemType;
import com.microsoft.schemas.exchange.services._2006.types.ArrayOfRealItemsType;
import com.microsoft.schemas.exchange.services._2006.types.AttendeeType;
import com.microsoft.schemas.exchange.services._2006.types.BaseFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.BaseItemIdType;
import com.microsoft.schemas.exchange.services._2006.types.BasePathToElementType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemCreateOrDeleteOperationType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemUpdateOperationType;
import com.microsoft.schemas.exchange.services._2006.types.ConflictResolutionType;
import com.microsoft.schemas.exchange.services._2006.types.ConnectingSIDType;
import com.microsoft.schemas.exchange.services._2006.types.ConstantValueType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContainmentComparisonType;
import com.microsoft.schemas.exchange.services._2006.types.ContainmentModeType;
import com.microsoft.schemas.exchange.services._2006.types.ContainsExpressionType;
import com.microsoft.schemas.exchange.services._2006.types.DeclineItemType;
import com.microsoft.schemas.exchange.services._2006.types.DefaultShapeNamesType;
import com.microsoft.schemas.exchange.services._2006.types.DisposalType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdNameType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedPropertySetType;
import com.microsoft.schemas.exchange.services._2006.types.ExchangeImpersonationType;
import com.microsoft.schemas.exchange.services._2006.types.ExchangeVersionType;
import com.microsoft.schemas.exchange.services._2006.types.FieldURIOrConstantType;
import com.microsoft.schemas.exchange.services._2006.types.IndexBasePointType;
import com.microsoft.schemas.exchange.services._2006.types.IndexedPageViewType;
import com.microsoft.schemas.exchange.services._2006.types.IsEqualToType;
import com.microsoft.schemas.exchange.services._2006.types.IsGreaterThanType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeType;
import com.microsoft.schemas.exchange.services._2006.types.ItemIdType;
import com.microsoft.schemas.exchange.services._2006.types.ItemQueryTraversalType;
import com.microsoft.schemas.exchange.services._2006.types.ItemResponseShapeType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.MapiPropertyTypeType;
import com.microsoft.schemas.exchange.services._2006.types.MessageDispositionType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfAllItemsType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfBaseFolderIdsType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfBaseItemIdsType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfItemChangeDescriptionsType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfItemChangesType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfNotificationEventTypesType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfPathsToElementType;
import com.microsoft.schemas.exchange.services._2006.types.PathToExtendedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PathToUnindexedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PushSubscriptionRequestType;
import com.microsoft.schemas.exchange.services._2006.types.RequestServerVersion;
import com.microsoft.schemas.exchange.services._2006.types.ResponseClassType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseObjectType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseTypeType;
import com.microsoft.schemas.exchange.services._2006.types.RestrictionType;
import com.microsoft.schemas.exchange.services._2006.types.SearchExpressionType;
import com.microsoft.schemas.exchange.services._2006.types.ServerVersionInfo;
import com.microsoft.schemas.exchange.services._2006.types.TargetFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.TentativelyAcceptItemType;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;
import com.microsoft.schemas.exchange.services._2006.types.Value;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Holds per-mailbox state (the impersonation header) next to one configured port, so an instance
 * serves exactly one mailbox. The only static state is the logger, the WSDL location, the two
 * handler lists and the UID converter, all set up once when the class loads.
 */
public class MsExchangeService implements IMsExchangeService {
    /**
     * Property id requested from the Appointment property set as a binary value by
     * createAdditionalPropertyTimeZone; it is sent as this number and never interpreted here.
     */
    private static final int TIMEZONE_EXTENDED_PROPERTY = 0x825E;

    // Create a Logger instance
    private static final Logger LOGGER = ESAPI.getLogger(MsExchangeService.class);

    /**
     * Resolved once at class load from the classpath resource "services.wsdl" and handed to
     * ExchangeServices in every constructor call; getResource yields null when the resource is
     * absent.
     */
    private static final URL uri = MsExchangeService.class.getClassLoader().getResource("services.wsdl");

    /**
     * Set only through setImpersonatedUser from the constructor; its primary SMTP address is also
     * what updateAttendees matches attendees against and what toString prints into every log line.
     */
    private ExchangeImpersonationType updatingUser;
    /**
     * Created once per instance in the constructor; port is taken from it and keeps the
     * credentials and endpoint in its request context for all later calls.
     */
    private final ExchangeServices exchangeService;
    private final ExchangeServicePortType port;
    /**
     * Set to Exchange 2007 SP1 at the end of the constructor and sent with every call except
     * subscribe, which builds its own version object with the same value.
     */
    private final RequestServerVersion requestVersion = new RequestServerVersion();
    private final ServerVersionInfo serverVersion = new ServerVersionInfo();
    /**
     * Passed as the output parameter of the find, get, create, update and delete calls, so the
     * server's version reply lands in this one reused holder; subscribe wraps the same
     * serverVersion object in a fresh holder instead.
     */
    private final Holder<ServerVersionInfo> serverVersionHolder = new Holder<ServerVersionInfo>(serverVersion);

    /**
     * Handlers run by updateItem in list order over a contact and one shared change list, so the
     * order here is the order of the change descriptions in the request. Filled once in the static
     * block and shared by every instance.
     */
    private static final ArrayList<Update<? super ContactItemType>> CONTACT_UPDATES = new ArrayList<Update<? super ContactItemType>>();

    /**
     * Assigned in the static block below, which as a static final field it must be exactly once,
     * before any instance can use it.
     */
    private static final List<Update<? super CalendarItemType>> CALENDAR_UPDATES;

    static {
        // Contact handlers: dedicated ones for email addresses, phone numbers and physical
        // addresses first, then reflection handlers that each pair a ContactItemType property name
        // with its EWS field URI, then the extended-property and key handlers last.
        CONTACT_UPDATES.add(new UpdateContactEmailAddress());
        CONTACT_UPDATES.add(new UpdateContactPhoneNumber());
        CONTACT_UPDATES.add(new UpdateContactPhysicalAddress());
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "initials",
                UnindexedFieldURIType.CONTACTS_INITIALS));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "surname",
                UnindexedFieldURIType.CONTACTS_SURNAME));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "givenName",
                UnindexedFieldURIType.CONTACTS_GIVEN_NAME));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "middleName",
                UnindexedFieldURIType.CONTACTS_MIDDLE_NAME));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "jobTitle",
                UnindexedFieldURIType.CONTACTS_JOB_TITLE));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "companyName",
                UnindexedFieldURIType.CONTACTS_COMPANY_NAME));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "department",
                UnindexedFieldURIType.CONTACTS_DEPARTMENT));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class,
                "businessHomePage", UnindexedFieldURIType.CONTACTS_BUSINESS_HOME_PAGE));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "birthday",
                UnindexedFieldURIType.CONTACTS_BIRTHDAY));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "manager",
                UnindexedFieldURIType.CONTACTS_MANAGER));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "assistantName",
                UnindexedFieldURIType.CONTACTS_ASSISTANT_NAME));
        CONTACT_UPDATES.add(new UnindexedFieldReflectionUpdate<ContactItemType>(ContactItemType.class, "nickname",
                UnindexedFieldURIType.CONTACTS_NICKNAME));
        // Added after the plain field handlers, so its change descriptions follow theirs in the
        // request.
        CONTACT_UPDATES.add(new UpdateExtendedProperties());
        CONTACT_UPDATES.add(new UpdateInforKey());

        // Calendar handlers; subject, body and reminderMinutesBeforeStart are given ItemType.class
        // because those properties belong to the base item type, while the rest are declared on
        // CalendarItemType.
        CALENDAR_UPDATES = new ArrayList<Update<? super CalendarItemType>>();
        CALENDAR_UPDATES.add(new UnindexedFieldReflectionUpdate<CalendarItemType>(ItemType.class, "subject",
                UnindexedFieldURIType.ITEM_SUBJECT));
        CALENDAR_UPDATES.add(new UnindexedFieldReflectionUpdate<CalendarItemType>(ItemType.class, "body",
                UnindexedFieldURIType.ITEM_BODY));
        CALENDAR_UPDATES.add(new UnindexedFieldReflectionUpdate<CalendarItemType>(CalendarItemType.class, "start",
                UnindexedFieldURIType.CALENDAR_START));
        CALENDAR_UPDATES.add(new UnindexedFieldReflectionUpdate<CalendarItemType>(CalendarItemType.class, "end",
                UnindexedFieldURIType.CALENDAR_END));
        CALENDAR_UPDATES.add(new UnindexedFieldReflectionUpdate<CalendarItemType>(CalendarItemType.class, "location",
                UnindexedFieldURIType.CALENDAR_LOCATION));
        CALENDAR_UPDATES.add(new UnindexedFieldReflectionUpdate<CalendarItemType>(CalendarItemType.class,
                "legacyFreeBusyStatus", UnindexedFieldURIType.CALENDAR_LEGACY_FREE_BUSY_STATUS));
        // Attendee and resource lists get dedicated handlers rather than reflection handlers.
        CALENDAR_UPDATES.add(new UpdateRequiredAttendees());
        CALENDAR_UPDATES.add(new UpdateOptionalAttendees());
        CALENDAR_UPDATES.add(new UnindexedFieldReflectionUpdate<CalendarItemType>(CalendarItemType.class,
                "optionalAttendees", UnindexedFieldURIType.CALENDAR_OPTIONAL_ATTENDEES));
        CALENDAR_UPDATES.add(new UpdateResources());
        CALENDAR_UPDATES.add(new UnindexedFieldReflectionUpdate<CalendarItemType>(ItemType.class,
                "reminderMinutesBeforeStart", UnindexedFieldURIType.ITEM_REMINDER_MINUTES_BEFORE_START));
        CALENDAR_UPDATES.add(new UnindexedFieldReflectionUpdate<CalendarItemType>(CalendarItemType.class,
                "meetingTimeZone", UnindexedFieldURIType.CALENDAR_MEETING_TIME_ZONE));
        // The key handler and the all-day and reminder-flag handlers run last, so their
        // descriptions come after every field change above.
        CALENDAR_UPDATES.add(new UpdateInforKey());
        CALENDAR_UPDATES.add(new CalendarIsAllDayEventUpdate());
        CALENDAR_UPDATES.add(new UpdateCalendarReminderIsSet());
    }

    /**
     * Id of the binary property in the Meeting property set that createUUIDRestriction compares
     * against the converted UID.
     */
    private static final Integer UID_PROPERTY_ID = 0x23;

    /**
     * One converter shared by all instances; used only by createUUIDRestriction to turn a caller's
     * UID into the value matched on the server.
     */
    private static final UIDConverter UID_CONVERTER = new UIDConverter();

    /**
     * Sets up impersonation first, then the port, then the request version; no Exchange call is
     * made here. exchangeUrl replaces whatever endpoint address the WSDL carries, and the admin
     * login plus password travel as the standard JAX-WS username and password properties.
     */
    public MsExchangeService(String exchangeUrl, String domain, String adminUser, String adminPassword,
            String userEmailAddress) {
        setImpersonatedUser(userEmailAddress);
        // StringUtils.isEmpty is true for null and "", so a missing domain gives the bare user
        // name; domain "CORP" with user "svc" gives "CORP\svc".
        String uid = StringUtils.isEmpty(domain) ? adminUser : domain + "\\" + adminUser;
        LOGGER.debug(Logger.EVENT_UNSPECIFIED,
                "Impersonation user <" + uid + "> set for Exchange user <" + userEmailAddress + ">");
        // The QName has to match the service name declared in the WSDL, or the generated service
        // cannot locate its port.
        exchangeService = new ExchangeServices(uri, new QName("http://schemas.microsoft.com/exchange/services/2006/"
                + "messages", "ExchangeServices"));
        port = exchangeService.getExchangeServicePort();
        BindingProvider bp = (BindingProvider) port;
        bp.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, uid);
        bp.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, adminPassword);
        // Overrides the WSDL's address, so the same WSDL file works against any server given to
        // the constructor.
        bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, exchangeUrl);
        requestVersion.setVersion(ExchangeVersionType.EXCHANGE_2007_SP_1);
    }

    /**
     * Returns the same header object on every call; it is never copied, so every request carries
     * identical impersonation data.
     */
    private ExchangeImpersonationType getImpersonationType() {
        return updatingUser;
    }

    /**
     * Builds a fresh header holding only the primary SMTP address on the connecting SID and
     * replaces any earlier one, so later calls act as this mailbox.
     */
    private void setImpersonatedUser(String smtpAddress) {
        updatingUser = new ExchangeImpersonationType();
        ConnectingSIDType sid = new ConnectingSIDType();
        sid.setPrimarySmtpAddress(smtpAddress);
        updatingUser.setConnectingSID(sid);
    }

    /**
     * Gives callers the service created in the constructor.
     */
    @Override
    public ExchangeServices getExchangeService() {
        return exchangeService;
    }

    /**
     * Gives callers the port with credentials and endpoint already in its request context, so
     * calls made through it directly act with the admin login.
     */
    @Override
    public ExchangeServicePortType getPort() {
        return port;
    }

    /**
     * Saves the contact into the Contacts distinguished folder. createItem copies the new server
     * id onto this same contact object and returns the last-modified time read back from the
     * server.
     */
    @Override
    public DateTime createContact(ContactItemType contact) throws IOException {
        CreateItemType request = new CreateItemType();
        return createItem(contact, DistinguishedFolderIdNameType.CONTACTS, request);
    }

    /**
     * The contact must already carry its item id; the CONTACT_UPDATES handlers build the change
     * list, and the update always overwrites server-side values.
     */
    @Override
    public DateTime updateContact(ContactItemType contact) throws IOException {
        UpdateItemType request = new UpdateItemType();
        return updateItem(contact, CONTACT_UPDATES, DistinguishedFolderIdNameType.CONTACTS, request);
    }

    /**
     * Hard-deletes by the contact's item id, so the item does not go to Deleted Items.
     */
    @Override
    public void deleteContact(ContactItemType contact) throws IOException {
        DeleteItemType request = new DeleteItemType();
        deleteItem(contact, request);
    }

    /**
     * Lists the Contacts folder with no server restriction and full properties, then keeps only
     * items whose categories contain the given string exactly. A null category matches nothing,
     * because equals(null) is false, so the result is empty.
     */
    @Override
    public List<ItemType> getContactItems(String category) throws IOException {
        // Left null on purpose: findItems only sets a restriction when one is given, so every
        // contact in the folder is returned.
        RestrictionType restriction = null;
        doLog("getItems (getContactItems)", category);
        return filterByCategory(findItems(DistinguishedFolderIdNameType.CONTACTS, DefaultShapeNamesType.ALL_PROPERTIES,
                restriction), category);
    }

    /**
     * Matches contacts by the "inforkey" extended string property. Two or more hits throw
     * IllegalArgumentException, none gives null, and a single hit is cast to ContactItemType.
     */
    @Override
    public ContactItemType getContactItem(String key) throws IOException {
        RestrictionType restriction = new RestrictionType();
        restriction.setSearchExpression(createKeyRestriction(key));
        List<ItemType> findItems = findItems(DistinguishedFolderIdNameType.CONTACTS, DefaultShapeNamesType.ALL_PROPERTIES,
                restriction);
        if (findItems.size() > 1) {
            throw new IllegalArgumentException("Duplicate contact with key " + key);
        }
        return (ContactItemType) ((findItems.size() == 1) ? findItems.get(0) : null);
    }

    /**
     * The server returns contacts whose LastModifiedTime is strictly after the given instant, and
     * the category filter is then applied locally. minimumLastModifiedDate must be non-null, since
     * the restriction converts it to UTC before anything is logged.
     */
    @Override
    public List<ItemType> getContactItems(String category, DateTime minimumLastModifiedDate) throws IOException {
        RestrictionType restriction = new RestrictionType();
        JAXBElement<? extends SearchExpressionType> lastModifiedGreaterThanRestriction = createLastModifiedGreaterThanRestriction(minimumLastModifiedDate);
        restriction.setSearchExpression(lastModifiedGreaterThanRestriction);
        doLog("getItems (getContactItems)", minimumLastModifiedDate.toString());
        return filterByCategory(findItems(DistinguishedFolderIdNameType.CONTACTS, DefaultShapeNamesType.ALL_PROPERTIES,
                restriction), category);
    }

    /**
     * Both ERROR and WARNING responses are logged and turned into IOException, so a warning fails
     * the call exactly like an error; only other response classes return normally. The response
     * class must be non-null because equals is called on it.
     */
    private void checkForErrorsAndWarnings(String method, ResponseMessageType response) throws IOException {
        if (response.getResponseClass().equals(ResponseClassType.ERROR)) {
            String messageStr = getErrorResponseText(method, response);
            LOGGER.error(Logger.EVENT_FAILURE, messageStr);
            throw new IOException(messageStr);
        }
        // Warnings carry only the message text, without the code and detail list that errors get.
        if (response.getResponseClass().equals(ResponseClassType.WARNING)) {
            String messageStr = method + " Items Response Warning: " + response.getMessageText();
            LOGGER.error(Logger.EVENT_FAILURE, messageStr);
            throw new IOException(messageStr);
        }
    }

    /**
     * Builds "<method> Response Error: <message> (<code>" and then, for each JAXBElement in the
     * MessageXml detail, " | " plus its declared type's simple name, and for Value entries
     * "name=value" or for unindexed field paths the field URI, closing with ")". Non-JAXBElement
     * details are skipped, and other element types add only their type name.
     */
    private String getErrorResponseText(String method, ResponseMessageType response) {
        String responseCode = response.getResponseCode();
        StringBuilder text = new StringBuilder();
        text.append(method).append(" Response Error: ").append(response.getMessageText());
        text.append(" (").append(responseCode);
        ResponseMessageType.MessageXml msgXml = response.getMessageXml();
        if (msgXml != null) {
            List<Object> responseObjects = msgXml.getAny();
            for (Object responseDetail : responseObjects) {
                if (responseDetail instanceof JAXBElement) {
                    JAXBElement<?> rd = (JAXBElement<?>) responseDetail;
                    Class<?> clz = rd.getDeclaredType();
                    text.append(" | ").append(clz.getSimpleName()).append(' ');
                    // Compares declared classes exactly, so subclasses of Value or
                    // PathToUnindexedFieldType add only their names.
                    if (clz == Value.class) {
                        JAXBElement<? extends Value> value = (JAXBElement<? extends Value>) rd;
                        text.append(value.getValue().getName()).append('=').append(value.getValue().getValue());
                    } else if (clz == PathToUnindexedFieldType.class) {
                        JAXBElement<? extends PathToUnindexedFieldType> value = (JAXBElement<? extends PathToUnindexedFieldType>) rd;
                        text.append(value.getValue().getFieldURI());
                    }
                }
            }
        }
        text.append(')');
        return text.toString();
    }

    /**
     * Mutates the caller's event to ask attendees for responses, then saves it in the Calendar
     * folder while sending invitations to all attendees without a saved copy.
     */
    @Override
    public DateTime createCalendarEvent(CalendarItemType event) throws IOException {
        CreateItemType request = new CreateItemType();
        request.setSendMeetingInvitations(CalendarItemCreateOrDeleteOperationType.SEND_ONLY_TO_ALL);
        event.setIsResponseRequested(true);
        return createItem(event, DistinguishedFolderIdNameType.CALENDAR, request);
    }

	/**
	 * Builds a tentative-accept response object pointing at the event's item id, so the event must
	 * already exist on the server.
	 */
	public DateTime createTentativeAttendeeResponse(CalendarItemType event) throws IOException {
		TentativelyAcceptItemType tentativeItem = new TentativelyAcceptItemType();
		tentativeItem.setReferenceItemId(event.getItemId());
		return createAttendeeResponse(tentativeItem);
	}

	/**
	 * Same as the tentative case, with an accept response object pointing at the event's item id.
	 */
	public DateTime createAcceptedAttendeeResponse(CalendarItemType event) throws IOException {
		AcceptItemType acceptItem = new AcceptItemType();
		acceptItem.setReferenceItemId(event.getItemId());
		return createAttendeeResponse(acceptItem);
	}
	
	/**
	 * Same as the tentative case, with a decline response object; deleteCalendarEvent and
	 * updateAttendees also use it.
	 */
	public DateTime createDeclinedAttendeeResponse(CalendarItemType event) throws IOException {
		DeclineItemType declinedItem = new DeclineItemType();
		declinedItem.setReferenceItemId(event.getItemId());
		return createAttendeeResponse(declinedItem);
	}

	/**
	 * Sends the response object to all with a saved copy, saving into the Calendar folder.
	 * createItem recognises it as a ResponseObjectType and takes its time from the referenced
	 * meeting rather than from the response.
	 */
	private DateTime createAttendeeResponse(ItemType item)
			throws IOException {
        CreateItemType request = new CreateItemType();
        request.setSendMeetingInvitations(CalendarItemCreateOrDeleteOperationType.SEND_TO_ALL_AND_SAVE_COPY);
        request.setMessageDisposition(MessageDispositionType.SEND_AND_SAVE_COPY);
        return createItem(item, DistinguishedFolderIdNameType.CALENDAR, request);
	}

    /**
     * An organizer hard-deletes the event and sends cancellations to all attendees. Anyone else
     * does not delete the item at all but sends a decline, and that response's returned time is
     * discarded.
     */
    @Override
    public void deleteCalendarEvent(CalendarItemType event, boolean isOrganizer) throws IOException {
    	if(isOrganizer){
	        DeleteItemType request = new DeleteItemType();
	        request.setSendMeetingCancellations(CalendarItemCreateOrDeleteOperationType.SEND_ONLY_TO_ALL);
	        deleteItem(event, request);
    	} else {
    		createDeclinedAttendeeResponse(event);
    	}
    }

    /**
     * Asks the server for items whose start is strictly after one hour before now in UTC; at 10:00
     * UTC the cutoff is 09:00, so an event starting 09:30 is kept and one starting 08:59 is not.
     * Full items come from getItems, then non-calendar and recurring items are dropped before the
     * category filter.
     */
    @Override
    public List<ItemType> getCalendarEventItems(String category) throws IOException {
        RestrictionType restriction = new RestrictionType();
        DateTime startTime = new DateTime(DateTimeZone.UTC).minusHours(1);
        JAXBElement<? extends SearchExpressionType> lastModifiedGreaterThanRestriction = createStartDateTimeGreaterThanRestriction(startTime);
        restriction.setSearchExpression(lastModifiedGreaterThanRestriction);
        doLog("getItems (getCalendarEventItems)", startTime.toString());
        return filterByCategory(filterCalendarEvents(getItems(DistinguishedFolderIdNameType.CALENDAR, restriction)),
                category);
    }

    /**
     * Removes non-matching items through the iterator, so it changes and returns the very list it
     * was given, which must support removal. The test is case-sensitive equality, and the count
     * logged is the number left after filtering.
     */
    private List<ItemType> filterByCategory(List<ItemType> items, String category) {
        Iterator<ItemType> iterator = items.iterator();
        while (iterator.hasNext()) {
            boolean itemHasCategory = false;
            ItemType item = iterator.next();
            // An item with no categories element counts as having none and is removed.
            List<String> categories = item.getCategories() == null ? new ArrayList<String>() : item.getCategories().getString();
            for (String foundCategory : categories) {
                if (foundCategory.equals(category)) {
                    itemHasCategory = true;
                    break;
                }
            }
            if (!itemHasCategory) {
                iterator.remove();
            }
        }
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "After filtering by category " + category + ": n=" + items.size());
        return items;
    }

    /**
     * Removes in place every item that is not a CalendarItemType or that has a recurrence, so
     * recurring series are never returned from the list calls.
     */
    private List<ItemType> filterCalendarEvents(List<ItemType> items) {
        Iterator<ItemType> iterator = items.iterator();
        while (iterator.hasNext()) {
            ItemType item = iterator.next();
            if (!(item instanceof CalendarItemType) || ((CalendarItemType) item).getRecurrence() != null) {
                iterator.remove();
            }
        }
        return items;
    }

    /**
     * Looks the meeting up by the Meeting-set property matched against the converted UID. It keeps
     * only items whose class is exactly CalendarItemType and that have no recurrence, which is
     * stricter than an instanceof test. Duplicates are only logged, with the UID sanitised, and
     * the first survivor is returned; no survivor gives null.
     */
    @Override
    public CalendarItemType getCalendarEventItem(String uuid) throws IOException {
        RestrictionType restriction = new RestrictionType();
        restriction.setSearchExpression(createUUIDRestriction(uuid));
        doLog("getItems", uuid);
        List<ItemType> unFiltereditems = getItems(DistinguishedFolderIdNameType.CALENDAR, restriction);
        List<ItemType> items = new ArrayList<ItemType>();
        for (ItemType item : unFiltereditems) {
            if (item.getClass().equals(CalendarItemType.class) && ((CalendarItemType) item).getRecurrence() == null) {
                items.add(item);
            }
        }
        if (items.size() > 1) {
            LOGGER.error(Logger.EVENT_UNSPECIFIED, "Duplicate calendar item with UUID "
                    + LoggingUtils.logSanitize(uuid));
        }
        // Returns null when nothing survived the filter, otherwise the first item in server order.
        return (CalendarItemType) (items.size() < 1 || !(items.get(0) instanceof CalendarItemType) ? null : items
                .get(0));
    }

    /**
     * With sendUpdateAttendees the event's fields are not updated at all: only the mailbox owner's
     * response is sent, and the result is null when no required attendee matches or the response
     * type is not accept, decline or tentative. Otherwise the CALENDAR_UPDATES handlers are
     * applied and invitations or cancellations go to all attendees.
     */
    @Override
    public DateTime updateCalendarEvent(CalendarItemType event, boolean sendUpdateAttendees) throws IOException {
        UpdateItemType request = new UpdateItemType();
        DateTime updateTime = null;
        if (sendUpdateAttendees) {
            updateTime = updateAttendees(event);
        } else {
            request.setSendMeetingInvitationsOrCancellations(CalendarItemUpdateOperationType.SEND_ONLY_TO_ALL);
            updateTime = updateItem(event, CALENDAR_UPDATES, DistinguishedFolderIdNameType.CALENDAR, request);
        }
        return updateTime;
    }

    /**
     * Scans only required attendees for the impersonated SMTP address, compared case-sensitively.
     * Each match sends the response named by its ResponseType, and with several matches the last
     * response's time wins. Optional attendees are never checked.
     */
    private DateTime updateAttendees(CalendarItemType event) throws IOException {
    	DateTime lastModified = null;
        String emailAddress = updatingUser.getConnectingSID().getPrimarySmtpAddress();
        if(event.getRequiredAttendees()!=null && event.getRequiredAttendees().getAttendee()!=null){
        	for(AttendeeType attendee : event.getRequiredAttendees().getAttendee()){
        		// Each attendee needs a mailbox with an email address here, or the comparison
        		// fails with NullPointerException.
        		if(attendee.getMailbox().getEmailAddress().equals(emailAddress)){
        			ResponseTypeType responseType = attendee.getResponseType();
	                switch (responseType) {
	                    case ACCEPT:
	                    	lastModified = createAcceptedAttendeeResponse(event);
	                        break;
	                    case DECLINE:
	                    	lastModified = createDeclinedAttendeeResponse(event);
	                        break;
	                    case TENTATIVE:
	                    	lastModified = createTentativeAttendeeResponse(event);
	                        break;
	                    // Response types such as unknown, organizer or no response send nothing
	                    // and leave lastModified unchanged.
	                    default:
	                        break;
	                }
        		}
        	}
        }
        return lastModified;
    }

    /**
     * Runs in two steps: an id-only find, then one GetItem for all found ids with full properties
     * plus the "inforkey" and time-zone extended properties. An empty find returns a new empty
     * list without the second call. Items from every successful message are added to a new
     * ArrayList, which the in-place filters can safely remove from.
     */
    private List<ItemType> getItems(DistinguishedFolderIdNameType itemType, RestrictionType restriction)
            throws IOException {
        List<ItemType> items = findItems(itemType, DefaultShapeNamesType.ID_ONLY, restriction);
        List<ItemType> list = new ArrayList<ItemType>();
        if (!items.isEmpty()) {
            DistinguishedFolderIdType parentFolderId = new DistinguishedFolderIdType();
            parentFolderId.setId(itemType);

            GetItemType request = new GetItemType();
            ItemResponseShapeType shape = new ItemResponseShapeType();
            shape.setBaseShape(DefaultShapeNamesType.ALL_PROPERTIES);

            // Adds the "inforkey" string from the PublicStrings set and then the time-zone binary
            // property, so fetched items carry both among their extended properties.
            NonEmptyArrayOfPathsToElementType extProps = new NonEmptyArrayOfPathsToElementType();
            List<JAXBElement<? extends BasePathToElementType>> extPropsList = extProps.getPath();
            PathToExtendedFieldType path = new PathToExtendedFieldType();
            path.setDistinguishedPropertySetId(DistinguishedPropertySetType.PUBLIC_STRINGS);
            path.setPropertyName("inforkey");
            path.setPropertyType(MapiPropertyTypeType.STRING);
            // The element must be named ExtendedFieldURI in the types namespace for the server to
            // read it as an extended property path.
            JAXBElement<PathToExtendedFieldType> element = new JAXBElement<PathToExtendedFieldType>(new QName(
                    "http://schemas.microsoft.com/exchange/services/2006/types", "ExtendedFieldURI"),
                    PathToExtendedFieldType.class, path);
            extPropsList.add(element);
            createAdditionalPropertyTimeZone(extPropsList);

            shape.setAdditionalProperties(extProps);
            request.setItemShape(shape);

            NonEmptyArrayOfBaseItemIdsType ids = new NonEmptyArrayOfBaseItemIdsType();
            // One id per found item, in the order the find returned them.
            for (ItemType item : items) {
                ids.getItemIdOrOccurrenceItemIdOrRecurringMasterItemId().add(item.getItemId());
            }
            request.setItemIds(ids);

            GetItemResponseType getItemResponse = new GetItemResponseType();
            Holder<GetItemResponseType> responseHolder = new Holder<GetItemResponseType>(getItemResponse);
            // WebServiceException is logged and rethrown unchanged, so transport failures reach
            // callers as runtime exceptions rather than IOException.
            try {
                port.getItem(request, getImpersonationType(), requestVersion, responseHolder, serverVersionHolder);
            } catch (WebServiceException e) {
                logAndThrow("getItem", e);
            }

            List<JAXBElement<? extends ResponseMessageType>> responses = responseHolder.value.getResponseMessages()
                    .getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
            for (JAXBElement<? extends ResponseMessageType> jaxResponse : responses) {
                ResponseMessageType response = jaxResponse.getValue();
                checkForErrorsAndWarnings("getItem", response);
                // A successful GetItem message is cast to ItemInfoResponseMessageType to reach its
                // items.
                if (response.getResponseClass().equals(ResponseClassType.SUCCESS)) {
                    ItemInfoResponseMessageType itemsFromGet = (ItemInfoResponseMessageType) response;
                    list.addAll(itemsFromGet.getItems().getItemOrMessageOrCalendarItem());
                }
            }
        }
        return list;
    }

    /**
     * Searches one distinguished folder with the given base shape plus the "inforkey" and
     * time-zone properties, applying the restriction only when it is non-null. Returns the item
     * list of the last successful response message; with no response messages at all the result is
     * null.
     */
    private List<ItemType> findItems(DistinguishedFolderIdNameType itemType, DefaultShapeNamesType baseShape,
            RestrictionType restriction) throws IOException {
        List<ItemType> list = null;
        DistinguishedFolderIdType parentFolderId = new DistinguishedFolderIdType();
        parentFolderId.setId(itemType);

        FindItemType request = new FindItemType();
        if (restriction != null) {
            request.setRestriction(restriction);
        }
        ItemResponseShapeType shape = new ItemResponseShapeType();
        shape.setBaseShape(baseShape);

        NonEmptyArrayOfPathsToElementType extProps = new NonEmptyArrayOfPathsToElementType();
        List<JAXBElement<? extends BasePathToElementType>> extPropsList = extProps.getPath();
        PathToExtendedFieldType path = new PathToExtendedFieldType();
        path.setDistinguishedPropertySetId(DistinguishedPropertySetType.PUBLIC_STRINGS);
        path.setPropertyName("inforkey");
        path.setPropertyType(MapiPropertyTypeType.STRING);
        JAXBElement<PathToExtendedFieldType> element = new JAXBElement<PathToExtendedFieldType>(new QName(
                "http://schemas.microsoft.com/exchange/services/2006/types", "ExtendedFieldURI"),
                PathToExtendedFieldType.class, path);
        extPropsList.add(element);
        createAdditionalPropertyTimeZone(extPropsList);

        shape.setAdditionalProperties(extProps);
        request.setItemShape(shape);

        // SHALLOW traversal lists the folder's ordinary items only, without descending into
        // anything else.
        request.setTraversal(ItemQueryTraversalType.SHALLOW);
        // Paged view starting at the first item; no page size is set on the view.
        IndexedPageViewType index = new IndexedPageViewType();
        index.setBasePoint(IndexBasePointType.BEGINNING);
        index.setOffset(0);
        request.setIndexedPageItemView(index);

        NonEmptyArrayOfBaseFolderIdsType folderIds = new NonEmptyArrayOfBaseFolderIdsType();
        List<BaseFolderIdType> ids = folderIds.getFolderIdOrDistinguishedFolderId();
        ids.add(parentFolderId);
        request.setParentFolderIds(folderIds);

        FindItemResponseType findItemResponse = new FindItemResponseType();
        Holder<FindItemResponseType> responseHolder = new Holder<FindItemResponseType>(findItemResponse);
        try {
            port.findItem(request, getImpersonationType(), requestVersion, responseHolder, serverVersionHolder);
        } catch (WebServiceException e) {
            logAndThrow("findItem", e);
        }

        List<JAXBElement<? extends ResponseMessageType>> responses = responseHolder.value.getResponseMessages()
                .getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
        for (JAXBElement<? extends ResponseMessageType> jaxResponse : responses) {
            ResponseMessageType response = jaxResponse.getValue();
            checkForErrorsAndWarnings("findItem", response);
            if (response.getResponseClass().equals(ResponseClassType.SUCCESS)) {
                FindItemResponseMessageType items = (FindItemResponseMessageType) response;
                // The server's list object is returned as is, so callers that filter it change
                // that list.
                list = items.getRootFolder().getItems().getItemOrMessageOrCalendarItem();
            }
        }
        return list;
    }

    /**
     * Appends to the caller's path list rather than returning one, so it can follow other paths in
     * the same request. It is used by all three fetching paths, so each fetched item carries this
     * property.
     */
    private void createAdditionalPropertyTimeZone(List<JAXBElement<? extends BasePathToElementType>> extPropsList) {
        PathToExtendedFieldType meetingTimeZonePath = new PathToExtendedFieldType();
        meetingTimeZonePath.setDistinguishedPropertySetId(DistinguishedPropertySetType.APPOINTMENT);
        meetingTimeZonePath.setPropertyId(TIMEZONE_EXTENDED_PROPERTY);
        meetingTimeZonePath.setPropertyType(MapiPropertyTypeType.BINARY);
        JAXBElement<PathToExtendedFieldType> elementMeetingTimeZone = new JAXBElement<PathToExtendedFieldType>(new QName(
                "http://schemas.microsoft.com/exchange/services/2006/types", "ExtendedFieldURI"),
                PathToExtendedFieldType.class, meetingTimeZonePath);
        extPropsList.add(elementMeetingTimeZone);
    }

    /**
     * Builds an IsEqualTo between the binary Meeting-set property and the converted UID as a
     * constant, wrapped under the IsEqualTo element name so the server reads the expression as an
     * equality test.
     */
    private JAXBElement<? extends SearchExpressionType> createUUIDRestriction(String uuid) {
        String globalObjectId = UID_CONVERTER.convertUIDToGlobalObjectId(uuid);

        PathToExtendedFieldType uidField = new PathToExtendedFieldType();
        uidField.setDistinguishedPropertySetId(DistinguishedPropertySetType.MEETING);
        uidField.setPropertyId(UID_PROPERTY_ID);
        uidField.setPropertyType(MapiPropertyTypeType.BINARY);
        JAXBElement<PathToExtendedFieldType> uidFieldElement = new JAXBElement<PathToExtendedFieldType>(new QName(
                "http://schemas.microsoft.com/exchange/services/2006/types", "ExtendedFieldURI"),
                PathToExtendedFieldType.class, uidField);

        ConstantValueType constant = new ConstantValueType();
        // The converted value is sent as the constant's string, exactly as UID_CONVERTER returns
        // it.
        constant.setValue(globalObjectId);

        IsEqualToType isEqualTo = new IsEqualToType();
        FieldURIOrConstantType value = new FieldURIOrConstantType();
        value.setConstant(constant);
        isEqualTo.setFieldURIOrConstant(value);
        isEqualTo.setPath(uidFieldElement);
        JAXBElement<? extends SearchExpressionType> containsElement = new JAXBElement<SearchExpressionType>(new QName(
                "http://schemas.microsoft.com/exchange/services/2006/types", "IsEqualTo"), SearchExpressionType.class,
                isEqualTo);
        return containsElement;
    }

    /**
     * Builds IsGreaterThan on LastModifiedTime, so an item modified exactly at the given instant
     * is excluded. The constant is the instant in UTC; 12:00 at +02:00 becomes 10:00 with a Z
     * suffix.
     */
    private JAXBElement<? extends SearchExpressionType> createLastModifiedGreaterThanRestriction(DateTime dateTime) {
        PathToUnindexedFieldType startDateReceivedField = new PathToUnindexedFieldType();
        startDateReceivedField.setFieldURI(UnindexedFieldURIType.ITEM_LAST_MODIFIED_TIME);
        // The raw constructor needs the rawtypes suppression; the element must be named FieldURI
        // for an unindexed field path.
        @SuppressWarnings("rawtypes")
        JAXBElement<PathToUnindexedFieldType> startDateReceivedFieldElement = new JAXBElement(new QName(
                "http://schemas.microsoft.com/exchange/services/2006/types", "FieldURI"),
                PathToUnindexedFieldType.class, startDateReceivedField);

        ConstantValueType startDateReceivedToGet = new ConstantValueType();
        // Converting to UTC first makes the constant end in Z whatever zone the caller's DateTime
        // had.
        String dateTimeAsString = dateTime.withZone(DateTimeZone.UTC).toString();
        startDateReceivedToGet.setValue(dateTimeAsString);

        FieldURIOrConstantType startDateReceivedConstant = new FieldURIOrConstantType();
        startDateReceivedConstant.setConstant(startDateReceivedToGet);

        IsGreaterThanType greaterDate = new IsGreaterThanType();
        greaterDate.setFieldURIOrConstant(startDateReceivedConstant);
        greaterDate.setPath(startDateReceivedFieldElement);
        JAXBElement<? extends SearchExpressionType> greaterDateElement = new JAXBElement<SearchExpressionType>(new QName(
                "http://schemas.microsoft.com/exchange/services/2006/types", "IsGreaterThan"),
                SearchExpressionType.class, greaterDate);
        return greaterDateElement;
    }

    /**
     * Same shape as the last-modified restriction, but on the calendar start field; used only by
     * getCalendarEventItems.
     */
    private JAXBElement<? extends SearchExpressionType> createStartDateTimeGreaterThanRestriction(DateTime dateTime) {
        PathToUnindexedFieldType startDateReceivedField = new PathToUnindexedFieldType();
        startDateReceivedField.setFieldURI(UnindexedFieldURIType.CALENDAR_START);
        @SuppressWarnings("rawtypes")
        JAXBElement<PathToUnindexedFieldType> startDateReceivedFieldElement = new JAXBElement(new QName(
                "http://schemas.microsoft.com/exchange/services/2006/types", "FieldURI"),
                PathToUnindexedFieldType.class, startDateReceivedField);

        ConstantValueType startDateReceivedToGet = new ConstantValueType();
        String dateTimeAsString = dateTime.withZone(DateTimeZone.UTC).toString();
        startDateReceivedToGet.setValue(dateTimeAsString);

        FieldURIOrConstantType startDateReceivedConstant = new FieldURIOrConstantType();
        startDateReceivedConstant.setConstant(startDateReceivedToGet);

        IsGreaterThanType greaterDate = new IsGreaterThanType();
        greaterDate.setFieldURIOrConstant(startDateReceivedConstant);
        greaterDate.setPath(startDateReceivedFieldElement);
        JAXBElement<? extends SearchExpressionType> greaterDateElement = new JAXBElement<SearchExpressionType>(new QName(
                "http://schemas.microsoft.com/exchange/services/2006/types", "IsGreaterThan"),
                SearchExpressionType.class, greaterDate);
        return greaterDateElement;
    }

    /**
     * Keys are stored in the "inforkey" extended property, the same one the fetch paths request.
     */
    private JAXBElement<? extends SearchExpressionType> createKeyRestriction(String key) {
        String exPropName = "inforkey";
        return createExtendedPropertyRestriction(exPropName, key);
    }

    /**
     * Builds a Contains test on a PublicStrings extended string property, using ExactPhrase mode
     * and ignoring case, instead of an IsEqualTo comparison.
     */
    private JAXBElement<? extends SearchExpressionType> createExtendedPropertyRestriction(String exPropName,
            String exPropValue) {
        PathToExtendedFieldType exPropField = new PathToExtendedFieldType();
        exPropField.setDistinguishedPropertySetId(DistinguishedPropertySetType.PUBLIC_STRINGS);
        exPropField.setPropertyName(exPropName);
        exPropField.setPropertyType(MapiPropertyTypeType.STRING);
        JAXBElement<PathToExtendedFieldType> exPropFieldElement = new JAXBElement<PathToExtendedFieldType>(new QName(
                "http://schemas.microsoft.com/exchange/services/2006/types", "ExtendedFieldURI"),
                PathToExtendedFieldType.class, exPropField);

        ConstantValueType exPropToGet = new ConstantValueType();
        exPropToGet.setValue(exPropValue);

        ContainsExpressionType exPropType = new ContainsExpressionType();
        exPropType.setConstant(exPropToGet);
        exPropType.setPath(exPropFieldElement);
        exPropType.setContainmentComparison(ContainmentComparisonType.IGNORE_CASE);
        exPropType.setContainmentMode(ContainmentModeType.EXACT_PHRASE);
        JAXBElement<? extends SearchExpressionType> exPropTypeElement = new JAXBElement<SearchExpressionType>(
                new QName("http://schemas.microsoft.com/exchange/services/2006/types", "Contains"),
                SearchExpressionType.class, exPropType);
        return exPropTypeElement;
    }

    /**
     * Sends one item to the given distinguished folder. On success a ResponseObjectType with no
     * returned items takes its time from the referenced meeting. Any other item gets the new
     * server id copied onto the caller's object and is re-read for its server last-modified time.
     * Request flags set by the caller, such as invitation mode, are kept.
     */
    protected DateTime createItem(final ItemType item, final DistinguishedFolderIdNameType itemType,
            CreateItemType request) throws IOException {
        DistinguishedFolderIdType parentFolderId = new DistinguishedFolderIdType();
        parentFolderId.setId(itemType);
        TargetFolderIdType targetFolder = new TargetFolderIdType();
        targetFolder.setDistinguishedFolderId(parentFolderId);
        request.setSavedItemFolderId(targetFolder);
        NonEmptyArrayOfAllItemsType items = new NonEmptyArrayOfAllItemsType();
        List<ItemType> list = items.getItemOrMessageOrCalendarItem();
        list.add(item);
        request.setItems(items);

        CreateItemResponseType createItemResponse = new CreateItemResponseType();
        Holder<CreateItemResponseType> createItemResponseHolder = new Holder<CreateItemResponseType>(createItemResponse);
        try {
            doLog("createItem", item.getClass().getSimpleName());
            port.createItem(request, getImpersonationType(), requestVersion, createItemResponseHolder,
                    serverVersionHolder);
        } catch (WebServiceException e) {
            logAndThrow("createItem", e);
        }
        List<JAXBElement<? extends ResponseMessageType>> responses = createItemResponseHolder.value
                .getResponseMessages().getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
        XMLGregorianCalendar lastModified = null;
        for (JAXBElement<? extends ResponseMessageType> jaxResponse : responses) {
            ResponseMessageType response = jaxResponse.getValue();
            checkForErrorsAndWarnings("createItem", response);
            if (response.getResponseClass().equals(ResponseClassType.SUCCESS)) {
                ItemInfoResponseMessageType info = (ItemInfoResponseMessageType) response;
                ArrayOfRealItemsType responseItems = info.getItems();
                List<ItemType> responseList = responseItems.getItemOrMessageOrCalendarItem();
                // Meeting responses come back without the created item, so the meeting they
                // reference is re-read, quietly, for its last-modified time.
                if (responseList.isEmpty() && item instanceof ResponseObjectType) {
                    ItemType referencedItem = getObjectByExchangeId(((ResponseObjectType) item).getReferenceItemId().getId(), true);
                    if (referencedItem == null) {
                        return new DateTime(); // a declined meeting has left the calendar
                    }
                    lastModified = referencedItem.getLastModifiedTime();
                    // Skips the id copy below, which applies only to newly created items.
                    continue;
                }
                // Only the first returned item is used, matching the single item sent.
                ItemType responseItem = responseList.get(0);
                item.setItemId(responseItem.getItemId());
                // Re-reading is needed because the create response carries only the id, not the
                // item's modification time.
                ItemType updatedItemType = getObjectByExchangeId(responseItem.getItemId().getId());
                lastModified = updatedItemType.getLastModifiedTime();
            } else {
                if(item instanceof CalendarItemType) {
                    CalendarItemType calendarItemType = (CalendarItemType) item;
                    String timeZone = calendarItemType.getTimeZone();
                    LOGGER.error(Logger.EVENT_FAILURE, "Error while creating CalendarItemType. TimeZone = "+timeZone);
                }
            }
        }
        return new DateTime(lastModified.toGregorianCalendar());
    }

    /**
     * Always hard-deletes, and keeps whatever cancellation setting the caller put on the request.
     * The item must carry its id; any error or warning response throws, and nothing is returned.
     */
    protected void deleteItem(final ItemType item, DeleteItemType request) throws IOException {
        request.setDeleteType(DisposalType.HARD_DELETE);
        NonEmptyArrayOfBaseItemIdsType ids = new NonEmptyArrayOfBaseItemIdsType();
        request.setItemIds(ids);
        List<BaseItemIdType> list = ids.getItemIdOrOccurrenceItemIdOrRecurringMasterItemId();
        list.add(item.getItemId());
        DeleteItemResponseType deleteItemResponse = new DeleteItemResponseType();
        Holder<DeleteItemResponseType> deleteItemResponseHolder = new Holder<DeleteItemResponseType>(
                deleteItemResponse);
        try {
            doLog("deleteItem", item.getItemId().getId());
            port.deleteItem(request, getImpersonationType(), requestVersion, deleteItemResponseHolder,
                    serverVersionHolder);
        } catch (WebServiceException e) {
            logAndThrow("deleteItem", e);
        }
        List<JAXBElement<? extends ResponseMessageType>> responses = deleteItemResponseHolder.value
                .getResponseMessages().getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
        for (JAXBElement<? extends ResponseMessageType> jaxResponse : responses) {
            ResponseMessageType response = jaxResponse.getValue();
            checkForErrorsAndWarnings("deleteItem", response);
        }
    }

    /**
     * Builds one ItemChange for the item's id and lets every handler add its descriptions to the
     * same list. The wildcard lets handlers written for a supertype, such as ItemType, work on T.
     * ALWAYS_OVERWRITE applies the changes whatever the server's current version, and the item is
     * then re-read for its server last-modified time.
     */
    protected <T extends ItemType> DateTime updateItem(final T item, final List<Update<? super T>> itemUpdates,
            final DistinguishedFolderIdNameType itemType, UpdateItemType request) throws IOException {
        request.setConflictResolution(ConflictResolutionType.ALWAYS_OVERWRITE);
        DistinguishedFolderIdType parentFolderId = new DistinguishedFolderIdType();
        parentFolderId.setId(itemType);
        TargetFolderIdType targetFolder = new TargetFolderIdType();
        targetFolder.setDistinguishedFolderId(parentFolderId);
        request.setSavedItemFolderId(targetFolder);
        NonEmptyArrayOfItemChangesType items = new NonEmptyArrayOfItemChangesType();
        request.setItemChanges(items);
        List<ItemChangeType> list = items.getItemChange();
        ItemChangeType changeType = new ItemChangeType();
        changeType.setItemId(item.getItemId());
        list.add(changeType);

        NonEmptyArrayOfItemChangeDescriptionsType updates = new NonEmptyArrayOfItemChangeDescriptionsType();
        // The list is attached before it is filled; it is the live JAXB list, so the handlers'
        // additions still end up in the request.
        changeType.setUpdates(updates);
        List<ItemChangeDescriptionType> updateList = updates.getAppendToItemFieldOrSetItemFieldOrDeleteItemField();
        // Each handler sees the same item and appends to the same list, so the list order decides
        // the change order.
        for (Update<? super T> update : itemUpdates) {
            update.update(item, updateList);
        }

        UpdateItemResponseType updateItemResponse = new UpdateItemResponseType();
        Holder<UpdateItemResponseType> updateItemResponseHolder = new Holder<UpdateItemResponseType>(updateItemResponse);
        try {
            doLog("updateItem", item.getClass().getSimpleName());
            port.updateItem(request, getImpersonationType(), requestVersion, updateItemResponseHolder,
                    serverVersionHolder);
        } catch (WebServiceException e) {
            logAndThrow("updateItem", e);
        }

        List<JAXBElement<? extends ResponseMessageType>> responses = updateItemResponseHolder.value.getResponseMessages()
                .getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
        XMLGregorianCalendar lastModified = null;
        for (JAXBElement<? extends ResponseMessageType> jaxResponse : responses) {
            ResponseMessageType response = jaxResponse.getValue();
            checkForErrorsAndWarnings("updateItem", response);
            if (response.getResponseClass().equals(ResponseClassType.SUCCESS)) {
                ItemInfoResponseMessageType info = (ItemInfoResponseMessageType) response;
                ArrayOfRealItemsType responseItems = info.getItems();
                List<ItemType> responseList = responseItems.getItemOrMessageOrCalendarItem();
                // Only the first returned item is used, since exactly one change was sent.
                ItemType responseItem = responseList.get(0);
                ItemType updatedItemType = getObjectByExchangeId(responseItem.getItemId().getId());
                lastModified = updatedItemType.getLastModifiedTime();
            }
        }
        return new DateTime(lastModified.toGregorianCalendar());
    }

    /**
     * Creates a push subscription for the given folders and event types with a status frequency of
     * 1, meaning status notifications every minute. Only the first response message is checked,
     * and its subscription id is returned.
     */
    @Override
    public String subscribeForPushNotifications(NonEmptyArrayOfBaseFolderIdsType folderIdTypes,
            NonEmptyArrayOfNotificationEventTypesType eventTypes, String pushSubscriptionUrl) throws IOException {
        // A separate version object with the same value as requestVersion, used only for this
        // call.
        RequestServerVersion requestServerVersion = new RequestServerVersion();
        requestServerVersion.setVersion(ExchangeVersionType.EXCHANGE_2007_SP_1);

        SubscribeType subscribeRequest = new SubscribeType();
        PushSubscriptionRequestType pushSubscription = new PushSubscriptionRequestType();
        pushSubscription.setFolderIds(folderIdTypes);
        pushSubscription.setEventTypes(eventTypes);
        pushSubscription.setStatusFrequency(1);
        pushSubscription.setURL(pushSubscriptionUrl);
        subscribeRequest.setPushSubscriptionRequest(pushSubscription);

        SubscribeResponseType subscribeResponseType = new SubscribeResponseType();
        Holder<SubscribeResponseType> subscribeResponse = new Holder<SubscribeResponseType>(subscribeResponseType);
        try {
            doLog("subscribe", pushSubscriptionUrl);
            // A fresh holder around the shared serverVersion object, rather than the instance's
            // serverVersionHolder.
            port.subscribe(subscribeRequest, getImpersonationType(), requestServerVersion, subscribeResponse,
                    new Holder<ServerVersionInfo>(serverVersion));
        } catch (WebServiceException e) {
            logAndThrow("subscribe", e);
        }

        SubscribeResponseType responseValue = subscribeResponse.value;
        List<JAXBElement<? extends ResponseMessageType>> messages = responseValue.getResponseMessages()
                .getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
        // The cast assumes the first message is a subscribe response; any further messages are
        // ignored.
        JAXBElement<? extends ResponseMessageType> firstMessage = messages.get(0);
        SubscribeResponseMessageType subscribeResponseMessage = (SubscribeResponseMessageType) firstMessage.getValue();
        checkForErrorsAndWarnings("subscribeForPushNotifications", subscribeResponseMessage);
        String subscriptionId = subscribeResponseMessage.getSubscriptionId();
        return subscriptionId;
    }

    /**
     * Logs the call and treats error or warning responses as IOException.
     */
    @Override
    public ItemType getObjectByExchangeId(String exchangeId) throws IOException {
        return getObjectByExchangeId(exchangeId, false);
    }

    /**
     * Fetches one item by its server id with full properties plus the time-zone property, but not
     * "inforkey". With surpressErrors the call is not logged and error responses just give null,
     * while WebServiceException still propagates. An item is returned only when a successful
     * message holds exactly one item; every other case gives null.
     */
    @Override
    public ItemType getObjectByExchangeId(String exchangeId, boolean surpressErrors) throws IOException {
        GetItemType request = new GetItemType();
        NonEmptyArrayOfBaseItemIdsType itemIds = new NonEmptyArrayOfBaseItemIdsType();
        ItemIdType itemIdType = new ItemIdType();
        itemIdType.setId(exchangeId);
        itemIds.getItemIdOrOccurrenceItemIdOrRecurringMasterItemId().add(itemIdType);
        ItemResponseShapeType itemResponseShapeType = new ItemResponseShapeType();
        itemResponseShapeType.setBaseShape(DefaultShapeNamesType.ALL_PROPERTIES);

        NonEmptyArrayOfPathsToElementType extProps = new NonEmptyArrayOfPathsToElementType();
        List<JAXBElement<? extends BasePathToElementType>> extPropsList = extProps.getPath();
        createAdditionalPropertyTimeZone(extPropsList);
        itemResponseShapeType.setAdditionalProperties(extProps);
        request.setItemShape(itemResponseShapeType);
        request.setItemIds(itemIds);

        // Starts empty, so the null checks below cover a reply with no body.
        Holder<GetItemResponseType> getItemResult = new Holder<GetItemResponseType>();

        try {
            if (!surpressErrors) {
                doLog("getItem", exchangeId);
            }

            port.getItem(request, getImpersonationType(), requestVersion, getItemResult, serverVersionHolder);

        } catch (WebServiceException e) {
            logAndThrow("getItem", e);
        }

        GetItemResponseType itemResult = getItemResult.value;
        if (itemResult != null) {
            ArrayOfResponseMessagesType responseMessages = itemResult.getResponseMessages();
            if (responseMessages != null) {
                List<JAXBElement<? extends ResponseMessageType>> responseMessage = responseMessages
                        .getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage();
                if (responseMessage != null && responseMessage.size() != 0) {
                    for (JAXBElement<? extends ResponseMessageType> element : responseMessage) {
                        // Every message is cast to ItemInfoResponseMessageType, the type GetItem
                        // replies use.
                        ItemInfoResponseMessageType response = (ItemInfoResponseMessageType) element.getValue();
                        if (!surpressErrors) {
                            checkForErrorsAndWarnings("getItem", response);
                        }
                        if (response.getResponseClass().equals(ResponseClassType.SUCCESS)) {
                            List<ItemType> listItems = response.getItems().getItemOrMessageOrCalendarItem();
                            if (listItems.size() == 1) {
                                return listItems.get(0);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lists every calendar item with no restriction and hard-deletes each one as organizer,
     * sending cancellations. A failure on one item is printed and the loop goes on; a failure
     * while listing is printed and nothing is deleted. Each item is cast to CalendarItemType.
     */
    void deleteAllCalendarEvents() {
        try {
            for (ItemType item : getItems(DistinguishedFolderIdNameType.CALENDAR, null)) {
                try {
                    deleteCalendarEvent((CalendarItemType) item, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the impersonated address, as in MsExchangeService[user=someone], and every log line
     * from doLog and logAndThrow starts with it.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("user",
                updatingUser.getConnectingSID().getPrimarySmtpAddress()).toString();
    }

    /**
     * Builds the message only when info logging is on. Each data field is followed by ", ", so
     * data a and b log as "data=[a, b, ]", and with no data the bracket part is left out.
     */
    private void doLog(String method, String... data) {
        if (LOGGER.isInfoEnabled()) {
            StringBuilder output = new StringBuilder();
            output.append("Calling ").append(this.toString());
            output.append(": method=").append(method);
            if (data.length > 0) {
                output.append(", data=[");
                for (String field : data) {
                    output.append(field).append(", ");
                }
                output.append("]");
            }
            LOGGER.info(Logger.EVENT_UNSPECIFIED, output.toString());
        }
    }

    /**
     * Logs only the exception's class with the method name and rethrows the same exception, so
     * code after the call in a catch block is not reached on that path.
     */
    private void logAndThrow(String method, RuntimeException e) {
        LOGGER.error(Logger.EVENT_FAILURE, this.toString() + ": calling " + method + " throws " + e.getClass());
        throw e;
    }
}
