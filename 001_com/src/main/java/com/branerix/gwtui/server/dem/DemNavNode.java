/*
 * Holds the backend data for one DEM menu entry and derives the IDs that the client nodes use. The
 * raw id is an XML fragment; getUniqueId reads its id attribute, and getSimpleID puts the simple
 * IDs of the parent chain in front, joined by commas. The constructor rewrites application
 * entries, turning local ones into LOCAL_APP with the executable and its arguments as action, and
 * server ones into MESSAGE entries.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.shared.NodeType;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DemNavNode {

  private String m_id;

  private String m_label;

  private NodeType m_type;

  private String m_action;

  private String m_argument;

  private boolean m_hasChildren;

  private boolean m_showProcessChanged;

  private Date m_lastModified;

  /**
   * Parent link, used only to build the comma-separated simple ID.
   */
  private DemNavNode m_parent;

  public DemNavNode(DemNavNode a_parent, String a_id, String a_label, NodeType a_type, String a_action,
          String a_argument, boolean a_hasChildren, boolean a_showProcessChanged, Date a_lastModified) {
    this.m_id = a_id;
    this.m_label = a_label;
    this.m_type = a_type;
    this.m_action = a_action;
    this.m_argument = a_argument;
    this.m_hasChildren = a_hasChildren;
    this.m_showProcessChanged = a_showProcessChanged;
    this.m_lastModified = a_lastModified;
    this.m_parent = a_parent;

    if (NodeType.APPLICATION == a_type) {
      String id = a_id;

      // component.clse is found by a plain text search of the id, so only this exact spelling with
      // double quotes matches.
      if (id.indexOf("component.clse=\"1\"") != -1) {
        // Local
        Element app = (Element) XmlUtil.convertStringToNode(id);
        String arg = app.getAttribute("component.argu");
        if (!StringUtils.isEmpty(arg)) {
          // A leading space separates the arguments from the executable, e.g. exec a.exe and argu
          // -x give "a.exe -x".
          arg = " " + arg;
        } else {
          arg = "";
        }
        String execute = app.getAttribute("component.exec") + arg;
        this.m_type = NodeType.LOCAL_APP;
        this.m_action = execute;
        this.m_argument = "";
      } else if (id.indexOf("component.clse=\"2\"") != -1) {
        // Server
        this.m_type = NodeType.MESSAGE;
        // Server applications keep their action, and the argument now holds the message text.
        this.m_argument = "Starting server command is not allowed.";
      }
    }
  }

  /**
   * Returns an empty string when the text does not convert to an element.
   */
  private static String getIdFromNodeId(String a_nodeId) {
    Node node = XmlUtil.convertStringToNode(a_nodeId);
    if (node instanceof Element) {
      Element element = (Element) node;
      return element.getAttribute("id");
    }
    return "";
  }

  public String getSimpleID() {
    // Help and URL nodes use fixed segments instead of an id attribute, e.g. a URL under parents 5
    // and 12 gets "5,12,url".
    String id = (NodeType.DEMHELP == m_type) ? "demhelp" : (NodeType.URL == m_type) ? "url" : getIdFromNodeId(getId());
    return m_parent != null ? m_parent.getSimpleID() + "," + id : id;
  }

  public String getUniqueId() {
    return getIdFromNodeId(getId());
  }

  public String getId() {
    return m_id;
  }

  public String getLabel() {
    return m_label;
  }

  public String getIcon() {
    return getType().toString();
  }

  public NodeType getType() {
    return m_type;
  }

  public boolean hasChildren() {
    return m_hasChildren;
  }

  public String getAction() {
    return m_action;
  }

  public String getArgument() {
    return m_argument;
  }

  public Date getLastModifiedDate() {
    return m_lastModified;
  }

  public boolean getShowProcessChanged() {
    return m_showProcessChanged;
  }

  public boolean isHelpNode() {
    return m_type == NodeType.DEMHELP;
  }

  @Override
  public String toString() {
    return m_label + " (" + m_id + ")";
  }
}
