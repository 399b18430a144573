/*
 * A settable holder for the fields of one event log entry.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * One entry of an application's event log.
 */
public class LogEntry implements Serializable {

    /** The log levels, named as log4j names them. */
    public enum Level {
        /**
         * Declared from least to most severe, so ordinal order ranks the levels, with ALL and OFF
         * at the two ends.
         */
        ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF
    }

    /**
     * Null until setLevel is called.
     */
    private Level m_level;
    private String m_loggerName;
    private String m_message;
    private String m_stacktrace;
    /**
     * 0 until setTimestamp is called; the value is stored as given.
     */
    private long m_timestamp;

    public LogEntry() {
    }

    public Level getLevel() {
        return m_level;
    }

    public void setLevel(Level a_level) {
        m_level = a_level;
    }

    public String getLoggerName() {
        return m_loggerName;
    }

    public void setLoggerName(String a_loggerName) {
        m_loggerName = a_loggerName;
    }

    public String getMessage() {
        return m_message;
    }

    public void setMessage(String a_message) {
        m_message = a_message;
    }

    public String getStacktrace() {
        return m_stacktrace;
    }

    public void setStacktrace(String a_stacktrace) {
        m_stacktrace = a_stacktrace;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    public void setTimestamp(long a_timestamp) {
        m_timestamp = a_timestamp;
    }
}
