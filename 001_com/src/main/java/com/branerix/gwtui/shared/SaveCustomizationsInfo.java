/*
 * Carries a saved customization as one serializable value: three session strings, an ordered array
 * of items and optional personalization data. Each ItemInfo pairs an ItemType (separator, icon or
 * text) with a CommandId. Values are set only through constructors, since no setters exist, so an
 * instance is read-only after creation.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * Customization info.
 */
public final class SaveCustomizationsInfo implements Serializable {

    public enum ItemType {
        SEPARATOR, ICON, TEXT
    }

    /**
     * Both fields stay null when the protected no-argument constructor is used, so callers of the
     * getters must allow for null.
     */
    public static final class ItemInfo implements Serializable {
        private ItemType m_type;
        private CommandId m_commandId;

        /**
         * Constructor.
         */
        protected ItemInfo() {
        }

        /**
         * Constructor.
         */
        public ItemInfo(final ItemType a_type, final CommandId a_commandId) {
           m_type = a_type;
           m_commandId = a_commandId;
        }

        /**
         * @return type
         */
        public ItemType getType() {
            return m_type;
        }

        /**
         * @return command id
         */
        public CommandId getCommandId() {
            return m_commandId;
        }
    }

    private String m_sessionCode;
    private String m_sessionMode;
    private String m_sessionIndex;
    /**
     * Holds the caller's array reference rather than a copy, so later changes to that array show
     * through getItems.
     */
    private ItemInfo[] m_items;
    /**
     * Stays null when the four-argument constructor is used; only the five-argument constructor
     * sets it.
     */
    private PersonalizationData m_data;

    /**
     * Constructor.
     */
    protected SaveCustomizationsInfo() {
    }

    /**
     * Constructor.
     */
    public SaveCustomizationsInfo(final String a_sessionCode, final String a_sessionMode, final String a_sessionIndex,
            final ItemInfo[] a_items) {
        m_sessionCode = a_sessionCode;
        m_sessionMode = a_sessionMode;
        m_sessionIndex = a_sessionIndex;
        m_items = a_items;
    }

    /**
     * Constructor.
     */
    public SaveCustomizationsInfo(final String a_sessionCode, final String a_sessionMode, final String a_sessionIndex,
            final ItemInfo[] a_items, final PersonalizationData a_data) {
        m_sessionCode = a_sessionCode;
        m_sessionMode = a_sessionMode;
        m_sessionIndex = a_sessionIndex;
        m_items = a_items;
        m_data = a_data;
    }

    /**
     *
     * @return session code
     */
    public String getSessionCode() {
        return m_sessionCode;
    }

    /**
     *
     * @return session mode
     */
    public String getSessionMode() {
        return m_sessionMode;
    }

    /**
     *
     * @return session index
     */
    public String getSessionIndex() {
        return m_sessionIndex;
    }

    /**
     *
     * @return item info
     */
    public ItemInfo[] getItems() {
        // Returns the stored array itself, which may be null; changes made through it alter this
        // object's items.
        return m_items;
    }

    /**
     *
     * @return personalization data
     */
    public PersonalizationData getData() {
        return m_data;
    }
}
