/*
 * Holds one auto-suggest entry as text plus description. With no setters the values are fixed at
 * construction, and the no-arg constructor leaves both null.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

public class AutoSuggestInfo implements Serializable {
    String m_text;
    String m_desc;

    public AutoSuggestInfo () {
    }

    public AutoSuggestInfo (String text, String desc) {
        m_text = text;
        m_desc = desc;
    }

    public String getText () {
        return m_text;
    }

    public String getDescription () {
        return m_desc;
    }
}
