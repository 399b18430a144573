/*
 * Builds shortcut groups from favorites JSON. The constructor stores the content and the converter
 * and then parses at once, so getGroups only returns the list filled during construction. Each
 * JSON group becomes a ShortcutGroup and each of its entries a ShortcutItem, and every group and
 * item is marked selected.
 */
package com.branerix.gwtui.server.shortcuts;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.shared.persist.FavoritesUtil;
import com.branerix.gwtui.shared.persist.IFavoritesGroup;
import com.branerix.gwtui.shared.persist.IFavoritesGroupList;
import com.branerix.gwtui.shared.persist.IFavoritesItem;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class LNUIFavoritesManager implements IFavoritesManager {

  private ArrayList<ShortcutGroup> m_groups = new ArrayList<ShortcutGroup>();
  private String m_jsonContent;
  private FavoritesUtil m_favoritesUtil;

  public LNUIFavoritesManager(String content, FavoritesUtil emulator) throws ConfigurationException {
    m_jsonContent = content;
    m_favoritesUtil = emulator;
    extractInformation();
  }

  public ArrayList<ShortcutGroup> getGroups() {
    return m_groups;
  }

  /**
   * Empty or null content leaves the group list empty with no error. Content that the converter
   * cannot turn into a list raises ConfigurationException.
   */
  private void extractInformation() throws ConfigurationException {
    if(StringUtils.isEmpty(m_jsonContent)) {
      return;
    }
    IFavoritesGroupList groupList = m_favoritesUtil.fromJson(m_jsonContent);
    if(groupList == null || groupList.getList() == null) {
      throw new ConfigurationException("Illegal JSON");
    }
    for(IFavoritesGroup g : groupList.getList()) {
      ShortcutGroup group = new ShortcutGroup();
      // Ids are built from descriptions and titles, e.g. description Sales and title Orders give
      // group_Sales and group_Sales-item-Orders; repeated names give repeated ids.
      group.setId("group_" + g.getDescription());
      group.setTitle(g.getDescription());
      group.setSelect(true);
      ArrayList<ShortcutItem> items = new ArrayList<ShortcutItem>();
      for(IFavoritesItem i : g.getList()) {
        ShortcutItem item = new ShortcutItem();
        item.setId(group.getId() + "-item-" + i.getTitle());
        item.setTitle(i.getTitle());
        item.setAction(i.getAction());
        item.setApplication(i.getApplication());
        item.setArgument(i.getArgument());
        item.setGroup(group.getId());
        item.setPath(i.getSessionPath());
        item.setType(i.getType());
        item.setSelect(true);
        items.add(item);
      }
      group.setItems(items);
      m_groups.add(group);
    }
  }

}
