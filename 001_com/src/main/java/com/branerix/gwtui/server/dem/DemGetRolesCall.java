/*
 * Fetches the roles of one process through a backend DLL function and turns the returned XML into
 * Role objects. getRoles builds the dataset, process, output-node and error parameters, runs them
 * through the inherited initDllCall and execute sequence, and passes the output element to build.
 * A negative return value becomes a MessageException that carries the error text, while a missing
 * output node is logged and yields an empty list.
 */
package com.branerix.gwtui.server.dem;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.shared.MessageException;
import com.branerix.gwtui.shared.dem.Role;

import java.util.ArrayList;
import java.util.List;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

public class DemGetRolesCall extends DemBackendFunctionCall {
  private static final Logger logger = ESAPI.getLogger(DemGetRolesCall.class);

  public DemGetRolesCall(BaanDLLCall a_dllcall, DemState a_state) {
    super(a_dllcall, a_state);
  }

  public List<Role> getRoles(String a_process) throws BaanDLLCallException {
    // Create Parameter for DEM dataset
    Parameter datasetParam = createDatasetParam();

    // Create Parameter for process
    Parameter processParam = new Parameter("nodeID", "in");
    processParam.setXMLValue(a_process);

    // Setup the call
    Parameter outNodeParam = new Parameter("output.node.id", "out");
    outNodeParam.setType("node");
    Parameter errParam = new Parameter("error.mess", "out");
    errParam.setValue("");
    errParam.setStringLength(132);
    initDllCall("otgintwebtop", "getRoles", "i8", new Parameter[] { datasetParam, processParam, outNodeParam,
            errParam });
    execute();
    // Handle the results
    if (getCall().getReturnLongValue() < 0) {
      String errorMsg = errParam.getStringValue();
      MessageException exception = new MessageException(errorMsg);
      throw exception;
    }
    Element outputNode = (Element) outNodeParam.getXMLValue();
    if (outputNode == null) {
      logger.error(Logger.EVENT_FAILURE, "XML value for Role is null");
      return new ArrayList<Role>();
    }
    List<Role> result = build(outputNode);
    return result;
  }

  private List<Role> build(Element a_element) {
    assert a_element != null;
    List<Role> roleList = new ArrayList<Role>();
    Role role = null;
    // Starts at the first child named role and walks the sibling elements that follow it,
    // producing one Role per element.
    for (Element element = XmlUtil.getFirstChildElementNamed(a_element, "role", true); element != null; element = XmlUtil
            .getNextSiblingElement(element)) {
      role = new Role();
      String id = element.getAttribute("id");
      role.setId(id);
      String description = element.getAttribute("description");
      role.setDescription(description);
      String authorizationDescription = element.getAttribute("authorization_desc");
      role.setAuthorization(authorizationDescription);
      String excluded = element.getAttribute("excluded");
      // Only the value 2 maps to No; any other value, including a missing attribute (which DOM
      // reports as an empty string), maps to Yes.
      excluded = "2".equals(excluded) ? "No" : "Yes";
      role.setExcluded(excluded);
      roleList.add(role);
    }
    return roleList;
  }
}
