/*
 * Stores log4j events as records in a temporary random-access file and reads them back by
 * position. append writes each record at the end of the file, saves its byte offset in m_index and
 * keeps the entry in m_cache. getEntries copies cached entries when the request starts at
 * m_cacheStart and reads the rest from the file through the saved offsets. All public methods
 * synchronize on the instance because they share the file pointer, the index and the cache.
 */
package com.branerix.gwtui.server;

import com.branerix.gwtui.server.util.FileUtil;
import com.branerix.gwtui.shared.LogEntry;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.spi.LoggingEvent;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Simple class to handle the retrieval of (newly) logged
 * events.
 * 
 */
public class EventLog {
    private static final Logger LOG = ESAPI.getLogger(EventLog.class);
    private File m_file;
    private RandomAccessFile m_stream;
    /**
     * Byte offset of each record, in append order; the list size is the entry count.
     */
    private final ArrayList<Long> m_index = new ArrayList<Long>();
    private final ArrayList<LogEntry> m_cache = new ArrayList<LogEntry>();
    /**
     * getEntries uses m_cache only when the requested start equals this value, which it sets to
     * the index size after each non-empty request.
     */
    private int m_cacheStart = 0;

    /**
     * Create the new EventLog.
     * @throws IOException if an error occurs during the creation of the event log.
     */
    public EventLog() throws IOException {
        init();
    }

    /**
     * Destroy the event log.
     */
    public synchronized void destroy() {
        // A null stream marks the log as destroyed, so a second destroy does nothing and append
        // and getEntries do nothing until clear reopens a file.
        if (m_stream != null) {
            m_cache.clear();
            m_index.clear();
            IOUtils.closeQuietly(m_stream);
            FileUtils.deleteQuietly(m_file);
            m_stream = null;
        }
    }

    /**
     * Append a new event to EventLog.
     * @param event The logging event that will be added.
     */
	public synchronized void append(LoggingEvent event) {
        if (m_stream != null) {
            try {
                LogEntry entry = new LogEntry();
                entry.setLoggerName(event.getLoggerName());
                entry.setMessage(event.getRenderedMessage());
                entry.setTimestamp(event.getTimeStamp());
                // An unknown level name throws IllegalArgumentException before anything is
                // written, so the event is dropped and only logged.
                entry.setLevel(LogEntry.Level.valueOf(event.getLevel().toString()));
                entry.setStacktrace("");
                if (event.getThrowableInformation() != null) {
                	final Throwable cause = event.getThrowableInformation().getThrowable();
					if (cause != null) {
					    String stackTrace = ExceptionUtils.getStackTrace(cause);
						entry.setStacktrace(stackTrace);
					}
                }

                // Reads in getEntries move the shared file pointer, so each record is written at
                // the current length, which is also its offset for m_index.
                long start = m_stream.length();
                m_stream.seek(start);
                // Record layout, read back in this order: logger name, message chunk count and
                // chunks, stack trace chunk count and chunks, timestamp, level name.
                m_stream.writeUTF(entry.getLoggerName());
                final String message = entry.getMessage();
                // Chunk count is the length divided by 32768, rounded up: 70000 chars give (70000
                // + 32767) / 32768 = 3; an empty message gives 0.
                m_stream.writeInt((message.length() + 32767) / 32768);
                for (int i = 0; i < message.length(); i += 32768) {
                    int end = Math.min(message.length(), i + 32768);
                    m_stream.writeUTF(message.substring(i, end));
                }
                final String stackTrace = entry.getStacktrace();
                // writeUTF takes at most 65535 bytes and a char needs at most 3, so 21845-char
                // chunks always fit; 21846 chars give 2 chunks.
                m_stream.writeInt((stackTrace.length() + 21844) / 21845);
                for (int i = 0; i < stackTrace.length(); i += 21845) {
                    m_stream.writeUTF(stackTrace.substring(i, Math.min(stackTrace.length(), i + 21845)));
                }
                m_stream.writeLong(entry.getTimestamp());
                m_stream.writeUTF(entry.getLevel().toString());
                m_index.add(Long.valueOf(start));
                m_cache.add(entry);
            } catch (IOException | IllegalArgumentException e) {
                LOG.error(Logger.EVENT_FAILURE, "Error during log append", e);
            }
        }
    }

    /**
     * Get log entries.
     * @param from Enter Start position.
     * @param count Enter Number of items.
     * @return Log entry array.
     */
    public synchronized LogEntry[] getEntries(int from, int count) {
    	
    	if (count < 0) {
    		count = m_index.size() - from;
    	}
    	
        // Clamps to existing entries: with 10 entries, from 8 and count 5 give min(13, 10) - 8 =
        // 2; a start at or past the end gives an empty array.
        count = Math.min(from + count, m_index.size()) - from;

        if (m_stream != null && count > 0) {
            LogEntry[] entries = new LogEntry[count];

            int cacheCount = 0;
            // With m_cacheStart 3 and two appends since, getEntries(3, -1) takes both entries from
            // the cache without reading the file.
            if (from == m_cacheStart) {
                cacheCount = Math.min(m_cache.size(), count);
            }

            for (int i = 0; i < cacheCount; i++) {
                entries[i] = m_cache.get(i);
            }

            // The cache is dropped on every non-empty request, used or not; cached entries beyond
            // count are read from the file later.
            m_cache.clear();
            m_cacheStart = m_index.size();

            if (count == cacheCount) {
                return entries;
            }

            try {
                // Records are contiguous, so one seek to the first uncached record lets the loop
                // read the rest in sequence.
                m_stream.seek(m_index.get(from + cacheCount).longValue());
                for (int i = cacheCount; i < count; i++) {
                    LogEntry entry = new LogEntry();
                    entry.setLoggerName(m_stream.readUTF());
                    StringBuilder builder = new StringBuilder();
                    for (int nChunks = m_stream.readInt(); nChunks > 0; --nChunks) {
                        builder.append(m_stream.readUTF());
                    }
                    entry.setMessage(builder.toString());
                    StringBuilder traceBuilder = new StringBuilder();
                    for (int nChunks = m_stream.readInt(); nChunks > 0; --nChunks) {
                        traceBuilder.append(m_stream.readUTF());
                    }
                    entry.setStacktrace(traceBuilder.toString());
                    entry.setTimestamp(m_stream.readLong());
                    entry.setLevel(LogEntry.Level.valueOf(m_stream.readUTF()));
                    entries[i] = entry;
                }

                return entries;
            } catch (IOException e) {
                // Entries already read are discarded; the caller gets the empty array below.
                LOG.error(Logger.EVENT_FAILURE, "IOException when retrieving eventlog entries: " + e.getMessage(), e);
            }
        }

        return new LogEntry[0];
    }

    /**
     * Get the current size of the event log.
     * @return Number of entries currently in the log.
     */
    public synchronized int size() {
        return m_index.size();
    }
    
    
    /**
     * Makes the log entries empty again.
     */
    public synchronized void clear() {
        destroy();
        try {
            init();
        } catch (IOException ex) {
            LOG.error(Logger.EVENT_FAILURE,
                "Failed in instantiating a new EventLog after clearing it", ex);
        }
    	
    }
    
    /**
     * Initialise the log.
     * @throws IOException if an error occurs.
     */
    private void init() throws IOException {
        // Called by the constructor and by clear after destroy has closed and deleted the previous
        // file.
        m_file = FileUtil.createTempFile("log-", "log");
        m_stream = new RandomAccessFile(m_file, "rw");
    }
}
