/*
 * Holds two arrays: one Grid entry per grid and one Field entry per field, each a nested static
 * holder class. A Grid is identified by its index and lists column names in order, and a Field is
 * identified by its name.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * A user's personalization of a form: per grid the column order and frozen columns, per field
 * its visibility or width.
 */
public class PersonalizationData implements Serializable {

    public static class Grid implements Serializable {
        private int m_index;
        /**
         * A boxed Integer, so null can be told apart from zero frozen columns.
         */
        private Integer m_frozenCount;
        private String[] m_columns;

        public Grid() {
        }

        public int getIndex() {
            return m_index;
        }

        public void setIndex(int a_index) {
            m_index = a_index;
        }

        public Integer getFrozenCount() {
            return m_frozenCount;
        }

        public String[] getColumns() {
            return m_columns;
        }

        /**
         * Keeps the caller's array itself, not a copy.
         */
        public void setColumns(String[] a_columns) {
            m_columns = a_columns;
        }
    }

    public static class Field implements Serializable {
        private String m_name;
        /**
         * Boolean and Integer are used here rather than primitives, so visibility and width can
         * each be null when not given. Callers must check for null before unboxing.
         */
        private Boolean m_visible;
        private Integer m_width;
        private int m_group;

        public Field() {
        }

        public String getName() {
            return m_name;
        }

        public void setName(String a_name) {
            m_name = a_name;
        }

        public Boolean getVisible() {
            return m_visible;
        }

        public void setVisible(Boolean a_visible) {
            m_visible = a_visible;
        }

        public Integer getWidth() {
            return m_width;
        }

        public void setWidth(Integer a_width) {
            m_width = a_width;
        }

        public int getGroup() {
            return m_group;
        }

        public void setGroup(int a_group) {
            m_group = a_group;
        }
    }

    private Grid[] m_grids;
    private Field[] m_fields;

    public PersonalizationData() {
    }

    /**
     * Returns null on a freshly built object, and getFields does the same until setFields is
     * called.
     */
    public Grid[] getGrids() {
        return m_grids;
    }

    public Field[] getFields() {
        return m_fields;
    }

    public void setFields(Field[] a_fields) {
        m_fields = a_fields;
    }
}
