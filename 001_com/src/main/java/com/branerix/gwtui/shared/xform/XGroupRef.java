/*
 * Builds a tree of groups, where each node holds its XGroup, its child groups, its child field
 * references and a link back to its parent. Only addGroup sets the parent link; setChildGroups
 * installs the list without touching the children. Once the tree is built, determineGroupBoxes on
 * the root marks which groups are boxed and, for a boxed group with a checkbox, flags the first
 * checkbox field it finds as that group's checkbox.
 */
package com.branerix.gwtui.shared.xform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XGroupRef implements Serializable {

    private List<XGroupRef> m_childGroups;
    private List<XFieldRef> m_childFields;
    private XGroup m_group;
    private XGroupRef m_parentGroupRef;
    private XField m_checkboxOnGroup;
    private boolean m_boxedGroup;
    
    public List<XGroupRef> getChildGroups() {
        return m_childGroups;
    }
    
    public void setChildGroups(List<XGroupRef> groups) {
        m_childGroups = groups;
    }
    
    /**
     * The child list is created on the first add, and the added node's parent is set to this node.
     */
    public void addGroup(XGroupRef group) {
        if (m_childGroups == null)
            m_childGroups = new ArrayList<XGroupRef>();
        m_childGroups.add(group);
        group.setParentGroupRef(this);
    }
    
    public boolean hasChildGroups() {
        return (m_childGroups != null && !m_childGroups.isEmpty());
    }
    
    public List<XFieldRef> getChildFields() {
        return m_childFields;
    }
    
    public void setChildFields(List<XFieldRef> fields) {
        m_childFields = fields;
    }
    
    public void addField(XFieldRef field) {
        if (m_childFields == null)
            m_childFields = new ArrayList<XFieldRef>();
        m_childFields.add(field);
    }
    
    public boolean hasChildFields() {
        return (m_childFields != null && !m_childFields.isEmpty());
    }
    
    public XGroup getGroup() {
        return m_group;
    }
    
    public void setGroup(XGroup group) {
        m_group = group;
    }
    
    public XGroupRef getParentGroupRef() {
        return m_parentGroupRef;
    }
    
    public void setParentGroupRef(XGroupRef parentGroupRef) {
        m_parentGroupRef = parentGroupRef;
    }
    
    public boolean isBoxedGroup() {
        return m_boxedGroup;
    }
    
    /**
     * Needs m_group to be set, since grp is dereferenced without a check. Recursion stops at the
     * first boxed group on each path, so groups nested inside a boxed group are not visited by
     * this pass.
     */
    public void determineGroupBoxes() {
        XGroup grp = getGroup();
        // A BOX group is boxed only if it has a label or a group checkbox; for example, BOX with
        // no label and no CHECKBOX is not boxed.
        m_boxedGroup = grp.isBox() && (grp.getLabel() != null || grp.hasCheckBox());
        if (m_boxedGroup) {
            if (grp.hasCheckBox()) {
                m_checkboxOnGroup = getFirstCheckboxOnGroup();
                // mark checkbox on group
                if (m_checkboxOnGroup != null)
                    m_checkboxOnGroup.setCheckboxOnGroup(true);
            }
        } else if (hasChildGroups()) {
            for (XGroupRef child : m_childGroups) {
                child.determineGroupBoxes();
            }
        }
    }
    
    /**
     * Looks at the first child only. If there are child fields, the result is the first field when
     * it is a checkbox or checkmark, and null otherwise, and child groups are then ignored.
     * Without child fields, it descends into the first child group only when that group is
     * virtual.
     */
    private XField getFirstCheckboxOnGroup() {
        if (hasChildFields()) {
            XFieldRef fref = m_childFields.get(0);
            XField fld = fref.getField();
            if (fld != null && fld.isCheckBoxType())
                return fref.getField();
            return null;
        } else if (hasChildGroups()) {
            XGroupRef grpref = m_childGroups.get(0);
            if (grpref.getGroup().isVirtual())
                return grpref.getFirstCheckboxOnGroup();
        }
        return null;
    }
    
    public XField getCheckboxOnGroup() {
        return m_checkboxOnGroup;
    }
 }
