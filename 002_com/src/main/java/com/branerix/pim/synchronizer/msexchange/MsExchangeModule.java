/*
 * Serves as source, target and module for one kind of Exchange item, with getSource and getTarget
 * both returning the module itself. registerPushNotifications replaces any earlier handler, builds
 * a new NotificationHandler with a fresh converter from createConverter, and subscribes for
 * created, modified, moved and copied events in the single configured distinguished folder. The
 * handler is then stored in NotificationRegistry under the subscription id that the service
 * returns. Read-only status is derived from the module state rather than stored separately.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.IModule;
import com.branerix.pim.synchronizer.INotificationListener;
import com.branerix.pim.synchronizer.ISource;
import com.branerix.pim.synchronizer.ITarget;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.AbstractObject;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.branerix.pim.synchronizer.utils.LoggingUtils;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdNameType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfBaseFolderIdsType;
import com.microsoft.schemas.exchange.services._2006.types.NonEmptyArrayOfNotificationEventTypesType;
import com.microsoft.schemas.exchange.services._2006.types.NotificationEventTypeType;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public abstract class MsExchangeModule<I extends ItemType, T extends AbstractObject>
		implements IModule<T>, ISource<T>, ITarget<T> {
	/**
	 * The logger is static and named after this class, so all subclasses share it.
	 */
	private static final Logger LOGGER = ESAPI.getLogger(MsExchangeModule.class);

	public static final String KEY_ID = "inforkey";

	private final IMsExchangeService service;
	private final ModuleState state;
	private final String synchronizationCategory;
	private final UserDetails userDetails;
	/**
	 * This distinguished folder name is the only folder placed in each push subscription request.
	 */
	private final DistinguishedFolderIdNameType subscriptionFolderId;
	/**
	 * This URL is given to Exchange as the push callback address and is also included in the error
	 * log when subscribing fails.
	 */
	private final String pushSubscriptionUrl;
	/**
	 * The only mutable field: it is null until the first registration and is replaced on every
	 * later one.
	 */
	private NotificationHandler<I, T> notificationHandler;

	/**
	 * Constructor.
	 * 
	 * @param service
	 * @param state
	 * @param synchronizationCategory
	 * @param subscriptionFolderId
	 * @param pushSubsciptionUrl
	 * @param userDetails
	 */
	public MsExchangeModule(final IMsExchangeService service, final ModuleState state,
			final String synchronizationCategory,
			final DistinguishedFolderIdNameType subscriptionFolderId,
			final String pushSubsciptionUrl, final UserDetails userDetails) {
		this.service = service;
		this.state = state;
		this.synchronizationCategory = synchronizationCategory;
		this.subscriptionFolderId = subscriptionFolderId;
		this.pushSubscriptionUrl = pushSubsciptionUrl;
		this.userDetails = userDetails;
	}

	@Override
	public final String getSynchronizationCategory() {
		return this.synchronizationCategory;
	}

	@Override
	public ISource<T> getSource() {
		return this;
	}

	@Override
	public ITarget<T> getTarget() {
		return this;
	}

	protected IMsExchangeService getService() {
		return this.service;
	}

	@Override
	public void unregisterPushNotification() {
		// Before any registration there is no handler, so unregistering is a no-op.
		if (this.notificationHandler != null) {
			this.notificationHandler.unregister();
		}
	}

	@Override
	public void registerPushNotifications(final INotificationListener<T> notificationListener) {
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Entering Register Push Notifications");
		// The previous handler is unregistered before the field is overwritten; otherwise its
		// reference would be lost without unregister being called on it.
		unregisterPushNotification();

		// A new notification handler is created on every registration.
		this.notificationHandler = new NotificationHandler<I, T>(
				this.getService(),
				this.createConverter(),
				this.synchronizationCategory,
				new PushNotifierObjectHandler<>(notificationListener));

		// Register for the folder events.
		final NonEmptyArrayOfBaseFolderIdsType folderIdTypes = new NonEmptyArrayOfBaseFolderIdsType();
		// A single folder entry is added, identified by its distinguished name rather than by a
		// folder id.
		final DistinguishedFolderIdType folderIdTypeCalendar = new DistinguishedFolderIdType();
		folderIdTypeCalendar.setId(this.subscriptionFolderId);
		folderIdTypes.getFolderIdOrDistinguishedFolderId().add(folderIdTypeCalendar);

		final NonEmptyArrayOfNotificationEventTypesType eventTypes = 
				new NonEmptyArrayOfNotificationEventTypesType();
		// The subscription lists exactly these four event types: created, modified, moved and
		// copied.
		eventTypes.getEventType().add(NotificationEventTypeType.CREATED_EVENT);
		eventTypes.getEventType().add(NotificationEventTypeType.MODIFIED_EVENT);
		eventTypes.getEventType().add(NotificationEventTypeType.MOVED_EVENT);
		eventTypes.getEventType().add(NotificationEventTypeType.COPIED_EVENT);

		try {
			final String subscriptionId = getService().subscribeForPushNotifications(folderIdTypes,
					eventTypes, this.pushSubscriptionUrl);
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Add the Subscription Id [" + subscriptionId +
					"] to the registry...");
			// With a null id the handler is still held in the field but is not added to the
			// registry.
			if (subscriptionId != null) {
				NotificationRegistry.addToRegistry(subscriptionId, this.notificationHandler);
			}
		} catch (final Exception e) {
			// Failures are logged and not rethrown, so the caller returns normally and the new
			// handler stays in the field even though no subscription was made.
			LoggingUtils.logException(e, LOGGER, "Exception subscribing to Exchange, URL="
					+ pushSubscriptionUrl);
		}
	}

	/**
	 * @return The converter to use for transforming the MS specific
	 * items into our generic objects.
	 */
	protected abstract AbstractConverter<I, T> createConverter();

	@Override
	public boolean isReadOnly() {
		// Calling equals on the constant means a null module state gives false instead of
		// throwing.
		return ModuleState.READ_ONLY.equals(this.getModuleState());
	}

	@Override
	public UserDetails getUserDetails() {
		return userDetails;
	}

	@Override
	public ModuleState getModuleState() {
		return this.state;
	}
}
