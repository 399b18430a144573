/*
 * Holds a group of shortcuts read from a favorites source: its id, title, items and whether the
 * user selected it for import.
 */
package com.branerix.gwtui.server.shortcuts;

import java.util.ArrayList;

/**
 * A group of shortcuts read from a favorites source, selectable for import.
 */
public class ShortcutGroup {

  private String m_id;
  private String m_title;
  /**
   * The list starts empty, and getItems returns this same list, so callers can add to it directly.
   */
  private ArrayList<ShortcutItem> m_items = new ArrayList<ShortcutItem>();
  private boolean m_selected;

  public String getId() {
    return m_id;
  }

  public void setId(String id) {
    m_id = id;
  }

  public String getTitle() {
    return m_title;
  }

  public void setTitle(String title) {
    m_title = title;
  }

  public ArrayList<ShortcutItem> getItems() {
    return m_items;
  }

  public void setItems(ArrayList<ShortcutItem> items) {
    m_items = items;
  }

  public void setSelect(boolean selected) {
    m_selected = selected;
  }

  public boolean isSelected() {
    return m_selected;
  }

}
