/*
 * Describes one form field as a serializable value object: a display type, optional model data,
 * grid and pixel sizes, labels, an optional field button and a set of on/off aspects. Most boolean
 * properties are kept as members of one Aspect set, and each flag setter adds or removes its
 * aspect through setAspect. Several getters combine sources: mandatory comes from the model data
 * or the aspect, editable needs INPUT without READONLY, and model type, max length and list items
 * fall back to defaults when no model data is set.
 */
package com.branerix.gwtui.shared.xform;

import com.branerix.form.shared.DisplayType;
import com.branerix.form.shared.IField;
import com.branerix.form.shared.IFieldButton;
import com.branerix.form.shared.IListItem;
import com.branerix.form.shared.ModelType;
import com.branerix.gwtui.shared.Form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class XField implements IField, Serializable {
    /**
     * Each value is a flag that is either present in m_aspects or absent; none carries a count or
     * a value.
     */
    public enum Aspect { MANDATORY, READONLY, INPUT, LABELABOVE, ZOOM, LABELONLY,
        SHOWSECONDS, RIGHTALIGNED, NOCOLOR, SWATCHONLY, CHECKBOX_ON_GROUP }
    
    private String m_name;
    private DisplayType m_displayType;
    private Form.ModelData m_modelData;
    private int m_width;
    private int m_height;
    
    /**
     * getPixelWidth returns this -1 default unchanged until setPixelWidth is called.
     */
    private int m_pixelWidth = -1;
    private int m_pixelHeight = -1;
    /**
     * Boxed so that null can mean unset; getBehindListItem turns null into -1.
     */
    private Integer m_behindListItem;
    private List<String> m_labels;
    private XFieldButton m_fieldButton;
    private String m_dButtonCommand;
    private String m_persoLabelStyle;
    
    /**
     * Holds only the flags that are on; because it is a set, turning a flag on twice leaves a
     * single entry.
     */
    private HashSet<Aspect> m_aspects = new HashSet<Aspect>();

    public DisplayType getType() {
        return m_displayType;
    }
    
    public void setType(DisplayType type) {
        m_displayType = type;
    }
    
    public Form.ModelData getModelData() {
        return m_modelData;
    }
    
    public void setModelData(Form.ModelData mdata) {
        m_modelData = mdata;
    }
    
    /**
     * Without model data the field is treated as a STRING item.
     */
    public ModelType getModelItemType() {
        return (m_modelData != null) ? m_modelData.getType() : ModelType.STRING;
    }

    /**
     * Returns 0 when no model data exists.
     */
    public int getMaxLength() {
        return (m_modelData != null) ? m_modelData.getMaxLength() : 0;
    }

    public int getWidth() {
        return m_width;
    }
    
    public void setWidth(int width) {
        m_width = width;
    }
    
    public int getHeight() {
        return m_height;
    }
    
    public void setHeight(int height) {
        m_height = height;
    }
    
    /**
     * With labels ["A","B"], LABELABOVE set and LABELONLY clear, both labels sit above and the
     * result is 2; otherwise the first label is left out, giving 1. With no labels the result is 0
     * either way, because isAboveField needs a first label and Math.max turns -1 into 0.
     */
    public int getAboveHeight() {
        int labelCount = getLabels().size();
        return (isAboveField() && !isLabelOnly()) ? labelCount : Math.max(0, labelCount - 1);
    }

    /**
     * Checkbox, checkmark and DBUTTON types return false; any other type, including a null type,
     * returns true.
     */
    public boolean hasSeparateLabel() {
        DisplayType tp = getType();
        return (tp != DisplayType.CHECKBOX && tp != DisplayType.CHECKMARK && tp != DisplayType.DBUTTON);
    }
    
    public boolean isAboveField() {
        // The LABELABOVE aspect alone is not enough: a field without a first label never counts as
        // above.
        return getLabel() != null && m_aspects.contains(Aspect.LABELABOVE); 
    }

    public void setAboveField(boolean set) {
        setAspect(Aspect.LABELABOVE, set);
    }

    public boolean isLabelOnly() {
        return m_aspects.contains(Aspect.LABELONLY); 
    }

    public void setLabelOnly(boolean set) {
        setAspect(Aspect.LABELONLY, set);
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public boolean isFieldHidden() {
        return false;
    }

    public boolean isOptionSet() {
        return getType() == DisplayType.OPTIONSET;
    }

    public boolean hasBehindListItem() {
        return (m_behindListItem != null);
    }
    
    public int getBehindListItem() {
        // m_behindListItem is unboxed only after the null check, so an unset value yields -1
        // instead of a NullPointerException.
        return hasBehindListItem() ? m_behindListItem : -1;
    }
    
    /**
     * The int is boxed, so after any call, even with -1, hasBehindListItem reports true.
     */
    public void setBehindListItem(int behind) {
        m_behindListItem = behind;
    }
    
    public List<IListItem> getListItems() {
        // A new list is built on each call, so adding to it leaves the model's enum array
        // unchanged.
        List<IListItem> list = new ArrayList<IListItem>();
        if (m_modelData != null && m_modelData.getEnumData() != null) {
            Form.ListItem[] enumData = m_modelData.getEnumData();
            for (IListItem item : enumData) {
                list.add(item);
            }
        }
        return list;
    }
    
    public boolean isCheckboxOnGroup() {
        return m_aspects.contains(Aspect.CHECKBOX_ON_GROUP);
    }
    
    public void setCheckboxOnGroup(boolean set) {
        setAspect(Aspect.CHECKBOX_ON_GROUP, set);
    }
    
    public String getLabel() {
        // Null when labels are unset or empty; otherwise the first entry serves as the main label.
        return (m_labels != null && !m_labels.isEmpty()) ? m_labels.get(0) : null;
    }
    
    public List<String> getLabels() {
        // When set, the stored list itself is returned, so a caller's edits change this field;
        // when unset, an empty list that is not stored is returned.
        return (m_labels != null) ? m_labels : new ArrayList<String>();
    }
    
    public void setLabels(List<String> labels) {
        m_labels = labels;
    }
    
    public boolean isAlignRight() {
        return m_aspects.contains(Aspect.RIGHTALIGNED);
    }

    public void setAlignRight(boolean set) {
        setAspect(Aspect.RIGHTALIGNED, set);
    }

    public boolean hasPersoLabelStyle() {
        return (m_persoLabelStyle != null);
    }
    
    public String getPersoLabelStyle() {
        return m_persoLabelStyle;
    }
    
    public void setPersoLabelStyle(String style) {
        m_persoLabelStyle = style;
    }
    
    public boolean isEditable() {
        // READONLY only matters for input fields; a field without INPUT is never editable.
        return isInput() && !m_aspects.contains(Aspect.READONLY); 
    }
    
    public void setReadonly(boolean set) {
        setAspect(Aspect.READONLY, set);
    }
    
    public boolean isZoomField() {
        return m_aspects.contains(Aspect.ZOOM);
    }
    
    public void setZoomField(boolean set) {
        setAspect(Aspect.ZOOM, set);
    }
    
    public boolean isMandatory() {
        // Model data marked mandatory takes precedence, so setMandatory(false) cannot make such a
        // field optional.
        if (m_modelData != null && m_modelData.isMandatory())
            return true;
        return m_aspects.contains(Aspect.MANDATORY);
    }
    
    public void setMandatory(boolean set) {
        setAspect(Aspect.MANDATORY, set);
    }
    
    public boolean isInput() {
        return m_aspects.contains(Aspect.INPUT);
    }
    
    public void setInput(boolean set) {
        setAspect(Aspect.INPUT, set);
    }
    
    public boolean isShowSeconds() {
        return m_aspects.contains(Aspect.SHOWSECONDS);
    }
    
    public void setShowSeconds(boolean set) {
        setAspect(Aspect.SHOWSECONDS, set);
    }
    
    public boolean isSwatchOnly() {
        return m_aspects.contains(Aspect.SWATCHONLY);
    }
    
    public void setSwatchOnly(boolean set) {
        setAspect(Aspect.SWATCHONLY, set);
    }
    
    public boolean isNoColor() {
        return m_aspects.contains(Aspect.NOCOLOR);
    }
    
    public void setNoColor(boolean set) {
        setAspect(Aspect.NOCOLOR, set);
    }
    
    public boolean hasFieldButton() {
        return (m_fieldButton != null);
    }
    
    public IFieldButton getFieldButton() {
        return m_fieldButton;
    }
    
    public void setFieldButton(XFieldButton button) {
        m_fieldButton = button;
    }
    
    public String getDButtonCommand() {
        return m_dButtonCommand;
    }
    
    public void setDButtonCommand(String dbuttonCommand) {
        m_dButtonCommand = dbuttonCommand;
    }
    
    public int getPixelWidth() {
        return m_pixelWidth;
    }
    
    public void setPixelWidth(int pixelWidth) {
        m_pixelWidth = pixelWidth;
    }
    
    public int getPixelHeight() {
        return m_pixelHeight;
    }
    
    public void setPixelHeight(int pixelHeight) {
        m_pixelHeight = pixelHeight;
    }

    /**
     * Shared by every flag setter: true adds the aspect, false removes it, and removing an absent
     * aspect changes nothing.
     */
    private void setAspect(Aspect aspect, boolean set) {
        if (set)
            m_aspects.add(aspect);
        else
            m_aspects.remove(aspect);
    }
    
    /**
     * Unlike hasSeparateLabel, this check does not include DBUTTON.
     */
    public boolean isCheckBoxType() {
    	DisplayType tp = getType();
    	return (tp == DisplayType.CHECKBOX || tp == DisplayType.CHECKMARK);
    }
}
