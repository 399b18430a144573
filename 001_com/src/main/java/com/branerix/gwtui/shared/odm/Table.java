package com.branerix.gwtui.shared.odm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data class to hold the information about a table from an ODMTables.
 */
public class Table implements Serializable {
    /** The name or id of the table. */
    private String m_name;
    /** The accounting entity of the table. */
    private String m_accountingEntity;
    /** The list of attributes to request. */
    private List<Attribute> m_attributes;

    /**
     * Constructs a new table entry.
     */
    public Table() {
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public String getAccountingEntity() {
        return m_accountingEntity;
    }

    public void setAccountingEntity(String accountingEntity) {
        this.m_accountingEntity = accountingEntity;
    }

    public List<Attribute> getAttributes() {
        return m_attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.m_attributes = attributes;
    }

    /**
     * The list is created on first add, and getAttributes returns null until then. setAttributes
     * stores the caller's list itself, so later adds change that list.
     */
    public void addAttribute(Attribute attribute) {
        if (m_attributes == null) {
            m_attributes = new ArrayList<Attribute>();
        }
        m_attributes.add(attribute);
    }
}
