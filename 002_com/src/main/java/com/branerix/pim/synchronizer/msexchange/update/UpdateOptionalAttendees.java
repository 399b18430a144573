package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;

/**
 * Sets or deletes the optional attendees of a calendar item.
 */
public class UpdateOptionalAttendees extends UnindexedFieldReflectionUpdate<CalendarItemType> {

	public UpdateOptionalAttendees() {
		super(CalendarItemType.class, "optionalAttendees", UnindexedFieldURIType.CALENDAR_OPTIONAL_ATTENDEES);
	}
}
