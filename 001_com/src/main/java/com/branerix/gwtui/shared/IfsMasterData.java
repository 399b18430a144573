/*
 * Collects the name and description pairs of master data items for one tenant and type name,
 * keeping them in the order they are added. addItem appends to the list and iterator walks it.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Master data of one type that the backend asks to add at IFS: its items with name and description.
 */
public class IfsMasterData implements Serializable {

    /**
     * Fixed by its constructor, since it has no setters; the no-argument form leaves both fields
     * null.
     */
    public static class Item implements Serializable {
        private String m_name;
        private String m_description;

        public Item() {
        }

        public Item(String a_name, String a_description) {
            m_name = a_name;
            m_description = a_description;
        }

        public String getName() {
            return m_name;
        }

        public String getDescription() {
            return m_description;
        }
    }

    private String m_tenant;
    private String m_typeName;
    /**
     * Starts empty, so iterator works before any addItem; calling remove on that iterator changes
     * this list.
     */
    private ArrayList<Item> m_items = new ArrayList<Item>();

    public IfsMasterData() {
    }

    public String getTenant() {
        return m_tenant;
    }

    public void setTenant(String a_tenant) {
        m_tenant = a_tenant;
    }

    public String getTypeName() {
        return m_typeName;
    }

    public void setTypeName(String a_typeName) {
        m_typeName = a_typeName;
    }

    public void addItem(String a_name, String a_description) {
        m_items.add(new Item(a_name, a_description));
    }

    public Iterator<Item> iterator() {
        return m_items.iterator();
    }
}
