/*
 * Holds the client's display and input preferences: an auto-suggest value, date and time formats,
 * a time zone name with January and July offsets, decimal and thousand symbols, and the common-UI
 * and bookmarks flags. Every field is set only through its setter, so anything not set reads as 0,
 * null or false. The class is final, so no subclass adds state.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

public final class ClientInfo implements Serializable {
    /**
     * Stored as a plain int; no range is checked here.
     */
    private int m_autoSuggest;
    private String m_dateFormat;
    private String m_timeFormat;
    private String m_timeZone;
    /**
     * Both offsets are stored apart from m_timeZone, and nothing here derives one from another or
     * checks them against each other.
     */
    private int m_januaryTimeZoneOffset;
    private int m_julyTimeZoneOffset;
    /**
     * The symbols are held as strings, and nothing restricts them to one character.
     */
    private String m_decimalSymbol;
    private String m_thousandSymbol;
    private boolean m_commonUI;
    private boolean m_bookmarks;


    public int getAutoSuggest () {
        return m_autoSuggest;
    }

    public void setAutoSuggest (int a_autoSuggest) {
        m_autoSuggest = a_autoSuggest;
    }

    public String getDateFormat () {
        return m_dateFormat;
    }

    public void setDateFormat (String a_dateFormat) {
        m_dateFormat = a_dateFormat;
    }

    public String getTimeFormat () {
        return m_timeFormat;
    }

    public void setTimeFormat(String a_timeFormat) {
        m_timeFormat = a_timeFormat;
    }

    public String getDecimalSymbol () {
        return m_decimalSymbol;
    }

    public void setDecimalSymbol (String a_decimalSymbol) {
        m_decimalSymbol = a_decimalSymbol;
    }

    public String getThousandSymbol () {
        return m_thousandSymbol;
    }

    public void setThousandSymbol (String a_thousandSymbol) {
        m_thousandSymbol = a_thousandSymbol;
    }

    public boolean isCommonUI () {
        return m_commonUI;
    }

    public void setCommonUI (boolean a_commonUI) {
        m_commonUI = a_commonUI;
    }

    public boolean isBookmarks() {
        return m_bookmarks;
    }

    public void setBookmarks (boolean bookmarks) {
        m_bookmarks = bookmarks;
    }

    public int getJanuaryTimeZoneOffset () {
        return m_januaryTimeZoneOffset;
    }

    public void setJanuaryTimeZoneOffset (int a_januaryTimeZoneOffset) {
        m_januaryTimeZoneOffset = a_januaryTimeZoneOffset;
    }

    public int getJulyTimeZoneOffset () {
        return m_julyTimeZoneOffset;
    }

    public void setJulyTimeZoneOffset(int a_julyTimeZoneOffset) {
        m_julyTimeZoneOffset = a_julyTimeZoneOffset;
    }

    public String getTimeZone () {
        return m_timeZone;
    }

    public void setTimeZone(String a_timeZone) {
        m_timeZone = a_timeZone;
    }

}
