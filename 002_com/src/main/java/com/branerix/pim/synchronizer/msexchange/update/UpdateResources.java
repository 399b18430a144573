package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;

/**
 * Sets or deletes the resources of a calendar item.
 */
public class UpdateResources extends UnindexedFieldReflectionUpdate<CalendarItemType> {

	public UpdateResources() {
		super(CalendarItemType.class, "resources", UnindexedFieldURIType.CALENDAR_RESOURCES);
	}
}
