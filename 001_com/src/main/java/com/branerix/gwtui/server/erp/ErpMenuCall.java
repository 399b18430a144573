/*
 * Builds navigation menu trees from backend menu functions and turns the returned XML into
 * FolderNode and SessionNode objects. getRootNode and getChildNodes each pick a request format
 * from the user's menu version and run the call. Both then pass the returned XML to handleResult,
 * which looks only at the first child element and, if it is a MENU, builds the tree recursively.
 * Every node gets a path list: its parent's path with its own CODE attribute added. m_userInfo is
 * read on each call, so the menu version, company and role at call time decide the request.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.shared.UserInfo;
import com.branerix.gwtui.shared.navigation.FolderNode;
import com.branerix.gwtui.shared.navigation.SessionNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * This call accesses the backend to retrieve menu data
 */

public class ErpMenuCall extends BackendFunctionCall implements IMenuCall
{
  /**
   * Supplies the menu version, company and current role that shape every request.
   */
  private UserInfo m_userInfo;

  public ErpMenuCall(BaanDLLCall a_dllcall, UserInfo userInfo)
  {
    super(a_dllcall);
    m_userInfo = userInfo;
  }

  public FolderNode getRootNode() throws BaanDLLCallException
  {
    Parameter p2;    
    // Version 2 or higher sends an INFO XML element. Lower versions call the startup function with
    // no parameters, so a version 1 user gets the plain root call here even though getChildNodes
    // already uses the XML form for version 1.
    if (m_userInfo.getMenuVersion() >= 2) {
      p2 = new Parameter("INFO", "inout");            
      Element eInfo=createElement("INFO");                 
      XmlUtil.createChildElementWithText(eInfo, "COMPANY", m_userInfo.getCompany());       
      if(m_userInfo.getCurrentRole() != null) {
        // USERROLE is added only when a current role exists, and only the left value of that role
        // is sent.
        XmlUtil.createChildElementWithText(eInfo, "USERROLE", m_userInfo.getCurrentRole().getLeft());
      }        
      p2.setValue(eInfo);
      initDllCall("ottdllreadmenu", "getstartupmenunodexml", "node", new Parameter[] { p2});
    } else {
      initDllCall("ottdllreadmenu", "getstartupmenunode", "node", new Parameter[] { });
    }
    execute();
    // The root path starts as the one-element list [root], so its direct children get paths such
    // as [root, CODE].
    return handleResult((Element)getCall().getReturnXMLValue(),
    		new ArrayList<String>(Arrays.asList("root")));
  }
  
  public FolderNode getChildNodes(FolderNode a_parent, int a_levels) throws BaanDLLCallException
  {
    Parameter p1; 
    Parameter p2; 
    // This int out parameter is passed in both branches, but its value is never read here.
    Parameter p3 = new Parameter("errno", "out"); 
    p3.setType("int");
    // The threshold here is 1, not 2 as in getRootNode.
    if (m_userInfo.getMenuVersion() >= 1) {
      p2 = new Parameter("INFO", "inout");
      
      Element eInfo=createElement("INFO");                
      XmlUtil.createChildElementWithText(eInfo, "MENUCODE", a_parent.getCode());
      // The level count is sent as decimal text, so 3 becomes "3".
      XmlUtil.createChildElementWithText(eInfo, "LEVELS", Integer.toString(a_levels));
      XmlUtil.createChildElementWithText(eInfo, "COMPANY", m_userInfo.getCompany());
      if(m_userInfo.getCurrentRole() != null) {
      XmlUtil.createChildElementWithText(eInfo, "USERROLE", m_userInfo.getCurrentRole().getLeft());
      }
      p2.setValue(eInfo);
      initDllCall("ottdllreadmenu", "getmenudatawebtopfromxml", "node", new Parameter[] { p2,p3 });
    } else {
      p1 = new Parameter("menu.code", "in");
      p2 = new Parameter("no.levels", "in");
      p1.setValue(a_parent.getCode());
      p2.setValue(a_levels);
      initDllCall("ottdllreadmenu", "getmenudatawebtop", "node", new Parameter[] { p1, p2, p3 });
    }
    execute();
    // Children of the loaded folder get paths that extend the parent's own path.
    return handleResult((Element)getCall().getReturnXMLValue(), a_parent.getPath());
  }

  /**
   * Returns null if the call returned no XML, if that XML has no child element, or if its first
   * child is not a MENU tag (compared case-insensitively after upper-casing). Sibling elements
   * after the first are ignored.
   */
  private FolderNode handleResult(Element a_result, List<String> a_parentPath)
  {
	assert a_parentPath != null;
    FolderNode result = null;
    if (a_result != null)
    {
      a_result = XmlUtil.getFirstChildElement(a_result);
      if (a_result != null)
      {
        String tag = a_result.getTagName().toUpperCase();
        if (tag.equals("MENU"))
        {
          result = handleMenuNode(a_result, a_parentPath);
        }
      }
    }
    return result;
  }

  /**
   * Recurses into nested MENU elements. Attributes that are missing come back from DOM
   * getAttribute as empty strings. ORDER is parsed only when it is non-empty, and non-numeric text
   * makes Integer.parseInt throw NumberFormatException.
   */
  private FolderNode handleMenuNode(Element a_element, List<String> a_path)
  {
    FolderNode result = new FolderNode();
    result.setDescription(a_element.getAttribute("DESCRIPTION"));
    result.setCode(a_element.getAttribute("CODE"));
    result.setPath(a_path);
    String order = a_element.getAttribute("ORDER");
    if (StringUtils.isNotEmpty(order))
    {
      result.setOrder(Integer.parseInt(order));
    }
    Element child = XmlUtil.getFirstChildElement(a_element);
    while (child != null)
    {
      String tag = child.getTagName().toUpperCase();

      // Each child gets its own copy of the path, so siblings never share one list. With a_path
      // [root] and a child CODE "A", the result is [root, A].
      List<String> path = new ArrayList<String>(a_path);
      path.add(child.getAttribute("CODE"));
      // Child tags other than MENU, SESSION and QUERY add no child node.
      if (tag.equals("MENU"))
      {
        result.addChild(handleMenuNode(child, path));
      }
      else if (tag.equals("SESSION") || tag.equals("QUERY"))
      {
        result.addChild(handleSessionNode(child, path));
      }

      // This is set only inside the loop, so a MENU with no child elements is never marked as
      // loaded here.
      result.setChildrenLoaded(true);

      child = XmlUtil.getNextSiblingElement(child);
    }
    return result;
  }

  /**
   * Used for both SESSION and QUERY elements. ARGUMENT is copied as well, and ORDER follows the
   * same non-empty rule as for folders.
   */
  private SessionNode handleSessionNode(Element a_element, List<String> a_path)
  {
    SessionNode result = new SessionNode();
    result.setDescription(a_element.getAttribute("DESCRIPTION"));
    result.setCode(a_element.getAttribute("CODE"));
    result.setArgument(a_element.getAttribute("ARGUMENT"));
    result.setPath(a_path);
    String order = a_element.getAttribute("ORDER");
    if (StringUtils.isNotEmpty(order))
    {
      result.setOrder(Integer.parseInt(order));
    }
    return result;
  }
}
