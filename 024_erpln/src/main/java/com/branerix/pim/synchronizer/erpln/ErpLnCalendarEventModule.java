/*
 * Builds the calendar-event parts for one user: a reader, a session, a getter and
 * push-notification registration. The reader, session and getter each get the service from
 * getErpLnService() and the one CalendarConverter made in the constructor from the
 * username-to-user map. The session is wrapped in a RestrictedCalendarSession and takes the
 * module's read-only flag. Unregistering runs the superclass step first, then empties the
 * NotificationRegistry.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IGetter;
import com.branerix.pim.synchronizer.INotificationListener;
import com.branerix.pim.synchronizer.IReader;
import com.branerix.pim.synchronizer.ISession;
import com.branerix.pim.synchronizer.RestrictedCalendarSession;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.erpln.notification.NotificationRegistry;
import com.branerix.pim.synchronizer.model.CalendarEvent;

import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Implementation of {@link IModule} that contains implementations of
 * {@link CalendarEvent} specific interfaces like {@link IReader},
 * {@link ISession}.
 */
public class ErpLnCalendarEventModule extends ErpLnModule<CalendarEvent> {

	private static final Logger LOGGER = ESAPI.getLogger(ErpLnCalendarEventModule.class);

	// //////////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES

	private final String username;
	/**
	 * Created once per module and handed to every reader, session and getter it creates, so all of
	 * them convert elements with the same user mapping.
	 */
	private final CalendarConverter calenderConverter;

	// //////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS

	/**
	 * Constructor of {@code ErpLnCalendarEventModule}.
	 */
	protected ErpLnCalendarEventModule(IErpLnServiceProvider erpLnServiceProvider, ModuleState state, String username,
			Map<String, User> usernameToUsersMapping) {
		super(erpLnServiceProvider, state);
		
		this.username = username;
		this.calenderConverter = new CalendarConverter(usernameToUsersMapping);
		
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Constructing ErpLnCalendarEventModule...");
		TimeZoneConverter.getInstance().printTimeZoneOutput();
	}

	public IReader<CalendarEvent> getReader(DateTime startDate) throws DataIntegritySynchronizationException {
		// Each call returns a fresh reader, which fetches this user's events on its first read()
		// and then walks them one element at a time.
		return new ErpLnCalendarEventReader(getErpLnService(), username, calenderConverter);
	}

	public void registerPushNotifications(INotificationListener<CalendarEvent> notificationListener) {
		// The listener is stored under this module's username, so notifications are keyed by user.
		NotificationRegistry.addToRegistry(username, notificationListener);
	}
	
	@Override
	public void unregisterPushNotification() {
		super.unregisterPushNotification();
		// The registry is emptied only after the superclass unregistration has run.
		NotificationRegistry.emptyRegistry();
	}
	
	public ISession<CalendarEvent> createSession() throws DataIntegritySynchronizationException {
		// The raw cast lets the wrapper be returned as ISession<CalendarEvent>; the inner session
		// deletes events the user organizes and only declines those where the user is an attendee.
		return (ISession) new RestrictedCalendarSession(
				new ErpLnCalendarEventSession(getErpLnService(), isReadOnly(), calenderConverter, username));
	}

	public IGetter<CalendarEvent> getGetter() throws DataIntegritySynchronizationException {
		return new ErpLnCalendarGetter(getErpLnService(), calenderConverter, username);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("user", username)
				.append("state", super.getModuleState())
				.toString();
	}
}
