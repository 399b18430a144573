/*
 * Stands in for Microsoft Exchange Server's Exchange Web Services (ExchangeServicePortType, SOAP 1.1): the
 * operations 002_com's MsExchangeService calls (CreateItem, DeleteItem, UpdateItem, GetItem, FindItem, Subscribe)
 * on in-memory mailboxes keyed by the ExchangeImpersonation header's PrimarySmtpAddress.
 */
package com.branerix.msexchange.stub;

import com.microsoft.schemas.exchange.services._2006.messages.ArrayOfResponseMessagesType;
import com.microsoft.schemas.exchange.services._2006.messages.CreateItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.CreateItemType;
import com.microsoft.schemas.exchange.services._2006.messages.DeleteItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.DeleteItemType;
import com.microsoft.schemas.exchange.services._2006.messages.ExchangeServicePortType;
import com.microsoft.schemas.exchange.services._2006.messages.FindItemResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.FindItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.FindItemType;
import com.microsoft.schemas.exchange.services._2006.messages.GetItemResponseType;
import com.microsoft.schemas.exchange.services._2006.messages.GetItemType;
import com.microsoft.schemas.exchange.services._2006.messages.ItemInfoResponseMessageType;
import com.microsoft.schemas.exchange.services._2006.messages.ObjectFactory;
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
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.DeclineItemType;
import com.microsoft.schemas.exchange.services._2006.types.DefaultShapeNamesType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdNameType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressType;
import com.microsoft.schemas.exchange.services._2006.types.ExchangeImpersonationType;
import com.microsoft.schemas.exchange.services._2006.types.FindItemParentType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeType;
import com.microsoft.schemas.exchange.services._2006.types.ItemIdType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfAttendeesType;
import com.microsoft.schemas.exchange.services._2006.types.NotificationEventTypeType;
import com.microsoft.schemas.exchange.services._2006.types.RequestServerVersion;
import com.microsoft.schemas.exchange.services._2006.types.ResponseClassType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseObjectType;
import com.microsoft.schemas.exchange.services._2006.types.ResponseTypeType;
import com.microsoft.schemas.exchange.services._2006.types.ServerVersionInfo;
import com.microsoft.schemas.exchange.services._2006.types.SingleRecipientType;
import com.microsoft.schemas.exchange.services._2006.types.TentativelyAcceptItemType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.jws.WebService;
import javax.xml.bind.JAXBElement;
import javax.xml.ws.Holder;

/**
 * The EWS operations. Each response message carries its ResponseClass and ResponseCode; an unknown item id gets
 * Error / ErrorItemNotFound. Folders are the distinguished "contacts" and "calendar" folders of each mailbox.
 */
@WebService(endpointInterface = "com.microsoft.schemas.exchange.services._2006.messages.ExchangeServicePortType",
		targetNamespace = "http://schemas.microsoft.com/exchange/services/2006/messages", serviceName = "ExchangeServices",
		portName = "ExchangeServicePort", wsdlLocation = "services.wsdl")
public class ExchangeService implements ExchangeServicePortType {

	static final String NO_ERROR = "NoError";

	private static final ObjectFactory MESSAGES = new ObjectFactory();

	private final Map<String, Mailbox> mailboxes = new HashMap<>();
	private final PushNotifier notifier = new PushNotifier();

