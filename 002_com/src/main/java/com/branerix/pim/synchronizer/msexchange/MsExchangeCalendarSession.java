package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * Implementation of ISession that supports the updating, deletion and creation
 * of Calendar Event items for users.
 * 
 * Events are only created in MS Exchange when the user is the organizer of the
 * event; whether the user is the organizer is also passed on for updates and
 * deletions.
 */
public class MsExchangeCalendarSession extends 
        AbstractMsExchangeSession<CalendarEvent, CalendarItemType> {

	public MsExchangeCalendarSession(final IMsExchangeService exchangeService,
			final AbstractConverter<CalendarItemType, CalendarEvent> converter,
			final boolean readOnly) {
		super(exchangeService, converter, readOnly);
	}

    @Override
    protected DateTime updateObject(final CalendarItemType object,  
                final CalendarEvent genericEvent) throws IOException {
        // The flag is the negation of isOrganizer. deleteObject passes isOrganizer unchanged, so
        // keep the two calls distinct when editing either.
        return this.getExchangeService().updateCalendarEvent(object, !genericEvent.isOrganizer());
    }

    @Override
    public DateTime create(CalendarEvent object) throws Exception {
        // For a non-organizer nothing reaches Exchange and null is returned, skipping conversion
        // and logging. A null object throws here before the base class is reached.
        return object.isOrganizer() ? super.create(object) : null;
    }

    @Override
    protected DateTime createObject(final CalendarItemType object, 
            final CalendarEvent genericEvent) throws IOException {
        return this.getExchangeService().createCalendarEvent(object);
    }

    @Override
    protected void deleteObject(final CalendarItemType object, 
            final CalendarEvent genericEvent) throws IOException {
        this.getExchangeService().deleteCalendarEvent(object, genericEvent.isOrganizer());
    }

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("service", this.getExchangeService()).toString();
	}
}
