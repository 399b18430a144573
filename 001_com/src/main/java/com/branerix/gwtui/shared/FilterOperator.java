/*
 * Serializable pairing of a FilterOperatorId with a display description. Both are fixed at
 * construction, and only getters follow.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * A field criteria operator.
 */
public final class FilterOperator implements Serializable {
    private FilterOperatorId m_id;
    private String m_description;

    public FilterOperatorId getId() {
        return m_id;
    }

    public String getDescription() {
        return m_description;
    }

    private FilterOperator() {
    }

    public FilterOperator(final FilterOperatorId a_id, final String a_description) {
        m_id = a_id;
        m_description = a_description;
    }
}
