/*
 * Converts the first shortcutbar element of a parsed XML configuration into ShortcutGroup objects
 * during construction. Each group element takes its title from an atr named label and yields one
 * ShortcutItem per shortcut child. A shortcut's first child element names its kind, which decides
 * the application and general type; its atr and nested context elements supply the label, id,
 * argument, activity code and path. Two counters run across the whole document, so group and
 * shortcut ids are numbered in reading order.
 */
package com.branerix.gwtui.server.shortcuts;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.config.XmlDoc;
import com.branerix.gwtui.server.shortcuts.ShortcutItem.Application;
import com.branerix.gwtui.server.shortcuts.ShortcutItem.Type;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorktopFavoritesManager implements IFavoritesManager {

  /**
   * Element names of the shortcut kinds read from the XML; toEnum maps any other name, or null, to
   * unsupported.
   */
  public static enum WebtopShortcutType {
    open_erp_folder_event,
    open_erp_session_event,
    open_erp_shortcut_event,
    view_process,
    view_repository_help,
    start_application,
    unsupported;

    public static WebtopShortcutType toEnum(String value) {
      try {
        return valueOf(value);
      } catch(Exception ex) {
        return WebtopShortcutType.unsupported;
      }
    }
  };

  private static final String ELT_SHORTCUTBAR = "shortcutbar";
  private static final String ELT_GROUP = "group";
  private static final String ELT_ATR = "atr";
  private static final String ELT_SHORTCUT = "shortcut";
  private static final String ELT_CONTEXT = "context";

  private static final String ATTR_NAME = "name";

  private static final String VALUE_ID = "id";
  private static final String VALUE_TYPE = "type";
  private static final String VALUE_LABEL = "label";
  private static final String VALUE_ARG = "argument";
  private static final String VALUE_HELP = "help";
  private static final String VALUE_PROCESS = "process";
  private static final String VALUE_APPLICATION = "application";
  private static final String VALUE_ACTIVITY_CODE = "activity_code";
  private static final String VALUE_APP_BY_SUPPORT_APP = "app_by_support_app";
  private static final String VALUE_MANUAL = "manual";

  /**
   * Next free numbers for group-N and shortcut-N ids; they are never reset, so the numbering runs
   * across all groups.
   */
  private int m_groupId = 0;
  private int m_shortcutId = 0;
  private XmlDoc m_xmlDoc;
  private ArrayList<ShortcutGroup> m_groups;

  public WorktopFavoritesManager(XmlDoc xmlDoc) throws ConfigurationException {
    m_groups = new ArrayList<ShortcutGroup>();
    m_xmlDoc = xmlDoc;
    extractInformation();
  }

  public ArrayList<ShortcutGroup> getGroups() {
    return m_groups;
  }

  /**
   * item(0) returns null when no shortcutbar exists, which ends parsing with an empty list. A
   * missing document element raises ConfigurationException, and a childless one leaves the list
   * empty.
   */
  private void extractInformation() throws ConfigurationException {
    Element document = m_xmlDoc.getDocumentElement();
    if(document != null && document.hasChildNodes()) {
      // STEP 1: FIND THE SHORTCUT BAR
      NodeList list = document.getElementsByTagName(ELT_SHORTCUTBAR);
      Element shortcutbar = null;
      if(list.getLength() >= 0) {
        shortcutbar = (Element) list.item(0);
      }
      if(shortcutbar == null) {
        return;
      }
      // Group elements at any depth below the shortcutbar are read, each taking the next group
      // number.
      NodeList groups = shortcutbar.getElementsByTagName(ELT_GROUP);
      for(int i = 0; i < groups.getLength(); i++) {
        Element groupEle = (Element) groups.item(i);
        ShortcutGroup group = parseGroup(groupEle);
        if(group != null) {
          m_groups.add(group);
        }
      }
    }
    if(document == null) {
      throw new ConfigurationException("Missing information in the shortcuts file "
          + m_xmlDoc.getFile().getAbsolutePath());
    }
  }

  private ShortcutGroup parseGroup(Element groupElement) {
    ShortcutGroup group = null;
    if(groupElement != null) {
      group = new ShortcutGroup();
      group.setId("group-" + m_groupId);
      m_groupId++;
      ArrayList<ShortcutItem> items = new ArrayList<ShortcutItem>();
      // Only direct children are examined, so a label atr nested deeper does not set the title.
      NodeList children = groupElement.getChildNodes();
      for(int i = 0; i < children.getLength(); i++) {
        if(children.item(i).getNodeType() == Node.ELEMENT_NODE) {
          Element child = (Element) children.item(i);
          if(child.getNodeName().equals(ELT_ATR)
              && child.getAttribute(ATTR_NAME).equals(VALUE_LABEL)) {
            group.setTitle(child.getTextContent());
          } else if(child.getNodeName().equals(ELT_SHORTCUT)) {
            ShortcutItem shortcut = createShortcut(child);
            if(shortcut != null) {
              shortcut.setId("shortcut-" + m_shortcutId);
              // m_groupId was already incremented for this group, so subtracting one gives its own
              // id; e.g. the first group is group-0 and its shortcuts point to group-0.
              shortcut.setGroup("group-" + (m_groupId - 1));
              m_shortcutId++;
              items.add(shortcut);
            }
          }
        }
      }
      group.setItems(items);
    }
    return group;
  }

  /**
   * Only the first element child is used. With none, or when parseERPShortcut rejects it, the
   * result is null and the shortcut is skipped.
   */
  private ShortcutItem createShortcut(Element shortcutElement) {
    ShortcutItem item = null;
    if(shortcutElement != null) { 
      NodeList children = shortcutElement.getChildNodes();
      for(int i = 0; i < children.getLength(); i++) {
        if(children.item(i).getNodeType() == Node.ELEMENT_NODE) {
          Element shortcut = (Element) children.item(i);
          WebtopShortcutType type = WebtopShortcutType.toEnum(shortcut.getNodeName());
          item = new ShortcutItem();
          // Application and type must be set before parseERPShortcut, which reads isDem for the
          // root prefix and isSupported for the selection.
          item.setApplication(getApplication(type));
          item.setType(convertToGeneralAppl(type));
          item = parseERPShortcut(shortcut, item);
          break;
        }
      }
    }
    return item;
  }

  /**
   * Collects atr values by name, with a later duplicate replacing an earlier one, and builds the
   * path from context elements. A shortcut with neither an id nor a path is rejected with null.
   */
  private ShortcutItem parseERPShortcut(Element shortcutElement, ShortcutItem item) {
    NodeList children = shortcutElement.getChildNodes();
    String id = "";
    String label = "";
    String argument = "";
    String path = "";
    String activityCode = "";
    for(int i = 0; i < children.getLength(); i++) {
      if(children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        Element e = (Element) children.item(i);
        if(e.getNodeName().equals(ELT_ATR)) {
          String attr = e.getAttribute(ATTR_NAME);
          if(attr.equals(VALUE_LABEL)) {
            label = e.getTextContent();
          } else if(attr.equals(VALUE_ID)) {
            id = e.getTextContent(); 
          } else if(attr.equals(VALUE_ACTIVITY_CODE)) {
            activityCode = e.getTextContent();
          } else if(attr.equals(VALUE_ARG)) {
            argument = e.getTextContent();
          }
        } else if(e.getNodeName().equals(ELT_CONTEXT)) {
          List<String> ctx = parseContext(new ArrayList<String>(), e);
          if(ctx.size() > 0) {
            if(!item.isDem()) {
              // ERP paths start with a root node and DEM paths do not: for ERP, context ids 0012
              // and 0034 give <p id="root"/>,<p id="0012"/>,<p id="0034"/>.
              path = "<p id=\"root\"/>,";
            }
            path += FavoriteUtils.serializePath(ctx);
          }
        }
      }
    }
    if(StringUtils.isEmpty(id) && StringUtils.isEmpty(path)) {
      return null;
    }
    item.setTitle(label);
    item.setPath(path);
    item.setArgument(argument);
    item.setSelect(item.isSupported());
    WebtopShortcutType type = WebtopShortcutType.toEnum(shortcutElement.getNodeName());
    // start_application shortcuts act on their activity code; all other kinds act on their id.
    item.setAction(type == WebtopShortcutType.start_application ? activityCode : id);
    FavoriteUtils.checkAction(item);
    return item;
  }

  /**
   * Walks atr elements in order. An atr named type sets the current segment kind, and a following
   * atr named id adds one path entry unless that kind is user, dmb_folder or erp_root. An id seen
   * before any type is kept unchanged, because the kind starts as the empty string.
   */
  private List<String> parseContext(List<String> path, Element contextElement) {
    NodeList children = contextElement.getChildNodes();
    String pathSegment = "";
    for(int i = 0; i < children.getLength(); i++) {
      if(children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        Element e = (Element) children.item(i);
        if(e.getNodeName().equals(ELT_ATR)) {
          String attr = e.getAttribute(ATTR_NAME);
          if(attr.equals(VALUE_TYPE)) {
            pathSegment = e.getTextContent();
          } else if(attr.equals(VALUE_ID) && isValidPathSegment(pathSegment)) {
            String seg = e.getTextContent();
            if(isPathApplicationOrProcess(pathSegment)) {
              // --- PAD THE ID WITH LEADING ZEROS TO FOUR DIGITS
              int n = 4 - seg.length(); 
              // Ids shorter than four characters are left-padded, e.g. 7 becomes 0007; longer ids
              // are kept because n is then zero or negative.
              for(int j = 0; j < n; j++) {
                seg = "0" + seg;
              }
            } else if(pathSegment.equals(VALUE_HELP)) {
              seg = "demhelp";
            }
            path.add(seg);
          }
        } else if(e.getNodeName().equals(ELT_CONTEXT)) {
          // A nested context continues the same list and its result is returned at once, so
          // elements after it in this context are not read.
          return parseContext(path, e);
        }
      }
    }
    return path;
  }


  private boolean isPathApplicationOrProcess(String pathSegment) {
    return pathSegment.equals(VALUE_APPLICATION)
      || pathSegment.equals(VALUE_PROCESS)
      || pathSegment.equals(VALUE_APP_BY_SUPPORT_APP)
      || pathSegment.equals(VALUE_MANUAL);
  }

  private boolean isValidPathSegment(final String type) {
    return !type.equals("user")
        && !type.equals("dmb_folder")
        && !type.equals("erp_root");
  }

  private boolean isERPShortcut(final WebtopShortcutType type) {
    return type == WebtopShortcutType.open_erp_folder_event
        || type == WebtopShortcutType.open_erp_session_event
        || type == WebtopShortcutType.open_erp_shortcut_event;
  }

  /**
   * Only the three open_erp kinds count as ERP; every other kind, unsupported included, is treated
   * as DEM.
   */
  private Application getApplication(final WebtopShortcutType type) {
    return isERPShortcut(type) ? Application.erp : Application.dem;
  }

  /**
   * open_erp_folder_event falls to the default, so folder shortcuts get the unsupported type and
   * start unselected.
   */
  private Type convertToGeneralAppl(final WebtopShortcutType type) {
    switch(type) {
    case open_erp_session_event:
    case open_erp_shortcut_event:
      return Type.session;
    case view_process:
      return Type.processflow;
    case view_repository_help:
      return Type.demhelp;
    case start_application:
      return Type.application;
    default:
      return Type.unsupported;
    }
  }
}
