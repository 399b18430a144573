package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;

import java.util.List;

/**
 * Sets or deletes the all-day flag of a calendar item. Its getter is isIsAllDayEvent() on a Boolean, which bean
 * reflection does not see, so it is copied by hand.
 */
public class CalendarIsAllDayEventUpdate implements Update<CalendarItemType> {

	@Override
	public void update(CalendarItemType item, List<ItemChangeDescriptionType> updateList) {
		if (item.isIsAllDayEvent() == null) {
			UpdateUtils.deleteItemField(updateList, UpdateUtils.unindexedField(UnindexedFieldURIType.CALENDAR_IS_ALL_DAY_EVENT));
		} else {
			CalendarItemType updateItem = new CalendarItemType();
			updateItem.setIsAllDayEvent(item.isIsAllDayEvent());
			UpdateUtils.setItemField(updateList, UpdateUtils.unindexedField(UnindexedFieldURIType.CALENDAR_IS_ALL_DAY_EVENT), updateItem);
		}
	}
}
