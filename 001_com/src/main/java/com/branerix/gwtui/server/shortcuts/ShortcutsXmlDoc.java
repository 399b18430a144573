/*
 * Reads a shortcuts XML file into an ordered map from each COMPONENT's NAME to its own ordered map
 * of PROPERTY NAME to text. Parsing runs in the constructor, so getGroups returns the finished
 * result. Only COMPONENT elements inside the first CATEGORY named shortcuts are read, and each one
 * is handed to GroupElement to collect its properties.
 */
package com.branerix.gwtui.server.shortcuts;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.config.XmlDoc;

import java.io.File;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShortcutsXmlDoc {

  private static final String ELT_CATEGORY = "CATEGORY";
  private static final String ELT_COMPONENT = "COMPONENT";
  private static final String ELT_PROPERTY = "PROPERTY";
  private static final String ATTR_NAME = "NAME";

  private XmlDoc m_xmlDoc;
  /**
   * LinkedHashMap keeps document order; a repeated component name overwrites the earlier value but
   * keeps its original position.
   */
  private LinkedHashMap<String,LinkedHashMap<String,String>> m_groups;

  public ShortcutsXmlDoc(File shortcutsFile) throws ConfigurationException {
    m_groups = new LinkedHashMap<String, LinkedHashMap<String,String>>();
    m_xmlDoc = XmlDoc.parseFrom(shortcutsFile);
    extractInformation();
  }

  /**
   * A missing document element raises ConfigurationException, while a document with no children or
   * no shortcuts category just leaves the map empty.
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
      // getElementsByTagName matches descendants at any depth, not only direct children of the
      // category.
      NodeList components = category.getElementsByTagName(ELT_COMPONENT);
      for(int i = 0; i < components.getLength(); i++) {
        Element component = (Element) components.item(i);
        GroupElement group = new GroupElement(component);
        m_groups.put(group.getId(), group.getShortcuts());
      }
    }
    if(document == null) {
      throw new ConfigurationException("Missing information in the shortcuts file " 
          + m_xmlDoc.getFile().getAbsolutePath());
    }
  }

  public LinkedHashMap<String,LinkedHashMap<String,String>> getGroups() {
    return m_groups;
  }

  /**
   * Represents a group in the shortcuts xml file.
   */
  private static class GroupElement {
    private String m_id;
    private LinkedHashMap<String,String> m_shortcuts;

    public GroupElement(Element e) {
      m_shortcuts = new LinkedHashMap<String,String>();
      extractInformation(e);
    }

    /**
     * getAttribute yields an empty string when NAME is absent, so such components and properties
     * are keyed by "".
     */
    protected void extractInformation(Element e) {
      m_id = e.getAttribute(ATTR_NAME);
      // ----- EXTRACT XML DATA FROM THE DOCUMENT
      if(e.hasChildNodes()) {
        // PROPERTY elements nested at any depth are collected; for duplicate NAME values the last
        // text wins.
        NodeList childs = e.getElementsByTagName(ELT_PROPERTY);
        for(int i = 0; i < childs.getLength(); i++) {
          Element shortcutElement = (Element) childs.item(i);
          m_shortcuts.put(shortcutElement.getAttribute(ATTR_NAME), shortcutElement.getTextContent());
        }
      }
    }

    public String getId() {
      return m_id;
    }

    public LinkedHashMap<String,String> getShortcuts() {
      return m_shortcuts;
    }

  }

}
