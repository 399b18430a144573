/*
 * Mutable tree node, filled through setters and read through getters. Its children are NodeInfo
 * objects too, so one root instance carries a whole subtree along with each node's texts, tooltip,
 * colour and context menu.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * A node of a tree (GBF) session (NODES element): id, type, colour, icon, context menu, tooltip,
 * its column texts and its children.
 */
public class NodeInfo implements Serializable {

    public enum Type {
        NODE, LEAF
    }

    private String m_id;
    private Type m_type;
    private String m_color;
    /**
     * A primitive int, so it is 0 until setIconId is called.
     */
    private int m_iconId;
    private String m_contextMenu;
    private String m_tooltip;
    private String[] m_texts;
    /**
     * Holds 1 until setMaxColumns replaces it.
     */
    private int m_maxColumns = 1;
    private NodeInfo[] m_children;

    public NodeInfo() {
    }

    public String getId() {
        return m_id;
    }

    public void setId(String a_id) {
        m_id = a_id;
    }

    public Type getType() {
        return m_type;
    }

    public void setType(Type a_type) {
        m_type = a_type;
    }

    public String getColor() {
        return m_color;
    }

    public void setColor(String a_color) {
        m_color = a_color;
    }

    public void setIconId(int a_iconId) {
        m_iconId = a_iconId;
    }

    public String getContextMenu() {
        return m_contextMenu;
    }

    public void setContextMenu(String a_contextMenu) {
        m_contextMenu = a_contextMenu;
    }

    public String getTooltip() {
        return m_tooltip;
    }

    public void setTooltip(String a_tooltip) {
        m_tooltip = a_tooltip;
    }

    public String[] getTexts() {
        return m_texts;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array show through
     * getTexts.
     */
    public void setTexts(String[] a_texts) {
        m_texts = a_texts;
    }

    public void setMaxColumns(int a_maxColumns) {
        m_maxColumns = a_maxColumns;
    }

    public NodeInfo[] getChildren() {
        return m_children;
    }

    /**
     * Keeps the given array as it is. The field is null until this is called, so readers of
     * getChildren must allow for a node with no children array.
     */
    public void setChildren(NodeInfo[] a_children) {
        m_children = a_children;
    }
}
