/*
 * Plain holder of an option's id, label and default flag, filled through setters after the
 * no-argument constructor.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * One answer option of an {@link Input}.
 */
public class Option implements Serializable {

    private String m_id;
    private String m_label;
    /**
     * A primitive, so an option is not the default until setDefault(true) is called.
     */
    private boolean m_default;

    public Option() {
    }

    public String getId() {
        return m_id;
    }

    public void setId(String a_id) {
        m_id = a_id;
    }

    public String getLabel() {
        return m_label;
    }

    public void setLabel(String a_label) {
        m_label = a_label;
    }

    public boolean isDefault() {
        return m_default;
    }

    public void setDefault(boolean a_default) {
        m_default = a_default;
    }
}
