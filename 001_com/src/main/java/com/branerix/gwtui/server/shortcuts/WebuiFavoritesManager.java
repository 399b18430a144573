/*
 * Converts the shortcuts CATEGORY of an already parsed XML configuration into ShortcutGroup
 * objects during construction. Each COMPONENT becomes a group. Its PROPERTY named groupdata
 * supplies the title, and every other PROPERTY holds one shortcut encoded as key="value"; pairs,
 * which parseShortcut decodes with regular expressions. Paths are then rewritten into the
 * serialized <p id="..."/> node form.
 */
package com.branerix.gwtui.server.shortcuts;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.config.XmlDoc;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebuiFavoritesManager implements IFavoritesManager {


  private static final String ELT_CATEGORY = "CATEGORY";
  private static final String ELT_COMPONENT = "COMPONENT";
  private static final String ELT_PROPERTY = "PROPERTY";
  private static final String ATTR_NAME = "NAME";

  private XmlDoc m_xmlDoc;

  public static enum Property {
    desc,
    appl,
    type,
    action,
    path,
    argument1;
  };

  private ArrayList<ShortcutGroup> m_groups;

  public WebuiFavoritesManager(XmlDoc xmlDoc) throws ConfigurationException {
    m_groups = new ArrayList<ShortcutGroup>();
    m_xmlDoc = xmlDoc;
    extractInformation();
  }

  public ArrayList<ShortcutGroup> getGroups() {
    return m_groups;
  }

  /**
   * No document element raises ConfigurationException, while a document with no children or no
   * CATEGORY named shortcuts gives an empty list.
   */
  private void extractInformation() throws ConfigurationException {
    Element document = m_xmlDoc.getDocumentElement();
    if(document != null && document.hasChildNodes()) {
      // STEP 1: FIND THE SHORTCUTS CATEGORY
      NodeList list = document.getElementsByTagName(ELT_CATEGORY);
      Element category = null;
      for(int i = 0; i < list.getLength(); i++) {
        Element element = (Element) list.item(i);
        if(element.getAttribute(ATTR_NAME).equals("shortcuts")) {
          category = element;
          break;
        }
      }
      if(category == null) {
        return;
      }
      NodeList components = category.getElementsByTagName(ELT_COMPONENT);
      for(int i = 0; i < components.getLength(); i++) {
        Element component = (Element) components.item(i);
        ShortcutGroup group = parseGroup(component);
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
      group.setId(groupElement.getAttribute(ATTR_NAME));
      ArrayList<ShortcutItem> items = new ArrayList<ShortcutItem>();
      NodeList shortcuts = groupElement.getElementsByTagName(ELT_PROPERTY);
      for(int i = 0; i < shortcuts.getLength(); i++) {
        Element shortcutEle = (Element) shortcuts.item(i);
        if(shortcutEle.getAttribute(ATTR_NAME).equals("groupdata")) {
          group.setTitle(shortcutEle.getTextContent());
        } else {
          ShortcutItem shortcutItem = parseShortcut(shortcutEle.getTextContent());
          // Item ids join the group NAME and the property NAME, e.g. COMPONENT g1 and PROPERTY s2
          // give g1-s2.
          shortcutItem.setId(group.getId() + "-" + shortcutEle.getAttribute(ATTR_NAME));
          shortcutItem.setGroup(group.getId());
          // Only shortcuts with a recognised type and application start selected.
          shortcutItem.setSelect(shortcutItem.isSupported());
          items.add(shortcutItem);
        }
      }
      group.setItems(items);
    }
    return group;
  }

  private ShortcutItem parseShortcut(String shortcutStr) {
    ShortcutItem item = new ShortcutItem();
    item.setTitle(getPropertyValue(Property.desc, shortcutStr));
    item.setApplication(getPropertyValue(Property.appl, shortcutStr));
    item.setType(getPropertyValue(Property.type, shortcutStr));
    item.setAction(getPropertyValue(Property.action, shortcutStr));
    // The raw path must be stored first, because getPathProperty reads it back through
    // item.getPath() when it splits and serializes it; its result then replaces the raw value.
    item.setPath(getPropertyValue(Property.path, shortcutStr));
    item.setPath(getPathProperty(item, shortcutStr));
    item.setArgument(getPropertyValue(Property.argument1, shortcutStr));
    FavoriteUtils.checkAction(item);
    return item;
  }

  private String getPropertyValue(Property property, String text) {
    // The prefix lets the key start the text or follow a ; or a #P# marker, and the lazy group
    // stops at the first "; so for desc="Orders";appl="erp"; the key appl yields erp.
    final String regexExpression = "(:?^|.*;|.*#P#)" + property.toString() + "=\"(.*?)\";";
    String result = "";
    RegExp regExp = RegExp.compile(regexExpression);
    MatchResult matcher = regExp.exec(text.trim());
    if(matcher != null) {
      // The last group is the quoted value; an absent key leaves the empty string.
      result = matcher.getGroup(matcher.getGroupCount() - 1);
    }
    return result;
  }

  /**
   * Chooses the path format from application and type. DEM help paths keep the node part before
   * the ,<demhelp marker and append a demhelp node. Other DEM paths are serialized if they are not
   * already. Non-DEM paths get a root node in front.
   */
  private String getPathProperty(final ShortcutItem item, final String pathStr) {
    String path = "";
    if(item.isDem()) {
      if(item.getType() == ShortcutItem.Type.demhelp) {
        final String regexExpression = "(:?^|.*;)path=\"(.*?)(:?,<demhelp.*)\"";
        RegExp regExp = RegExp.compile("(:?^|.*;)path=\"(.*?)(:?,<demhelp.*)\"");
        MatchResult matcher = regExp.exec(pathStr);
        String groupStr = "";
        if(matcher != null) {
          // ---- RETRIEVE LAST GROUP.
          groupStr = matcher.getGroup(matcher.getGroupCount() - 1);
          // ---- PATH IS ALREADY SERIALIZED. RETRIEVE ONLY PATH ----
          for(int i = 0; i < matcher.getGroupCount(); i++) {
            if(matcher.getGroup(i).startsWith("<p id=")) {
              groupStr = matcher.getGroup(i);
              break;
            }
          }
          // The kept node part, e.g. <p id="a"/>, gains a trailing <p id="demhelp"/>; text without
          // the ,<demhelp marker leaves the path empty.
          path = groupStr + ",<p id=\"demhelp\"/>";
        }  
      } else {
        path = getPropertyValue(Property.path, pathStr);
        // ---- CHECKS WHETHER THE PATH IS ALREADY SERIALIZED ----
        if(path.indexOf("<p ") == -1) {
          final String[] parts = item.getPath().split(",");
          path = FavoriteUtils.serializePath(Arrays.asList(parts));
        }
        // ---- SERIALIZE A TRAILING 0000 NODE
        if(path.endsWith("/>,0000")) {
          // Turns a bare trailing id into a node, e.g. <p id="a"/>,0000 becomes <p id="a"/>,<p
          // id="0000"/>.
          path = path.replace(",0000", ",<p id=\"0000\"/>");
        }
      }
    } else {
      // --- NOT DEM ---
      final String[] parts = item.getPath().split(",");
      if(parts.length > 0) {
        // For example, the raw path A,B becomes <p id="root"/>,<p id="A"/>,<p id="B"/>.
        path = "<p id=\"root\"/>,"
            + FavoriteUtils.serializePath(Arrays.asList(parts));
      }
    }
    return path;
  }

}
