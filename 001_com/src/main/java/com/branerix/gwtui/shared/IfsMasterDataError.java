/*
 * Describes one master data item that was refused: its type, the item and the message.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * A master data item that IFS refused, with the reason.
 */
public class IfsMasterDataError implements Serializable {

    private String m_type;
    private String m_item;
    private String m_message;

    public IfsMasterDataError() {
    }

    /**
     * The only way to fill an error, since there are no setters; arguments are stored as given,
     * nulls included.
     */
    public static IfsMasterDataError getInstance(String a_type, String a_item, String a_message) {
        IfsMasterDataError error = new IfsMasterDataError();
        error.m_type = a_type;
        error.m_item = a_item;
        error.m_message = a_message;
        return error;
    }

    public String getType() {
        return m_type;
    }

    public String getItem() {
        return m_item;
    }

    public String getMessage() {
        return m_message;
    }
}
