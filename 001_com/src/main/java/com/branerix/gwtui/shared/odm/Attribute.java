package com.branerix.gwtui.shared.odm;

import java.io.Serializable;

/**
 * An attribute to request of a table from an ODMTables.
 */
public class Attribute implements Serializable {
    /** The name of the attribute. */
    private String m_name;

    public Attribute() {
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }
}
