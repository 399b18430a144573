/*
 * Holds a favorite's description, session code and argument, each null until its setter runs. The
 * only constructor takes no arguments, so every value comes through a setter.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

public class Favorite implements Serializable {
    private String m_description;
    private String m_sessionCode;
    private String m_argument;

    public Favorite() { }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getSessionCode() {
        return m_sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        m_sessionCode = sessionCode;
    }

    public String getArgument() {
        return m_argument;
    }

    public void setArgument(String argument) {
        m_argument = argument;
    }
}
