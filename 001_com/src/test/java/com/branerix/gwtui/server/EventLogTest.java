package com.branerix.gwtui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.shared.LogEntry;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class EventLogTest {

    @Test
    public void log4jEventsAreKeptAndReadBackWithTheirLevels() throws Exception {
        EventLog log = new EventLog();
        try {
            Logger logger = Logger.getLogger("webui.test");
            log.append(new LoggingEvent("x", logger, 1000L, Level.WARN, "first", null));
            log.append(new LoggingEvent("x", logger, 2000L, Level.ERROR, "second", new IllegalStateException("boom")));
            log.append(new LoggingEvent("x", logger, 3000L, Level.DEBUG, "third", null));

            // Start 0 and count -1 return all three entries in the order they were appended.
            LogEntry[] cached = log.getEntries(0, -1);
            assertEquals(3, cached.length);
            assertEquals(LogEntry.Level.WARN, cached[0].getLevel());

            // read again: now from the log file
            LogEntry[] stored = log.getEntries(1, 2);
            // From index 1 the two entries are ERROR, with the exception's stack trace, and then
            // DEBUG; timestamp and logger name survive the file round trip.
            assertEquals(LogEntry.Level.ERROR, stored[0].getLevel());
            assertEquals("second", stored[0].getMessage());
            assertTrue(stored[0].getStacktrace().contains("boom"));
            assertEquals(LogEntry.Level.DEBUG, stored[1].getLevel());
            assertEquals(3000L, stored[1].getTimestamp());
            assertEquals("webui.test", stored[1].getLoggerName());
        } finally {
            // The log is destroyed even when an assertion fails.
            log.destroy();
        }
    }
}
