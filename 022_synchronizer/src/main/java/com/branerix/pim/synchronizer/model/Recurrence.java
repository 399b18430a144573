package com.branerix.pim.synchronizer.model;

/**
 * The recurrence of a {@link CalendarEvent}. Recurring events are held as such but their pattern is not
 * synchronized, so the bean carries no pattern fields.
 */
public class Recurrence {
}