	@Override
	public synchronized void createItem(CreateItemType request, ExchangeImpersonationType impersonation,
			RequestServerVersion requestVersion, Holder<CreateItemResponseType> result,
			Holder<ServerVersionInfo> serverVersion) {
		Mailbox mailbox = mailbox(impersonation);
		// MessageDisposition and SendMeetingInvitations are ignored: nothing reaches attendees'
		// mailboxes, unlike Exchange, which can deliver meeting requests when asked to send them.
		DistinguishedFolderIdNameType folder = request.getSavedItemFolderId().getDistinguishedFolderId().getId();
		result.value = new CreateItemResponseType();
		result.value.setResponseMessages(new ArrayOfResponseMessagesType());
		for (ItemType item : request.getItems().getItemOrMessageOrCalendarItem()) {
			ItemType created = item instanceof AcceptItemType
					? respond(mailbox, ((AcceptItemType) item).getReferenceItemId(), ResponseTypeType.ACCEPT)
					: item instanceof TentativelyAcceptItemType
							? respond(mailbox, ((TentativelyAcceptItemType) item).getReferenceItemId(), ResponseTypeType.TENTATIVE)
							: item instanceof DeclineItemType
									? respond(mailbox, ((DeclineItemType) item).getReferenceItemId(), ResponseTypeType.DECLINE)
									: create(mailbox, folder, item);
			ItemInfoResponseMessageType info = itemInfo(created, true);
			if (item instanceof ResponseObjectType && created != null) {
				// as Exchange, no item ids for a sent meeting response
				info.getItems().getItemOrMessageOrCalendarItem().clear();
			}
			add(result.value.getResponseMessages(),
					MESSAGES.createArrayOfResponseMessagesTypeCreateItemResponseMessage(info));
		}
		// No version numbers are filled in, unlike Exchange, which reports its version and build
		// here.
		serverVersion.value = new ServerVersionInfo();
	}

	private ItemType create(Mailbox mailbox, DistinguishedFolderIdNameType folder, ItemType item) {
		ItemIdType id = new ItemIdType();
		// Only an Id is set, with no ChangeKey, unlike Exchange, which returns a change key with
		// each item id.
		id.setId(UUID.randomUUID().toString());
		item.setItemId(id);
		item.setDateTimeCreated(ItemFields.now());
		item.setLastModifiedTime(item.getDateTimeCreated());
		if (item instanceof CalendarItemType) {
			CalendarItemType event = (CalendarItemType) item;
			if (event.getUID() == null) {
				event.setUID(GlobalObjectId.newUid());
			}
			if (event.getOrganizer() == null) {
				EmailAddressType address = new EmailAddressType();
				address.setName(mailbox.getSmtpAddress());
				address.setEmailAddress(mailbox.getSmtpAddress());
				event.setOrganizer(new SingleRecipientType());
				event.getOrganizer().setMailbox(address);
			}
		}
		mailbox.folder(folder).put(id.getId(), item);
		notifier.notify(mailbox.getSmtpAddress(), folder, NotificationEventTypeType.CREATED_EVENT, id.getId());
		return item;
	}

	/** Sets the impersonated attendee's response on the referenced meeting; null when there is no such meeting. */
	private ItemType respond(Mailbox mailbox, ItemIdType reference, ResponseTypeType response) {
		ItemType stored = mailbox.item(reference.getId());
		if (stored == null) {
			return null;
		}
		// Only this mailbox's copy of the meeting changes; unlike Exchange, no response goes to
		// the organizer.
		CalendarItemType meeting = (CalendarItemType) ItemFields.copy(stored);
		for (NonEmptyArrayOfAttendeesType attendees : Arrays.asList(meeting.getRequiredAttendees(),
				meeting.getOptionalAttendees(), meeting.getResources())) {
			if (attendees != null) {
				for (AttendeeType attendee : attendees.getAttendee()) {
					if (mailbox.getSmtpAddress().equalsIgnoreCase(attendee.getMailbox().getEmailAddress())) {
						attendee.setResponseType(response);
					}
				}
			}
		}
		return replace(mailbox, meeting);
	}

	@Override
	public synchronized void deleteItem(DeleteItemType request, ExchangeImpersonationType impersonation,
			RequestServerVersion requestVersion, Holder<DeleteItemResponseType> result,
			Holder<ServerVersionInfo> serverVersion) {
		Mailbox mailbox = mailbox(impersonation);
		result.value = new DeleteItemResponseType();
		result.value.setResponseMessages(new ArrayOfResponseMessagesType());
		for (BaseItemIdType baseId : request.getItemIds().getItemIdOrOccurrenceItemIdOrRecurringMasterItemId()) {
			// Only plain item ids are read and DeleteType is ignored: the item is removed outright
			// with no notification, unlike Exchange, which can move it to Deleted Items and
			// notifies subscribers.
			String id = ((ItemIdType) baseId).getId();
			DistinguishedFolderIdNameType folder = mailbox.folderOf(id);
			ResponseMessageType message = folder == null ? notFound(new ResponseMessageType()) : success(new ResponseMessageType());
			if (folder != null) {
				mailbox.folder(folder).remove(id);
			}
			add(result.value.getResponseMessages(), MESSAGES.createArrayOfResponseMessagesTypeDeleteItemResponseMessage(message));
		}
		serverVersion.value = new ServerVersionInfo();
	}

