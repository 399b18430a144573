package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;

/**
 * Sets or deletes the required attendees of a calendar item.
 */
public class UpdateRequiredAttendees extends UnindexedFieldReflectionUpdate<CalendarItemType> {

	public UpdateRequiredAttendees() {
		super(CalendarItemType.class, "requiredAttendees", UnindexedFieldURIType.CALENDAR_REQUIRED_ATTENDEES);
	}
}
