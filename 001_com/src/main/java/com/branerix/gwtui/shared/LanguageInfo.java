/*
 * Pairs a language code with its description; the two-argument constructor sets both, and there
 * are no setters.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * A (data) language: its code and description.
 */
public class LanguageInfo implements Serializable {

    private String m_id;
    private String m_desc;

    public LanguageInfo() {
    }

    public LanguageInfo(String a_id, String a_desc) {
        m_id = a_id;
        m_desc = a_desc;
    }

    public String getId() {
        return m_id;
    }

    public String getDesc() {
        return m_desc;
    }
}