	@Override
	public synchronized void updateItem(UpdateItemType request, ExchangeImpersonationType impersonation,
			RequestServerVersion requestVersion, Holder<UpdateItemResponseType> result,
			Holder<ServerVersionInfo> serverVersion) {
		Mailbox mailbox = mailbox(impersonation);
		result.value = new UpdateItemResponseType();
		result.value.setResponseMessages(new ArrayOfResponseMessagesType());
		for (ItemChangeType change : request.getItemChanges().getItemChange()) {
			ItemType stored = mailbox.item(change.getItemId().getId());
			ItemType updated = null;
			if (stored != null) {
				updated = ItemFields.copy(stored);
				// ConflictResolution and the ChangeKey are ignored, so updates always apply,
				// unlike Exchange, which can refuse a stale change key.
				for (ItemChangeDescriptionType field : change.getUpdates().getAppendToItemFieldOrSetItemFieldOrDeleteItemField()) {
					ItemFields.apply(updated, field);
				}
				replace(mailbox, updated);
			}
			add(result.value.getResponseMessages(),
					MESSAGES.createArrayOfResponseMessagesTypeUpdateItemResponseMessage(itemInfo(updated, true)));
		}
		serverVersion.value = new ServerVersionInfo();
	}

	/** Stores the changed copy of an item with a new modification time and notifies the change. */
	private ItemType replace(Mailbox mailbox, ItemType item) {
		String id = item.getItemId().getId();
		DistinguishedFolderIdNameType folder = mailbox.folderOf(id);
		item.setLastModifiedTime(ItemFields.now());
		mailbox.folder(folder).put(id, item);
		notifier.notify(mailbox.getSmtpAddress(), folder, NotificationEventTypeType.MODIFIED_EVENT, id);
		return item;
	}

	@Override
	public synchronized void getItem(GetItemType request, ExchangeImpersonationType impersonation,
			RequestServerVersion requestVersion, Holder<GetItemResponseType> result,
			Holder<ServerVersionInfo> serverVersion) {
		Mailbox mailbox = mailbox(impersonation);
		// Any shape but IdOnly returns the whole stored item and AdditionalProperties are ignored,
		// unlike Exchange, whose Default shape gives a fixed subset of properties.
		boolean idOnly = request.getItemShape().getBaseShape() == DefaultShapeNamesType.ID_ONLY;
		result.value = new GetItemResponseType();
		result.value.setResponseMessages(new ArrayOfResponseMessagesType());
		for (BaseItemIdType id : request.getItemIds().getItemIdOrOccurrenceItemIdOrRecurringMasterItemId()) {
			add(result.value.getResponseMessages(), MESSAGES.createArrayOfResponseMessagesTypeGetItemResponseMessage(
					itemInfo(mailbox.item(((ItemIdType) id).getId()), idOnly)));
		}
		serverVersion.value = new ServerVersionInfo();
	}

