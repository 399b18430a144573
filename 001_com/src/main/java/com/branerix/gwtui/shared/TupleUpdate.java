package com.branerix.gwtui.shared;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tuple update.
 */
public final class TupleUpdate implements Serializable {

    @SuppressWarnings("JavaDoc")
    public enum TupleState {

        DESELECT, SELECT, EMPTY, CURRENTSTATE;

        /**
         * To enum.
         *
         * @param a_str
         *            string
         * @return tuple state
         */
        public static TupleState toEnum(final String a_str) {
            // Any string that is not an exact constant name maps to CURRENTSTATE. This includes
            // null and other casings; for example "select" gives CURRENTSTATE, not SELECT.
            try {
                return valueOf(a_str);
            } catch (final Exception ex) {
                return CURRENTSTATE;
            }
        }
    }

    @SuppressWarnings("JavaDoc")
    public enum TupleIcon {
        ALERT, CONFIRM, ERROR, INFO, PENDING, NONE;

        /**
         * To enum.
         *
         * @param a_str
         *            string
         * @return tuple icon
         */
        public static TupleIcon toEnum(final String a_str) {
            // Unknown, null or differently cased names map to NONE rather than throwing.
            try {
                return valueOf(a_str);
            } catch (final Exception ex) {
                return NONE;
            }
        }
    }

    /**
     * The state starts as CURRENTSTATE. The icon starts null, which hasIcon treats as no icon;
     * null is distinct from NONE.
     */
    private TupleState m_tupleState = TupleState.CURRENTSTATE;
    private int m_number;
    private TupleIcon m_icon;
    private String m_color;
    private ArrayList<FieldUpdate> m_fieldUpdates;
    private ArrayList<String> m_conditionalFormattingDescriptions;

    /**
     * Get empty tuple update.
     *
     * @param a_tuplenumber tuple number
     * @return tuple update
     */
    public static TupleUpdate getEmptyTupleUpdate(final int a_tuplenumber) {
        // Only the state and the number are set. Icon, color and both lists stay null.
        final TupleUpdate tupleUpdate = new TupleUpdate();
        tupleUpdate.setTupleState(TupleState.EMPTY);
        tupleUpdate.setNumber(a_tuplenumber);
        return tupleUpdate;
    }

    /**
     * Get current tuple state.
     *
     * @return tuple state
     */
    public TupleState getTupleState() {
        return m_tupleState;
    }

    /**
     * Set tuple state.
     *
     * @param a_tupleState
     *            tuple state
     */
    public void setTupleState(final TupleState a_tupleState) {
        m_tupleState = a_tupleState;
    }

    /**
     * Set tuple state.<br/>
     *
     * @param a_tupleState
     *            tuple state
     */
    public void setTupleState(final String a_tupleState) {
        m_tupleState = TupleState.toEnum(a_tupleState);
    }

    /**
     * Get tuple number.
     *
     * @return number
     */
    public int getNumber() {
        return m_number;
    }

    /**
     * Set tuple number.
     *
     * @param a_number
     *            number
     */
    public void setNumber(final int a_number) {
        m_number = a_number;
    }

    /**
     * Has warning.
     *
     * @return boolean
     */
    public Boolean isHasWarning() {
        // True only for ALERT. The boxed result is never null.
        return m_icon == TupleIcon.ALERT;
    }

    /**
     * Set has warning.
     *
     * @param a_hasWarning has warning
     */
    public void setHasWarning(final Boolean a_hasWarning) {
        // a_hasWarning is unboxed, so it must not be null. Passing false stores NONE rather than
        // null, so hasIcon returns true either way.
        m_icon = a_hasWarning ? TupleIcon.ALERT : TupleIcon.NONE;
    }

    /**
     * Set tuple icon.
     *
     * @param icon icon
     */
    public void setIcon(final String icon) {
        // A null or empty string clears the icon, and hasIcon then returns false. Any other
        // unrecognized string becomes NONE, which still counts as having an icon.
        m_icon = icon != null && !icon.equals("") ? TupleIcon.toEnum(icon): null;
    }

    /**
     * Get tuple icon.
     *
     * @return icon
     */
    public TupleIcon getIcon() {
        return m_icon;
    }

    /**
     * Does tuple have icon.
     *
     * @return boolean
     */
    public boolean hasIcon() {
        return m_icon != null;
    }

    /**
     * set tuple color.
     *
     * @param a_color color
     */
    public void setColor(final String a_color) {
        m_color = a_color;
    }

    /**
     * Get tuple color.
     *
     * @return color
     */
    public String getColor() {
        return m_color;
    }

    /**
     * Get field updates.
     *
     * @return field updates
     */
    public ArrayList<FieldUpdate> getFieldUpdates() {
        // Returns null until setFieldUpdates or addFieldUpdate is called. Otherwise it returns the
        // live list.
        return m_fieldUpdates;
    }

    /**
     * Set field updates.
     *
     * @param a_fields
     *            field updates
     */
    public void setFieldUpdates(final ArrayList<FieldUpdate> a_fields) {
        m_fieldUpdates = a_fields;
    }

    /**
     * Add field update.
     *
     * @param a_field
     *            field update
     */
    public void addFieldUpdate(final FieldUpdate a_field) {
        // The list is created on the first add. A list passed to setFieldUpdates earlier is
        // appended to directly.
        if (m_fieldUpdates == null) {
            m_fieldUpdates = new ArrayList<>();
        }
        m_fieldUpdates.add(a_field);
    }

    /**
     * Get conditional formatting descriptions.
     *
     * @return descriptions
     */
    public ArrayList<String> getConditionalFormattingDescriptions() {
        // Returns null until a description is set or added.
        return m_conditionalFormattingDescriptions;
    }

    /**
     * Set conditional formatting descriptions
     *
     * @param a_conditionalFormattingDescriptions conditional formatting descriptions
     */
    public void setConditionalFormattingDescriptions(final ArrayList<String> a_conditionalFormattingDescriptions) {
        m_conditionalFormattingDescriptions = a_conditionalFormattingDescriptions;
    }

    /**
     * Add conditional formatting description.
     *
     * @param a_conditionalFormattingDescription
     *             conditional formatting description
     */
    public void addConditionalFormattingDescription(final String a_conditionalFormattingDescription) {
        // The list is created on the first add, and entries keep their insertion order.
        if (m_conditionalFormattingDescriptions == null) {
            m_conditionalFormattingDescriptions = new ArrayList<>();
        }
        m_conditionalFormattingDescriptions.add(a_conditionalFormattingDescription);
    }
}
