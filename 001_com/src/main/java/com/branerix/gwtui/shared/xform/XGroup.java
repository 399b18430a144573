/*
 * Describes one form group as a serializable value: a group number, a label, a page label, an
 * alignment, a sub-next count and four on/off aspects. As in XField, the aspects live in one set,
 * and each public setter toggles its aspect through the private setAspect.
 */
package com.branerix.gwtui.shared.xform;

import com.branerix.form.shared.GroupAlign;

import java.io.Serializable;
import java.util.HashSet;

public class XGroup implements Serializable {
    /**
     * XGroupRef reads BOX and CHECKBOX to decide whether a group gets a box, and VIRTUAL to decide
     * whether to look inside a first child group for the group's checkbox.
     */
    public enum Aspect { NEXTTO, BOX, CHECKBOX, VIRTUAL};
    
    private int m_grp;
    private String m_label;
    private String m_pageLabel;
    private GroupAlign m_groupAlign;
    private int m_subNext;
    
    /**
     * Holds only the aspects that are on; turning one on twice leaves a single entry.
     */
    private HashSet<Aspect> m_aspects = new HashSet<Aspect>();
    
    public int getGrp() {
        return m_grp;
    }
    
    public void setGrp(int grp) {
        m_grp = grp;
    }
    
    public String getLabel() {
        return m_label;
    }
    
    public void setLabel(String label) {
        m_label = label;
    }
    
    public String getPageLabel() {
        return m_pageLabel;
    }
    
    public void setPageLabel(String label) {
        m_pageLabel = label;
    }
    
    public GroupAlign getGroupAlign() {
        return m_groupAlign;
    }
    
    public void setGroupAlign(GroupAlign align) {
        m_groupAlign = align;
    }
    
    public int getSubNext() {
        return m_subNext;
    }
    
    public void setSubNext(int subNext) {
        m_subNext = subNext;
    }
    
    public boolean isNextTo() {
        return m_aspects.contains(Aspect.NEXTTO);
    }
    
    public void setNextTo(boolean nextTo) {
        setAspect(Aspect.NEXTTO, nextTo);
    }
    
    public boolean isBox() {
        return m_aspects.contains(Aspect.BOX);
    }
    
    public void setBox(boolean box) {
        setAspect(Aspect.BOX, box);
    }
    
    public boolean hasCheckBox() {
        return m_aspects.contains(Aspect.CHECKBOX);
    }
    
    public void setCheckBox(boolean checkbox) {
        setAspect(Aspect.CHECKBOX, checkbox);
    }
    
    public boolean isVirtual() {
        return m_aspects.contains(Aspect.VIRTUAL);
    }
    
    public void setVirtual(boolean virtual) {
        setAspect(Aspect.VIRTUAL, virtual);
    }

    /**
     * true adds the aspect and false removes it; removing an absent aspect changes nothing.
     */
    private void setAspect(Aspect aspect, boolean set) {
        if (set)
            m_aspects.add(aspect);
        else
            m_aspects.remove(aspect);
    }
    
}
