package com.branerix.gwtui.shared;

import java.util.ArrayList;

/**
 * Objects of this class summarize the properties of a field that are subject to
 * change over time.
 */
public final class FieldUpdate extends StateUpdate {
	private String m_name;

	private String m_value;

	private String m_label;

	private String m_label2;

	private String m_label3;

	private String m_labelStyle;

	private int[] m_enumHiddenValues;

	private int[] m_enumDisabledValues;

	private Integer m_enumValue;

	private String m_enumDesc;

	/**
	 * Null means this update does not carry the flag; the primitive setter can only set true or
	 * false, never reset to null.
	 */
	private Boolean m_filterAllowed = null;

	private ArrayList<String> m_listValues;
	
	/**
	 * Null means the update does not carry this flag; once set it cannot return to null.
	 */
	private Boolean m_mandatory = null;

	private String m_conditionalFormattingForegroundColorValue;

	private String m_conditionalFormattingBackgroundColorValue;

	private BackgroundStyle m_backgroundStyle;

	private String[] m_conditionalFormattingDescriptions;

	/**
	 * Left null until setPassword is called, so callers must check for null before unboxing.
	 */
	private Boolean m_password;

	/**
	 * Primitive, so an update that never set it reports false rather than "not carried".
	 */
	private boolean m_autoSuggest;

	private Boolean m_browseEnabled = null;

	/**
	 * Returns the name of the field.
	 * 
	 * @return Returns the name of the field.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @param a_name
	 *            the name of the field to set
	 */
	public void setName(String a_name) {
		m_name = a_name;
	}

	/**
	 * Returns the value of the field.
	 * 
	 * @return Returns the value of the field.
	 */
	public String getValue() {
		return m_value;
	}

	/**
	 * Sets the value of the field.
	 * 
	 * @param a_value
	 *            The value to set.
	 */
	public void setValue(String a_value) {
		m_value = a_value;
	}

	/**
	 * Returns the label of the field.
	 * 
	 * @return Returns the label of the field.
	 */
	public String getLabel() {
		return m_label;
	}

	/**
	 * Sets the label of the field.
	 * 
	 * @param a_label
	 *            the label to set
	 */
	public void setLabel(String a_label) {
		m_label = a_label;
	}

	/**
	 * @return the second label of the field
	 */
	public String getLabel2() {
		return m_label2;
	}

	/**
	 * @param a_label2 String
	 */
	public void setLabel2(String a_label2) {
		m_label2 = a_label2;
	}

	/**
	 * @return the third label of the field
	 */
	public String getLabel3() {
		return m_label3;
	}

	/**
	 * @param a_label3 String
	 */
	public void setLabel3(String a_label3) {
		m_label3 = a_label3;
	}
	
	/**
	 * Returns the label style of the field.
	 * 
	 * @return Returns the HTML style string of the label.
	 */
	public String getLabelStyle() {
		return m_labelStyle;
	}

	/**
	 * Sets the label style of the field.
	 * 
	 * @param a_labelStyle
	 *            the label style to set
	 */
	public void setLabelStyle(String a_labelStyle) {
		m_labelStyle = a_labelStyle;
	}

	/**
	 * @return enumeration values
	 */
	public int[] getEnumHiddenValues() {
		// Returns the internal array, not a copy; null until the setter has been called.
		return m_enumHiddenValues;
	}

	/**
	 * @param a_enumHiddenValues
	 *            enumeration values
	 */
	public void setEnumHiddenValues(String a_enumHiddenValues) {
		m_enumHiddenValues = createValuesArray(a_enumHiddenValues);
	}

	/**
	 * @return enumeration values
	 */
	public int[] getEnumDisabledValues() {
		return m_enumDisabledValues;
	}

	/**
	 * @param a_enumDisabledValues
	 *            enumeration values
	 */
	public void setEnumDisabledValues(String a_enumDisabledValues) {
		m_enumDisabledValues = createValuesArray(a_enumDisabledValues);
	}

