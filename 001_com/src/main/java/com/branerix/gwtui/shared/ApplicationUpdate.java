/*
 * Carries changes for the client to apply: a new data language, a company given as id and
 * description, a system message with its own availability flag, a non-int message flag, a role
 * pair, and a top-menu refresh request. Unset objects stay null and the flags default to false, so
 * a receiver can tell which changes were asked for.
 */
package com.branerix.gwtui.shared;

import com.branerix.component.shared.Pair;

public class ApplicationUpdate extends Update {
    private String m_changeCompanyId;
    private String m_changeCompanyDesc;
    private LanguageInfo m_dataLang;
    private String m_systemMessage;
    /**
     * Kept apart from m_systemMessage, so a message can be stored without being flagged available,
     * or flagged with none stored.
     */
    private boolean m_sysMessAvailable = false;
    private boolean m_nonIntMessage;
    private Pair<String, String> m_changeRole;
    private boolean m_refreshTopMenu = false;

    public LanguageInfo getChangeDataLanguage () {
        return m_dataLang;
    }

    public void setChangeDataLanguage (LanguageInfo a_info) {
        m_dataLang = a_info;
    }

    public String getChangeCompanyId () {
        return m_changeCompanyId;
    }

    public String getChangeCompanyDesc () {
        return m_changeCompanyDesc;
    }

    /**
     * Updates the id and the description in one call; neither has a setter of its own.
     */
    public void setChangeCompany (String id, String desc) {
        m_changeCompanyId = id;
        m_changeCompanyDesc = desc;
    }

    public void setSystemMessage (String a_systemMessage) {
        m_systemMessage = a_systemMessage;
    }

    public String getSystemMessage () {
        return m_systemMessage;
    }

    public void setSystemMessageAvailable (boolean flag) {
        m_sysMessAvailable = flag;
    }

    public boolean hasSystemMessageAvailable () {
        return m_sysMessAvailable;
    }

    public boolean hasNonIntMessage () {
        return m_nonIntMessage;
    }

    public void setNonIntMessage (boolean a_nonIntMessage) {
        m_nonIntMessage = a_nonIntMessage;
    }

    public Pair<String, String> getChangeRole () {
        return m_changeRole;
    }

    public void setChangeRole (Pair<String, String> role) {
        m_changeRole = role;
    }

    public boolean isRefreshTopMenu () {
        return m_refreshTopMenu;
    }

    public void setRefreshTopMenu (boolean refresh) {
        m_refreshTopMenu = refresh;
    }

}
