package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;

import java.util.List;

/**
 * Sets or deletes the reminder flag of a calendar item. Its getter is isReminderIsSet() on a Boolean, which bean
 * reflection does not see, so it is copied by hand.
 */
public class UpdateCalendarReminderIsSet implements Update<CalendarItemType> {

	@Override
	public void update(CalendarItemType item, List<ItemChangeDescriptionType> updateList) {
		if (item.isReminderIsSet() == null) {
			UpdateUtils.deleteItemField(updateList, UpdateUtils.unindexedField(UnindexedFieldURIType.ITEM_REMINDER_IS_SET));
		} else {
			CalendarItemType updateItem = new CalendarItemType();
			updateItem.setReminderIsSet(item.isReminderIsSet());
			UpdateUtils.setItemField(updateList, UpdateUtils.unindexedField(UnindexedFieldURIType.ITEM_REMINDER_IS_SET), updateItem);
		}
	}
}
