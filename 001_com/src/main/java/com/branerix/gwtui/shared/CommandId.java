/*
 * Identifies a command by kind and name, and builds equality, hashing and the text form from both.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

public final class CommandId implements Serializable {
    public enum Type { STANDARD, FORM, CLIENT }

    private Type m_type;
    private String m_name;

    public final Type getType () {
        return m_type;
    }

    public final String getName () {
        return m_name;
    }

    public CommandId (Type type, String name) {
        m_type = type;
        m_name = name;
    }

    /**
     * Matches CLIENT and FORM ignoring case and treats any other text as STANDARD, so "form" gives
     * FORM and "x" gives STANDARD; a null type throws.
     */
    public CommandId (String type, String name) {
        if (type.equalsIgnoreCase ("CLIENT")) {
            m_type = Type.CLIENT;
        } else if (type.equalsIgnoreCase ("FORM")) {
            m_type = Type.FORM;
        } else {
            m_type = Type.STANDARD;
        }

        m_name = name;
    }

    public CommandId (String name) {
        m_type = Type.STANDARD;
        m_name = name;
    }

    private CommandId () {
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof CommandId) {
            CommandId id = (CommandId)o;
            return m_type == id.m_type &&
                    m_name.equals (id.m_name);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode () {
        // Multiplying by four clears the two low bits, and the ordinal (0 to 2) then fills them: a
        // name hash of 5 with FORM gives 20 | 1 = 21.
        return m_name.hashCode() * 4 | m_type.ordinal();
    }

    @Override
    public String toString () {
        switch (m_type) {
        case STANDARD:
            return "std-" + m_name;
        case FORM:
            return "form-" + m_name;
        case CLIENT:
            return "client-" + m_name;
        }

        // Each constant returns above; Java still requires a return after this switch.
        return m_name;
    }
}
