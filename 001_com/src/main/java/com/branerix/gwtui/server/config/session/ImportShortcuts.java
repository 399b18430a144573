/*
 * Shows a modal detail dialog where the user ticks shortcut groups and items, then appends the
 * ticked ones as favorites groups to the Favorites JSON stored in the user profile. The
 * constructor indexes groups and items by id in two insertion-ordered maps, and each form field is
 * named by one of those ids. onChangeEvent therefore maps a changed field straight to its group or
 * item and changes the selection flags held on those shared objects. After each change the whole
 * selection and the enablement of OK are sent again. onSave merges the selection into the stored
 * favorites, adding a numeric suffix to clashing group titles, and saves the profile.
 */
package com.branerix.gwtui.server.config.session;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.server.config.UserProfile;
import com.branerix.gwtui.server.config.forms.ImportShortcutsForm;
import com.branerix.gwtui.server.shortcuts.ShortcutGroup;
import com.branerix.gwtui.server.shortcuts.ShortcutItem;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;
import com.branerix.gwtui.shared.persist.FavoritesUtil;
import com.branerix.gwtui.shared.persist.IFavoritesGroup;
import com.branerix.gwtui.shared.persist.IFavoritesGroupList;
import com.branerix.gwtui.shared.persist.IFavoritesItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ImportShortcuts extends FourGLWebSession
{
  private final UserProfile m_userProfile;
  private ImportShortcutsForm m_formDefinition = null;
  /**
   * Keyed by group id in the order of the input list; that order fixes the order of field updates
   * and of the appended favorites groups.
   */
  private LinkedHashMap<String, ShortcutGroup> m_shortcutGroups = new LinkedHashMap<String, ShortcutGroup>();
  /**
   * Keyed by item id across all groups; if two items share an id, the one put last is kept here.
   */
  private LinkedHashMap<String, ShortcutItem> m_shortcutItems = new LinkedHashMap<String, ShortcutItem>();

  private FavoritesUtil m_favoritesUtil;

  public ImportShortcuts(ApplicationState a_application, String a_code, String a_title, UserProfile a_userProfile,
      ArrayList<ShortcutGroup> a_groupList, FavoritesUtil favoritesUtil)
  {
    super(a_application, a_code, a_title);
    m_userProfile = a_userProfile;
    m_favoritesUtil = favoritesUtil;
    handleGroupList(a_groupList);
  }

  private void handleGroupList(ArrayList<ShortcutGroup> a_groupList)
  {
    for (ShortcutGroup group : a_groupList)
    {
      m_shortcutGroups.put(group.getId(), group);
      for(ShortcutItem item: group.getItems())
      {
        m_shortcutItems.put(item.getId(), item);
      }
    }
  }

  @Override
  public void onSessionStart()
  {
    // Must be built before createForm, which reads the model data and fields from it.
    m_formDefinition = new ImportShortcutsForm(getApplicationState(), m_shortcutGroups);
    SessionUpdate update = getSessionUpdate();
    update.setMode(SessionUpdate.SessionMode.DETAIL);
    update.setModal(true);
    Form form = createForm();
    update.setForm(form);
    // Pushes the initial selection flags before the first user change.
    sendFieldUpdates();
    sendCommandUpdates();
  }

  @Override
  public boolean onChangeEvent(ChangeInfo changeInfo, FocusInfo a_to)
  {
    String fieldName = changeInfo.getField();
    // Boolean.parseBoolean yields true only for "true" in any letter case; every other value, null
    // included, counts as deselected.
    boolean selected = Boolean.parseBoolean(changeInfo.getValue());
    // A field name is either a group id, which sets the group and all its supported items
    // together, or an item id.
    if(m_shortcutGroups.containsKey(fieldName))
    {
      ShortcutGroup group = m_shortcutGroups.get(fieldName);
      group.setSelect(selected);
      for(ShortcutItem item: group.getItems())
      {
        // Unsupported items keep their state; they are also shown disabled, so the user can never
        // tick them.
        if(item.isSupported())
        {
          m_shortcutItems.get(item.getId()).setSelect(selected);
        }
      }
    }
    else
    {
      ShortcutItem item = m_shortcutItems.get(fieldName);
      item.setSelect(selected);
      // Ticking an item also selects its group so that mergeFavorites exports it; unticking an
      // item leaves the group selected, and the group is then exported with the items still
      // ticked, possibly none.
      if (selected)
      {
        String groupId = item.getGroup();
        if (!m_shortcutGroups.get(groupId).isSelected())
        {
          m_shortcutGroups.get(groupId).setSelect(true);
        }
      }
    }
    sendFieldUpdates();
    sendCommandUpdates();
    return true;
  }

  @Override
  public boolean onSave()
  {
    // A null result means no group is selected; the profile is then left unchanged and false is
    // returned.
    IFavoritesGroupList list = mergeFavorites();
    if (list != null)
    {
      // The full merged list, old groups plus new ones, replaces the stored Favorites value.
      m_userProfile.setClientData("Favorites", m_favoritesUtil.toJson(list));
      if (getApplicationState().getConfigManager().saveUserProfile(m_userProfile))
      {
        sendMessage(Message.Severity.WARNING, "favorites.import.success");
        return true;
      }
    }
    return false;
  }

  private IFavoritesGroupList mergeFavorites()
  {
    if (!hasSelectedGroups())
    {
      return null;
    }
    // Starts from an empty list when nothing is stored; otherwise the parsed stored list is reused
    // and its group list is extended in place.
    IFavoritesGroupList list = m_favoritesUtil.createFavoritesGroupList();
    List<IFavoritesGroup> groupList = new ArrayList<IFavoritesGroup>();
    String favoritesJson = m_userProfile.getClientData("Favorites");
    if(StringUtils.isNotEmpty(favoritesJson))
    {
      list = m_favoritesUtil.fromJson(favoritesJson);
      groupList = list.getList();
    }

    // Grows as groups are added, so two imported groups with the same title also get distinct
    // suffixes.
    ArrayList<String> currentTitles = new ArrayList<String>();
    for (IFavoritesGroup group : groupList)
    {
      currentTitles.add(group.getDescription());
    }

    for (Map.Entry<String, ShortcutGroup> groupEntry : m_shortcutGroups.entrySet())
    {
      ShortcutGroup group = groupEntry.getValue();
      if (group.isSelected())
      {
        IFavoritesGroup iGroup = m_favoritesUtil.createFavoritesGroup();

        // Example: title "Sales" with existing "Sales" and "Sales(1)" gives 2, and the group is
        // stored as "Sales(2)".
        int incrementalValue = checkGroupTitle(group.getTitle(), currentTitles);
        String groupTitle = group.getTitle();
        if (incrementalValue > 0)
        {
          groupTitle += "(" + incrementalValue + ")";
        }
        iGroup.setDescription(groupTitle);
        iGroup.setCollapsedState(true);
        currentTitles.add(groupTitle);
        List<IFavoritesItem> items = new ArrayList<IFavoritesItem>();
        for (ShortcutItem item : group.getItems())
        {
          // Only items that are both supported and ticked are exported, so a selected group with
          // no such item adds an empty group.
          if (item.isSupported() && item.isSelected())
          {
            IFavoritesItem iItem = m_favoritesUtil.createFavoritesItem();
            iItem.setTitle(item.getTitle());
            iItem.setAction(item.getAction());
            iItem.setSessionPath(item.getPath());
            iItem.setType("session");
            iItem.setApplication(item.getApplication().toString());
            iItem.setIsDem(item.isDem());
            iItem.setArgument(item.getArgument());
            items.add(iItem);
          }
        }
        iGroup.setList(items);
        groupList.add(iGroup);
      }
    }
    list.setList(groupList);
    return list;
  }

  private boolean hasSelectedGroups()
  {
    for (Map.Entry<String, ShortcutGroup> group : m_shortcutGroups.entrySet())
    {
      if(group.getValue().isSelected())
      {
        return true;
      }
    }
    return false;
  }

  // Returns the lowest number suffix "(n)" that makes the group title unique, or 0 if the title is not yet used.
  private int checkGroupTitle(String groupTitle, ArrayList<String> titlesList)
  {
    int number = 0;
    ArrayList<Integer> results = new ArrayList<Integer>();
    // The quoted title followed by "(digits)"; the pattern has no anchors, and the startsWith
    // check only makes sure the title begins with the group title.
    String regexExpression = RegExp.quote(groupTitle) + "\\(([\\d]+)\\)";
    RegExp regExp = RegExp.compile(regexExpression);
    for (String title : titlesList)
    {
      if (title.equals(groupTitle))
      {
        number = 1;
      }
      else if(title.startsWith(groupTitle))
      {
        MatchResult matcher = regExp.exec(title);
        if (matcher != null)
        {
          // GWT counts group 0 in getGroupCount, so 2 means the single digit group was captured.
          if (matcher.getGroupCount() == 2)
          {
            results.add(Integer.parseInt(matcher.getGroup(1)));
          }
        }
      }
    }
    if (results.size() > 0)
    {
      // Counting starts at 1 when the bare title exists and at 0 otherwise. Existing "Sales" and
      // "Sales(2)" give 1, and only "Sales(1)" gives 0, so the bare title is kept.
      while (results.contains(number))
      {
        number++;
      }
    }
    return number;
  }

  private Form createForm()
  {
    Form form = new Form();
    form.setModel(m_formDefinition.getModelData());
    addRightToolbar(form);
    addLeftToolbar(form);
    form.setPages(new Form.Page[] { new Form.Page("test", m_formDefinition.getFields(), null) });
    return form;
  }

  protected void addLeftToolbar(Form form)
  {
    CommandId cmdId1 = new CommandId(CommandId.Type.STANDARD, "file.save_and_close");
    CommandId cmdId2 = new CommandId(CommandId.Type.STANDARD, "file.close");
    Form.ToolBar.Item item1 = new Form.ToolBar.Item(cmdId1, null, getLabel("mess.ok"), false, false, false);
    Form.ToolBar.Item item2 = new Form.ToolBar.Item(cmdId2, null, getLabel("mess.cancel"), false, false, false);
    Form.ToolBar toolBar2 = new Form.ToolBar(new Form.ToolBar.Item[] { item1, item2 }, false);
    form.addToolBar(false, toolBar2);
  }

  private void sendFieldUpdates()
  {
    SessionUpdate update = getSessionUpdate();

    TupleUpdate tuple = new TupleUpdate();
    // All selection fields live in one tuple, number 1, since the dialog shows a single record.
    tuple.setNumber(1);

    for (Map.Entry<String, ShortcutGroup> group : m_shortcutGroups.entrySet())
    {
      FieldUpdate field = new FieldUpdate();
      field.setName(group.getKey());
      // Flags go to the client as the YesOrNo enum value, not as "true" or "false".
      field.setValue(String.valueOf(YesOrNo.valueOf(group.getValue().isSelected()).enumValue()));
      tuple.addFieldUpdate(field);
    }

    for (Map.Entry<String, ShortcutItem> favorite : m_shortcutItems.entrySet())
    {
      FieldUpdate field = new FieldUpdate();
      field.setName(favorite.getKey());
      field.setValue(String.valueOf(YesOrNo.valueOf(favorite.getValue().isSelected()).enumValue()));
      field.setState(favorite.getValue().isSupported() ? VisualState.ENABLED : VisualState.DISABLED);
      tuple.addFieldUpdate(field);
    }

    update.addTupleUpdate(tuple);
  }

  private void sendCommandUpdates()
  {
    SessionUpdate update = getSessionUpdate();
    CommandUpdate command = new CommandUpdate();

    command.setId(new CommandId(CommandId.Type.STANDARD, "file.save_and_close"));
    // OK is enabled only while some group is selected, which matches the null return of
    // mergeFavorites that makes onSave fail.
    command.setState(hasSelectedGroups() ? VisualState.ENABLED : VisualState.DISABLED);
    update.addCommandUpdate(command);

    command = new CommandUpdate();
    command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
    command.setState(VisualState.ENABLED);

    update.addCommandUpdate(command);
  }
}
