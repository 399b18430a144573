/*
 * Builds the DEM navigation menu from backend DLL calls and records every node it creates in the
 * shared DemState. getRootNode asks for the user's node once, stores the company attributes
 * returned in the dataset, and caches the resulting root folder. getChildNodes later looks up a
 * folder's stored pair of nodes in DemState, fetches its children with getdmbnodes and converts
 * each child element through handleNode. handleNode registers every node under its comma-separated
 * simple ID, so getChildNodes needs the parent to have been registered by an earlier getRootNode
 * or getChildNodes call.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.erp.IMenuCall;
import com.branerix.gwtui.shared.MessageException;
import com.branerix.gwtui.shared.NodeType;
import com.branerix.gwtui.shared.navigation.BaseNode;
import com.branerix.gwtui.shared.navigation.DemFolderNode;
import com.branerix.gwtui.shared.navigation.DemSessionNode;
import com.branerix.gwtui.shared.navigation.FolderNode;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DemMenuCall extends DemBackendFunctionCall implements IMenuCall {
  /**
   * Window in days during which a process counts as recently changed; handleNode converts it to
   * milliseconds, 7 * 24 * 60 * 60 * 1000 = 604,800,000.
   */
  private static final long NUM_DAYS_SHOW_PROCESS_CHANGED = 7;
  /**
   * Set after the first successful getRootNode; later calls return it without another backend
   * call.
   */
  private DemFolderNode m_rootNode = null;

  public DemMenuCall(BaanDLLCall a_dllcall, DemState a_state) {
    super(a_dllcall, a_state);
  }

  @Override
  public FolderNode getRootNode() throws BaanDLLCallException {
    if (m_rootNode != null) {
      return m_rootNode;
    }
    // Do not process further for an illegal company
    if ((getState().getCompany() != null) && getState().getCompany().isIllegal()) {
      // Returns null rather than throwing when the current company is marked illegal, so callers
      // must handle a null root.
      return null;
    }
    // Create Parameter for DEM dataset
    Parameter datasetParam = createDatasetParam();

    // Create Parameter for user
    Parameter userParam = new Parameter("user", "in");
    Element userElement = createUserElement();
    userParam.setValue(userElement);

    // Setup the call
    Parameter outNodeParam = new Parameter("output.node.id", "out");
    outNodeParam.setType("node");
    Parameter errParam = new Parameter("error.mess", "inout");
    errParam.setValue("");
    errParam.setStringLength(132);
    initDllCall("otgintwebtop", "getusernode", "i8", new Parameter[] { datasetParam, userParam, outNodeParam,
            errParam });
    execute();
    // Handle the result
    if ((getCall().getReturnLongValue() >= 0)
            && ((errParam.getStringValue() == null) || (errParam.getStringValue().length() <= 0))) {
      // The dataset parameter is read back after execute to pick up the company attributes it
      // carries.
      Element dataset = (Element) datasetParam.getXMLValue();
      if (dataset.hasAttribute("log.company")) {
        getState().setLogCompany(dataset.getAttribute("log.company"));
      }
      if (dataset.hasAttribute("fin.company")) {
        getState().setFinCompany(dataset.getAttribute("fin.company"));
      }

      Node rootMenuNode = outNodeParam.getXMLValue();
      // The first child is the user node
      Node userNode = rootMenuNode.getFirstChild();
      // A null parent makes the user node's simple ID its own id with no prefix, so it roots every
      // later code.
      BaseNode rootNode = handleNode(null, (Element) userNode);
      // handleNode returns a DemFolderNode only when has_childs is 1; a session node or a null
      // result for an unhandled type ends in a RuntimeException.
      if (rootNode instanceof DemFolderNode) {
        m_rootNode = (DemFolderNode) rootNode;
        // Update the DemState part with the company/model/version.
        getState().setCompany(
                new DemCompanyId(dataset.getAttribute("company"), dataset.getAttribute("model"), dataset
                        .getAttribute("version"), dataset.getAttribute("optimization.phase")));
        m_rootNode.setDemInfo(getState().createDemInfo());
      } else {
        throw new RuntimeException("Call to otgintwebtop.getusernode returned a node without children.");
      }
      return m_rootNode;
    } else {
      // Try to determine the error message from the result of the call
      String errorMsg = errParam.getStringValue();
      throw new MessageException(errorMsg);
    }
  }

  @Override
  public FolderNode getChildNodes(FolderNode a_parent, int a_levels) throws BaanDLLCallException {
    // Get the original type and id from DemParent
    boolean role = a_parent.getSubType() == NodeType.ROLE;
    DemNavNode complexNode = getState().getComplexNavNode(a_parent.getCode(), role);
    BaseNode baseNode = getState().getSimpleNavNode(a_parent.getCode(), role);
    FolderNode simpleNode;
    if (baseNode instanceof FolderNode) {
      simpleNode = (FolderNode) baseNode;
    } else {
      // With no stored folder for this code, a fresh DEM folder is used; it is not registered in
      // DemState, so its loaded flag does not last beyond this call.
      simpleNode = new FolderNode();
      simpleNode.setDem(true);
    }
    // Children are fetched once per stored folder; a folder already marked loaded is returned as
    // it is.
    if (simpleNode.isChildrenLoaded()) {
      return simpleNode;
    }
    // Retrieve the Dem Unique Id
    simpleNode.setUniqueId(complexNode.getUniqueId());

    // Get the children nodes
    Parameter outNodeParam = getChildren(complexNode.getId(), a_levels);

    return handleResult((Element) outNodeParam.getXMLValue(), simpleNode, complexNode);
  }

  /**
   * Runs getdmbnodes for one parent and returns the output parameter for the caller to read,
   * throwing a MessageException under the same rule as getRootNode.
   */
  private Parameter getChildren(String a_menuCode, int a_levels) throws BaanDLLCallException {
    // Create Parameter for DEM dataset
    Parameter datasetParam = createDatasetParam();

    // Create Parameter for parent code
    Parameter parentIDParam = new Parameter("parentID", "in");
    parentIDParam.setXMLValue(a_menuCode);

    // Setup the call
    Parameter outNodeParam = new Parameter("output.node.id", "out");
    outNodeParam.setType("node");
    Parameter errParam = new Parameter("error.mess", "inout");
    errParam.setValue("");
    errParam.setStringLength(132);
    // Initialize the call
    initDllCall("otgintwebtop", "getdmbnodes", "i8", new Parameter[] { datasetParam, parentIDParam, outNodeParam,
            errParam });
    execute();

    if ((getCall().getReturnLongValue() >= 0)
            && ((errParam.getStringValue() == null) || (errParam.getStringValue().length() <= 0))) {
      // All is well, return immediately
      return outNodeParam;
    } else {
      // Try to determine the error message from the result of the call
      String errorMsg = errParam.getStringValue();
      throw new MessageException(errorMsg);
    }
  }

  private FolderNode handleResult(Element resultNode, FolderNode a_simpleNode, DemNavNode a_complexNode)
          throws BaanDLLCallException {
    assert a_simpleNode != null;
    assert a_complexNode != null;
    // When a folder also has a non-empty action, an extra session child is added ahead of the
    // fetched children so that action can still be started from the menu.
    if ((a_complexNode.getAction() != null) && !a_complexNode.getAction().equals("") && a_complexNode.hasChildren()) {
      // Add an extra item that starts the action of the folder node itself
      DemSessionNode extraNode = new DemSessionNode();
      if (a_complexNode.getType() == NodeType.PROCESS) {
        // Process folders get a localised show-process label as description and the process name
        // as title; other folders reuse their label as description.
        extraNode.setDescription(getState().getApplicationState().getLabel("label.dem.showprocess"));
        extraNode.setTitle(a_complexNode.getLabel());
      } else {
        extraNode.setDescription(a_complexNode.getLabel());
      }
      // The extra child's code is the folder's simple ID plus ",0000", e.g. "5,12" becomes
      // "5,12,0000", and its path splits to [5, 12, 0000].
      String demNodeId = a_complexNode.getSimpleID() + ",0000";
      extraNode.setCode(demNodeId);
      extraNode.setPath(extraNode.getCode().split(","));
      extraNode.setAction(a_complexNode.getAction());
      extraNode.setArgument(a_complexNode.getArgument());
      extraNode.setType(a_complexNode.getType());
      extraNode.setShowProcessChanged(a_complexNode.getShowProcessChanged());

      a_simpleNode.addChild(extraNode);
      // Registered with the folder's own complex node, so a lookup of this code returns the
      // folder's action data.
      getState().addNavNode(demNodeId, extraNode, a_complexNode);
    }

    // A null result still marks the folder loaded, leaving only the extra child if one was added.
    if (resultNode != null) {
      for (resultNode = XmlUtil.getFirstChildElement(resultNode); resultNode != null; resultNode = XmlUtil
              .getNextSiblingElement(resultNode)) {
        a_simpleNode.addChild(handleNode(a_complexNode, resultNode));
      }
    }
    a_simpleNode.setChildrenLoaded(true);
    return a_simpleNode;
  }

  /**
   * Turns one menu element into a DemNavNode and a client BaseNode and registers the pair in
   * DemState; the element name selects the NodeType, and elements whose type is outside the listed
   * set return null.
   */
  private BaseNode handleNode(DemNavNode a_parent, Element a_element) throws BaanDLLCallException {
    String nodeLabel = a_element.getAttribute("description");
    String nodeID = a_element.getAttribute("dem_key");
    NodeType nodeType = NodeType.toEnum(a_element.getNodeName());
    String hasChilds = a_element.getAttribute("has_childs");
    DemNavNode demNode = null;
    if (nodeType == NodeType.USER || nodeType == NodeType.ROLE || nodeType == NodeType.PROCESS
            || nodeType == NodeType.SUPPORT_APP || nodeType == NodeType.APPLICATION
            || nodeType == NodeType.APP_BY_SUPPORT_APP || nodeType == NodeType.FILE_BASED
            || nodeType == NodeType.MANUAL || nodeType == NodeType.URL || nodeType == NodeType.DEMHELP) {
      Date lastModified = null;
      boolean showProcessChanged = false;
      String action = a_element.getAttribute("activity_code");
      String argument = a_element.getAttribute("DEM_OPTIONS");
      String lastModifiedStr = a_element.getAttribute("change.date");
      // change.date is parsed as epoch milliseconds; a missing attribute gives an empty string and
      // leaves lastModified null, while a non-numeric value throws NumberFormatException.
      if (!lastModifiedStr.equals("")) {
        lastModified = new Date(Long.parseLong(lastModifiedStr));
      }
      if (nodeType == NodeType.URL) {
        Matcher urlMatch = Pattern.compile(".*url=(\\p{Graph}+)\".*").matcher(nodeID);
        if (urlMatch.matches()) {
          action = urlMatch.group(1);
        }
      } else if (nodeType == NodeType.FILE_BASED) {
        action = a_element.getAttribute("argument");
      } else if (nodeType == NodeType.DEMHELP) {
        // Help and process nodes use the raw dem_key XML string as their action.
        action = nodeID;
      } else if (nodeType == NodeType.PROCESS) {
        action = nodeID;
        //
        // Only a number of days ago, then set showProcessChanged
        //
        if (lastModified != null) {
          // Example: a change 3 days ago gives 259,200,000 ms, below 604,800,000, so the flag is
          // set; a change.date in the future gives a negative difference and sets it too.
          long modifiedDiff = (new Date()).getTime() - lastModified.getTime();
          showProcessChanged = modifiedDiff < (NUM_DAYS_SHOW_PROCESS_CHANGED * 24 * 60 * 60 * 1000);
        }
      }
      demNode = new DemNavNode(a_parent, nodeID, nodeLabel, nodeType, action, argument, hasChilds.equals("1"),
              showProcessChanged, lastModified);
    }

    if (demNode != null) {
      BaseNode node;
      // has_childs must be exactly "1" for a folder; any other value, including a missing
      // attribute, gives a session node that carries the action data.
      if (hasChilds.equals("1")) {
        node = new DemFolderNode();
        if (demNode.getType() != null) {
          ((FolderNode) node).setSubType(demNode.getType());
        }
      } else {
        node = new DemSessionNode();
        ((DemSessionNode) node).setArgument(demNode.getArgument());
        ((DemSessionNode) node).setAction(demNode.getAction());
        ((DemSessionNode) node).setType(demNode.getType());
        ((DemSessionNode) node).setShowProcessChanged(demNode.getShowProcessChanged());
      }
      node.setDescription(nodeLabel);
      // The code is the comma-joined chain of ids from the root, and the path is that chain split
      // back into its parts.
      node.setCode(demNode.getSimpleID());
      node.setPath(node.getCode().split(","));
      node.setUniqueId(demNode.getUniqueId().trim());
      node.setDem(true);
      String demNodeId = demNode.getSimpleID();
      // This registration is what lets getChildNodes later find both nodes by this code.
      getState().addNavNode(demNodeId, node, demNode);
      return node;
    }
    return null;
  }

  private Element createUserElement() {
    Element user = createElement("user");
    // With an empty user the id attribute is left off the element.
    if (!getState().getUser().isEmpty()) {
      user.setAttribute("id", getState().getUser());
    }
    return user;
  }
}
