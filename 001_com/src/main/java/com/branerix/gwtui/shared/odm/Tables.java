package com.branerix.gwtui.shared.odm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data class for holding the information about all of the tables an ODMQuery
 * wants to query and the attributes to query for the table.
 */
public class Tables implements Serializable {
    private List<Table> m_tables;

    public Tables() {
    }

    /**
     * Gets the list of Tables for the ODMQuery.
     * @return The list of Tables.
     */
    public List<Table> getTables() {
        return m_tables;
    }

    public void setTables(List<Table> tables) {
        this.m_tables = tables;
    }

    /**
     * Adds a Table to the list.
     * @param table The table to add.
     */
    public void add(Table table) {
        // The list is created on first add, so an unused Tables holds null rather than an empty
        // list.
        if (m_tables == null) {
            m_tables = new ArrayList<Table>();
        }
        m_tables.add(table);
    }

    /**
     * A null list and an empty list both count as empty.
     */
    public boolean isEmpty() {
        return m_tables == null || m_tables.isEmpty();
    }
}
