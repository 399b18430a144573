/*
 * The five-argument constructor fixes the first five fields, and only the redirect parameter can
 * be set afterwards. The no-argument constructor leaves every field null.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * A URL the client opens: how (mode), with which title, an optional dialog before it and the
 * redirect parameter.
 */
public class OpenUrlInfo implements Serializable {

    public enum Mode {
        OpenInternal, OpenInternalWait, OpenExternal, OpenReplace
    }

    private String m_url;
    private Mode m_mode;
    private String m_title;
    private String m_dlgMessage;
    private String m_dlgTitle;
    /**
     * The constructor does not set this field, so it stays null unless setRedirParam is called.
     */
    private String m_redirParam;

    public OpenUrlInfo() {
    }

    public OpenUrlInfo(String a_url, Mode a_mode, String a_title, String a_dlgMessage, String a_dlgTitle) {
        m_url = a_url;
        m_mode = a_mode;
        m_title = a_title;
        m_dlgMessage = a_dlgMessage;
        m_dlgTitle = a_dlgTitle;
    }

    public String getUrl() {
        return m_url;
    }

    public Mode getMode() {
        return m_mode;
    }

    public String getTitle() {
        return m_title;
    }

    public void setRedirParam(String a_redirParam) {
        m_redirParam = a_redirParam;
    }
}
