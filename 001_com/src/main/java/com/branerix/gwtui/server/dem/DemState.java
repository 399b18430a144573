/*
 * Holds per-session DEM state shared by the DLL call classes: the selected company, the log and
 * fin companies, the user, display options and two lookup tables of navigation nodes. Both tables
 * are filled only by addNavNode, under the same key, so a client node and its backend DemNavNode
 * are found together. Role entries get a "role" prefix on their key, which keeps a role apart from
 * another node with the same ID.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.config.TriState;
import com.branerix.gwtui.shared.DemInfo;
import com.branerix.gwtui.shared.NodeType;
import com.branerix.gwtui.shared.navigation.BaseNode;

import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;

/**
 * Encapsulates Dem state.
 */
public class DemState {

  private final ApplicationState m_applicationState;

  private DemCompanyId m_company;

  private String m_logCompany;
  private String m_finCompany;

  private final String m_user;

  /**
   * Hashtable rejects null keys and values, so addNavNode must never be given a null node.
   */
  private final Hashtable<String, BaseNode> m_simpleNavNodes;

  private final Hashtable<String, DemNavNode> m_complexNavNodes;

  private final int m_tgintVersion;

  private final TriState m_onlyMain;
  private final TriState m_showExcluded;

  public DemState(ApplicationState a_applicationState, String a_demUser, TriState a_onlyMain, TriState a_showExcluded,
          int a_tgintVersion) {
    m_company = null;
    m_logCompany = null;
    m_finCompany = null;
    m_simpleNavNodes = new Hashtable<String, BaseNode>();
    m_complexNavNodes = new Hashtable<String, DemNavNode>();
    m_applicationState = a_applicationState;
    // A null or whitespace-only user is stored as an empty string, so getUser never returns null.
    if (StringUtils.isNotBlank(a_demUser)) {
      m_user = a_demUser;
    } else {
      m_user = "";
    }
    m_onlyMain = a_onlyMain;
    m_showExcluded = a_showExcluded;
    m_tgintVersion = a_tgintVersion;
  }

  public String getUser() {
    return m_user;
  }

  public void setCompany(DemCompanyId company) {
    this.m_company = company;
  }

  public DemCompanyId getCompany() {
    return m_company;
  }

  public ApplicationState getApplicationState() {
    return m_applicationState;
  }

  public void addNavNode(String a_id, BaseNode a_simpleNode, DemNavNode a_complexNode) {
    boolean role = a_complexNode.getType() == NodeType.ROLE;
    // The role flag comes from the backend node's type, so lookups must pass the same flag; e.g.
    // id "5" of a ROLE is stored under "role5".
    m_simpleNavNodes.put(getId(a_id, role), a_simpleNode);
    m_complexNavNodes.put(getId(a_id, role), a_complexNode);
  }

  private String getId(String a_id, boolean a_role) {
    return (a_role ? "role" + a_id : a_id);
  }

  public BaseNode getSimpleNavNode(String a_id, boolean a_role) {
    return m_simpleNavNodes.get(getId(a_id, a_role));
  }

  public DemNavNode getComplexNavNode(String a_id, boolean a_role) {
    return m_complexNavNodes.get(getId(a_id, a_role));
  }

  public String getLogCompany() {
    return m_logCompany;
  }

  public void setLogCompany(String logCompany) {
    this.m_logCompany = logCompany;
  }

  public String getFinCompany() {
    return m_finCompany;
  }

  public void setFinCompany(String finCompany) {
    this.m_finCompany = finCompany;
  }

  public DemInfo createDemInfo() {
    DemInfo demInfo = new DemInfo();
    // Requires setCompany to have been called first; with no company set, getCompany() is null and
    // this throws NullPointerException.
    demInfo.setCompany(getCompany().getCompany());
    demInfo.setModel(getCompany().getModel());
    demInfo.setVersion(getCompany().getVersion());
    demInfo.setUser(getUser());
    return demInfo;
  }

  public TriState getOnlyMain() {
    return m_onlyMain;
  }

  public TriState getShowExcluded() {
    return m_showExcluded;
  }

  public int getTgintVersion() {
    return m_tgintVersion;
  }
}