	// Parses a comma-separated list of integers; null or empty yields an empty array.
	private int[] createValuesArray(String enumValues) {
		String[] array = ((enumValues == null) || enumValues.isEmpty()) ? new String[0] : enumValues.split(",");
		int[] values = new int[array.length];
		for (int i = 0; i < array.length; i++) {
			// parseInt rejects blanks and signs-with-spaces, so "1,3,7" gives {1,3,7} but "1, 3"
			// or ",1" throws NumberFormatException; a trailing comma is dropped by split.
			values[i] = Integer.parseInt(array[i]);
		}
		return values;
	}

	/**
	 * @return the m_enumValue
	 */
	public Integer getEnumValue() {
		return m_enumValue;
	}

	/**
	 * @param enumValue
	 *            the m_enumValue to set
	 */
	public void setEnumValue(String enumValue) {
		// Integer.valueOf throws NumberFormatException for a non-numeric string; unlike the
		// background style, there is no fallback.
		m_enumValue = Integer.valueOf(enumValue);
	}

	/**
	 * @return the m_enumDesc
	 */
	public String getEnumDesc() {
		return m_enumDesc;
	}

	/**
	 * @param enumDesc
	 *            the m_enumDesc to set
	 */
	public void setEnumDesc(String enumDesc) {
		m_enumDesc = enumDesc;
	}

	/**
	 * @return if this field provides a filter feature
	 */
	public Boolean isFilterAllowed() {
		return m_filterAllowed;
	}

	public void setFilterAllowed(boolean filterAllowed) {
		m_filterAllowed = filterAllowed;
	}

	/**
	 * @return list values
	 */
	public ArrayList<String> getListValues() {
		return m_listValues;
	}

	/**
	 * @param listValues
	 *            list values
	 */
	public void setListValues(ArrayList<String> listValues) {
		m_listValues = listValues;
	}

	/**
	 * @return {@code true} if field is mandatory, {@code false} otherwise
	 */
	public Boolean isMandatory() {
		return m_mandatory;
	}

	/**
	 * @param mandatory {@code true} if field is mandatory, {@code false} otherwise
	 */
	public void setMandatory(boolean mandatory) {
		m_mandatory = mandatory;
	}

	/**
	 * @return box foreground
	 */
	public String getConditionalFormattingForegroundColorValue() {
		return m_conditionalFormattingForegroundColorValue;
	}

	/**
	 * @param value
	 *            box foreground
	 */
	public void setConditionalFormattingForegroundColorValue(String value) {
		m_conditionalFormattingForegroundColorValue = value;
	}

	/**
	 * @return background color
	 */
	public String getConditionalFormattingBackgroundColorValue() {
		return m_conditionalFormattingBackgroundColorValue;
	}

	/**
	 * @param value
	 *            background color
	 */
	public void setConditionalFormattingBackgroundColorValue(String value) {
		m_conditionalFormattingBackgroundColorValue = value;
	}

	/**
	 * The setter takes a style string and this getter returns the converted enum.
	 */
	public BackgroundStyle getBackgroundstyle() {
		return m_backgroundStyle;
	}

	public void setBackgroundStyle(String style) {
		// Any exception from the conversion falls back to FILL, so this setter never throws.
		try {
			m_backgroundStyle = BackgroundStyle.toEnum(style);
		} catch (Exception ex) {
			m_backgroundStyle = BackgroundStyle.FILL;
		}
	}

	/**
	 * @return tool tip
	 */
	public String[] getConditionalFormattingDescriptions() {
		return m_conditionalFormattingDescriptions;
	}

	/**
	 * @param value
	 *            tool tip
	 */
	public void setConditionalFormattingDescriptions(String[] value) {
		m_conditionalFormattingDescriptions = value;
	}

	public void setPassword(boolean password) {
		m_password = password;
	}

	/**
	 * @return if this field is password
	 */
	public Boolean isPassword() {
		return m_password;
	}

	public void setAutoSuggest(boolean autoSuggest) {
		m_autoSuggest = autoSuggest;
	}

	/**
	 * @return if this field is autoSuggest
	 */
	public boolean isAutoSuggest() {
		return m_autoSuggest;
	}

	public void setBrowseEnabled(boolean enabled) {
		m_browseEnabled = enabled;
	}

	/**
	 * @return if this field is associated with a browse and is this browse is enabled
	 */
	public Boolean getBrowseEnabled() {
		return m_browseEnabled;
	}
}
