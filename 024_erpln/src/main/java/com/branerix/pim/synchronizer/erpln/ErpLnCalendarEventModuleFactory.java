package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.CreationAcknowledgementUpdateIsSynchronizedListener;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.ICallbackRegister;
import com.branerix.pim.synchronizer.ICreationListener;
import com.branerix.pim.synchronizer.IDeletionListener;
import com.branerix.pim.synchronizer.ISession;
import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Attendee;
import com.branerix.pim.synchronizer.model.AttendeeType;
import com.branerix.pim.synchronizer.model.CalendarEvent;

import java.util.Map;

/**
 * Implementation of {@link IModuleFactory} that creates a
 * {@link ErpLnCalendarEventModule}.
 */
public class ErpLnCalendarEventModuleFactory extends ErpLnModuleFactory<CalendarEvent> {
	/**
	 * Instance of {@code IDeletionListener} that marks the user attendee as
	 * meeting organizer before passing the deletion on to the default deletion
	 * listener.
	 */
	private final IDeletionListener<CalendarEvent> calendarDeletionAcknowledgement = new IDeletionListener<CalendarEvent>() {
		// This is resolved once, when the factory instance is built, so every deletion from every
		// module of this factory goes to the same default listener.
		private final IDeletionListener<CalendarEvent> deletionListener = getDeletionListener();

		@Override
		public void objectDeleted(CalendarEvent object, ISession<CalendarEvent> session) throws Exception {
			// Every attendee flagged as the user is made meeting organizer before forwarding, so
			// the default listener sees the user as organizer of the deleted event. The attendees
			// are changed in place on the passed event.
			for (Attendee attendee : object.getAttendees()) {
				if (attendee.isUser()) {
					attendee.setAttendeeType(AttendeeType.MEETING_ORGANIZER);
				}
			}
			deletionListener.objectDeleted(object, session);
		}
	};
	/**
	 * The cast through the raw type lets the shared listener be stored as
	 * ICreationListener<CalendarEvent>.
	 */
	private final ICreationListener<CalendarEvent> calendarUpdateAcknowledgement = (ICreationListener) new CreationAcknowledgementUpdateIsSynchronizedListener();
	
	/**
	 * Creates a new instance of {@code ErpLnCalendarEventModule}.
	 * 
	 * @param properties
	 *            the module properties
	 * @param userDetails
	 *            the details of the user
	 * @param state
	 *            the module state
	 * @param usernameToUsersMapping
	 *            the mapping of user names to users
	 * @param callbackRegister
	 *            the callback register
	 * @return a new instance of {@code ErpLnCalendarEventModule}
	 * @throws DataIntegritySynchronizationException
	 *             the data integrity synchronization exception
	 */
	@Override
	public ErpLnCalendarEventModule createModule(ModuleProperties properties, UserDetails userDetails,
			ModuleState state,
			Map<String, User> usernameToUsersMapping,
			ICallbackRegister<CalendarEvent> callbackRegister)
			throws DataIntegritySynchronizationException {

		ErpLnCalendarEventModule module = new ErpLnCalendarEventModule(getServiceProvider(properties),
				state, userDetails.getUsername(), usernameToUsersMapping);

		// Without a callback register the module is still returned, but no listeners are attached.
		// Both listeners are fields, so the same instances are registered for every module this
		// factory creates.
		if (callbackRegister != null) {
			callbackRegister.registerDeletionListener(calendarDeletionAcknowledgement);
			callbackRegister.registerCreationListener(calendarUpdateAcknowledgement);
		}

		return module;
	}
}
