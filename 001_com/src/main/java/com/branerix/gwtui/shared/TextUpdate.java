package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * Text update.
 */
public class TextUpdate implements Serializable {

    /**
     * There are no setters, so the values are fixed once constructed. The protected constructor
     * leaves rows and columns at 0, both flags false, and title and value null.
     */
    private int m_rows;
    private int m_columns;
    private boolean m_readonly;
    private boolean m_insert;
    private String m_title;
    private String m_value;

    /**
     * Constructor.
     */
    protected TextUpdate() {
    }

    /**
     * Constructor.
     *
     * @param rows
     *            rows
     * @param columns
     *            columns
     * @param readonly
     *            isReadOnly
     * @param insert
     *            isInsert
     * @param title
     *            Title
     * @param value
     *            value
     */
    public TextUpdate(final int rows, final int columns, final boolean readonly, final boolean insert, final String title, final String value) {
        // The values are stored without any range check. Zero or negative rows and columns pass
        // through unchanged.
        m_rows = rows;
        m_columns = columns;
        m_readonly = readonly;
        m_insert = insert;
        m_title = title;
        m_value = value;
    }

    /**
     * Get rows.
     *
     * @return rows
     */
    public int getRows() {
        return m_rows;
    }

    /**
     * Get columns.
     *
     * @return columns
     */
    public int getColumns() {
        return m_columns;
    }

    /**
     * Is read only.
     *
     * @return boolean
     */
    public boolean isReadOnly() {
        return m_readonly;
    }

    /**
     * Is insert.
     *
     * @return boolean
     */
    public boolean isInsert() {
        return m_insert;
    }

    /**
     * Get title.
     *
     * @return title
     */
    public String getTitle() {
        return m_title;
    }

    /**
     * Get value.
     *
     * @return value
     */
    public String getValue() {
        return m_value;
    }
}