	@Override
	public synchronized void findItem(FindItemType request, ExchangeImpersonationType impersonation,
			RequestServerVersion requestVersion, Holder<FindItemResponseType> result,
			Holder<ServerVersionInfo> serverVersion) {
		Mailbox mailbox = mailbox(impersonation);
		boolean idOnly = request.getItemShape().getBaseShape() == DefaultShapeNamesType.ID_ONLY;
		// Only Offset is read: MaxEntriesReturned, SortOrder and CalendarView are ignored, unlike
		// Exchange, which caps the page, sorts and expands recurring meetings into occurrences.
		int offset = request.getIndexedPageItemView() == null ? 0 : request.getIndexedPageItemView().getOffset();
		ArrayOfRealItemsType items = new ArrayOfRealItemsType();
		for (BaseFolderIdType folder : request.getParentFolderIds().getFolderIdOrDistinguishedFolderId()) {
			mailbox.folder(((DistinguishedFolderIdType) folder).getId()).values().stream()
					.filter(item -> request.getRestriction() == null
							|| ItemFields.matches(item, request.getRestriction().getSearchExpression().getValue()))
					.skip(offset).map(item -> idOnly ? idOnly(item) : item)
					.forEach(items.getItemOrMessageOrCalendarItem()::add);
		}
		FindItemResponseMessageType message = success(new FindItemResponseMessageType());
		// No TotalItemsInView or IncludesLastItemInRange is set, unlike Exchange, which reports
		// both.
		message.setRootFolder(new FindItemParentType());
		message.getRootFolder().setItems(items);
		result.value = new FindItemResponseType();
		result.value.setResponseMessages(new ArrayOfResponseMessagesType());
		add(result.value.getResponseMessages(), MESSAGES.createArrayOfResponseMessagesTypeFindItemResponseMessage(message));
		serverVersion.value = new ServerVersionInfo();
	}

	@Override
	public synchronized void subscribe(SubscribeType request, ExchangeImpersonationType impersonation,
			RequestServerVersion requestVersion, Holder<SubscribeResponseType> result,
			Holder<ServerVersionInfo> serverVersion) {
		Mailbox mailbox = mailbox(impersonation);
		Set<DistinguishedFolderIdNameType> folders = EnumSet.noneOf(DistinguishedFolderIdNameType.class);
		// Only push subscriptions are read; Exchange also offers pull and streaming ones.
		for (BaseFolderIdType folder : request.getPushSubscriptionRequest().getFolderIds().getFolderIdOrDistinguishedFolderId()) {
			folders.add(((DistinguishedFolderIdType) folder).getId());
		}
		SubscribeResponseMessageType message = success(new SubscribeResponseMessageType());
		message.setSubscriptionId(notifier.subscribe(mailbox.getSmtpAddress(), folders,
				request.getPushSubscriptionRequest().getEventTypes().getEventType(),
				request.getPushSubscriptionRequest().getURL()));
		result.value = new SubscribeResponseType();
		result.value.setResponseMessages(new ArrayOfResponseMessagesType());
		add(result.value.getResponseMessages(), MESSAGES.createArrayOfResponseMessagesTypeSubscribeResponseMessage(message));
		serverVersion.value = new ServerVersionInfo();
	}

	void close() {
		notifier.close();
	}

	private Mailbox mailbox(ExchangeImpersonationType impersonation) {
		// A mailbox is made for any address on first use, unlike Exchange, which rejects an
		// impersonated address that has no mailbox.
		return mailboxes.computeIfAbsent(impersonation.getConnectingSID().getPrimarySmtpAddress(), Mailbox::new);
	}

	/** @return the item (only its id when idOnly) in a Success message, Error / ErrorItemNotFound without item */
	private static ItemInfoResponseMessageType itemInfo(ItemType item, boolean idOnly) {
		if (item == null) {
			return notFound(new ItemInfoResponseMessageType());
		}
		ItemInfoResponseMessageType message = success(new ItemInfoResponseMessageType());
		message.setItems(new ArrayOfRealItemsType());
		message.getItems().getItemOrMessageOrCalendarItem().add(idOnly ? idOnly(item) : item);
		return message;
	}

	/** @return a new item of the same class holding only the item's id */
	private static ItemType idOnly(ItemType item) {
		try {
			ItemType id = item.getClass().getDeclaredConstructor().newInstance();
			id.setItemId(item.getItemId());
			return id;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <M extends ResponseMessageType> M success(M message) {
		message.setResponseClass(ResponseClassType.SUCCESS);
		message.setResponseCode(NO_ERROR);
		return message;
	}

	private static <M extends ResponseMessageType> M notFound(M message) {
		message.setResponseClass(ResponseClassType.ERROR);
		message.setResponseCode("ErrorItemNotFound");
		message.setMessageText("The specified object was not found in the store.");
		return message;
	}

	private static void add(ArrayOfResponseMessagesType messages, JAXBElement<? extends ResponseMessageType> message) {
		messages.getCreateItemResponseMessageOrDeleteItemResponseMessageOrGetItemResponseMessage().add(message);
	}
}
