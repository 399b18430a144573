/*
 * Builds a CALLINFO XML request that describes a session or a view, sends it to the backend
 * getformfielddata function, and turns the xmlstring output into an UpdateList through
 * SessionBuilder. getCallInfoElement assembles the request. When a sanitized session code exists,
 * it adds a SESSION block with optional start options, ODM and DEM XML arguments. Otherwise it
 * adds RBHP view parameters. In both cases it then adds TUPLES line counts and DEM options. The
 * handle store serves both to resolve ODM handles and to build the result, and any errors recorded
 * during the call are attached to the list.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.IsHandleStore;
import com.branerix.gwtui.server.Resource;
import com.branerix.gwtui.server.config.XmlDoc;
import com.branerix.gwtui.server.dem.DemNavNode;
import com.branerix.gwtui.server.odm.ODMBackendUploadFile;
import com.branerix.gwtui.server.odm.ODMResource;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.dem.Activity;
import com.branerix.gwtui.shared.dem.DEMParameters;
import com.branerix.gwtui.shared.odm.Attachment;
import com.branerix.gwtui.shared.odm.ODMObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class calls ottstptcintdll.getformfielddata. The given Session parameters are
 * translated into the proper function call, of which the return value is
 * passed on.
 */
public class GetFormFieldDataCall extends BackendFunctionCall
{
   /**
    * Resolves ODM ident and file handles to Resource objects, and is handed to SessionBuilder to
    * build the result.
    */
   private final IsHandleStore m_handleStore;
   /**
    * XML fragment text. It is parsed and appended to the SESSION element only when it is non-empty
    * and a SESSION element was created.
    */
   private final String m_demOptions;
   /**
    * When this is null, DEM parameters in the call info are ignored. Otherwise its argument text
    * supplies the DEM XML attributes.
    */
   private final DemNavNode m_complexDemNode;
   public GetFormFieldDataCall(BaanDLLCall a_dllcall, boolean a_sanitize, IsHandleStore handleStore, String demOptions, DemNavNode complexDemNode)
   {
      super(a_dllcall, a_sanitize);
      m_handleStore = handleStore;
      m_demOptions = demOptions;
      m_complexDemNode= complexDemNode;
   }

   public UpdateList doCall(GetFormFieldDataCallInfo a_info, String a_webuiId) throws BaanDLLCallException
   {
      Element callInfoElement = getCallInfoElement(a_info, a_webuiId);
      Parameter callInfoParam = new Parameter("CALLINFO", "in");
      callInfoParam.setValue(callInfoElement);
      Parameter callResultParam = new Parameter("callResult", "out");
      callResultParam.setType("xmlstring");
      // The function's return type is void. The result comes back through the callResult out
      // parameter, which is typed xmlstring and read after execute.
      initDllCall("ottstptcintdll", "getformfielddata", "void", new Parameter[] { callInfoParam, callResultParam });
      execute();
      Node resultNode = callResultParam.getXMLValue();
      // Assumes the out value is an Element, and uses the same handle store as the ODM lookups.
      UpdateList list = SessionBuilder.build((Element) resultNode, m_handleStore);
      
      // The error check runs after the list is built, so errors travel with a complete result
      // instead of replacing it.
      if (hasErrors())
      {
         list.setNonIntErrors(getErrors());
      }
      return list;
   }
   
   /**
    * Child order under CALLINFO is either SESSION, STARTOPTION and XMLARGUMENT, or RBHP, and then
    * TUPLES in both cases. VERSION 1.1 is always set. Any failure in the ODM or DEM helpers
    * propagates as BaanDLLCallException.
    */
   private Element getCallInfoElement(GetFormFieldDataCallInfo a_info, String a_webuiId) throws BaanDLLCallException
   {
      Element callInfoElement = createElement("CALLINFO");
      callInfoElement.setAttribute("VERSION", "1.1");
      // WEBUIID is left out when the id is null or empty.
      if (StringUtils.isNotEmpty(a_webuiId))
      {
    	  callInfoElement.setAttribute("WEBUIID", a_webuiId);
      }
      
      if (a_info.isFloat())
      {
         callInfoElement.setAttribute("FLOAT", "TRUE");
      }

      Element sessionElement = null;
      // Everything in the session block depends on the sanitized code being non-null. When it is
      // null, only the view-parameter branch can apply.
      String sessionCode = sanitize(a_info.getSessionCode());
      if (sessionCode != null)
      {
         sessionElement = XmlUtil.createChildElement(callInfoElement, "SESSION");
         // MODE, COMPANY, DEMLOGCOMP, DEMFINCOMP, DATALANG and ROLE go on the CODE element, not on
         // SESSION, and each one is added only when non-null.
         Element codeElement = XmlUtil.createChildElementWithText(sessionElement, "CODE", sessionCode);         
         
         if (a_info.getMode() != null)
         {
            codeElement.setAttribute("MODE", a_info.getMode().toString());
         }
         
         if (a_info.getCompany() != null)
         {
            codeElement.setAttribute("COMPANY", a_info.getCompany());
         }
         
         if (a_info.getDemLogComp() != null)
         {
            codeElement.setAttribute("DEMLOGCOMP", a_info.getDemLogComp());
         }

         if (a_info.getDemFinComp() != null)
         {
            codeElement.setAttribute("DEMFINCOMP", a_info.getDemFinComp());
         }
         
         if (a_info.getDataLang() != null)
         {
            codeElement.setAttribute("DATALANG", a_info.getDataLang());
         }
         
         if (a_info.getRoleId() != null)
         {
            codeElement.setAttribute("ROLE", a_info.getRoleId());
         }
         
         ArrayList<String> arguments = a_info.getArguments();
         // A null list adds no ARGUMENTS element. An empty list adds an empty ARGUMENTS element.
         if (arguments != null)
         {
            Element argumentElements = XmlUtil.createChildElement(sessionElement, "ARGUMENTS");
            for (String argument : arguments)
            {
               XmlUtil.createChildElementWithText(argumentElements, "ARG", argument);
            }
         }
         
         if (a_info.getWhere() != null || a_info.getSessionIndex() != null)
         {
            // STARTOPTION hangs under CALLINFO, not SESSION, and is created once if either a where
            // clause or a session index is present.
            Element startOptionElement = XmlUtil.createChildElement(callInfoElement, "STARTOPTION");
            
            if (a_info.getWhere() != null)
            {
               XmlUtil.createChildElementWithText(startOptionElement, "WHERE", a_info.getWhere());   
            }

            if (a_info.getSessionIndex() != null)
            {
               startOptionElement.setAttribute("SESSIONINDEX", a_info.getSessionIndex());
            }
         }
         if (a_info.getOdmParameters() != null)
         {
           getODMXMLArguments(a_info, callInfoElement);
         }
         // DEM arguments need both a complex DEM node from the constructor and DEM parameters in
         // the call info.
         if (m_complexDemNode != null && a_info.getDemParameters() != null)
         {
           getShowSupAppXMLArguments(a_info.getDemParameters(), callInfoElement);
         }       
      }
      else if (a_info.getViewParameters() != null)
      {
         // Used only when there is no session code. Each map entry becomes an element named by its
         // key and holding its value as text, so {"X":"1"} gives an X element with text 1 under
         // RBHP.
         Element rphpElement = XmlUtil.createChildElement(callInfoElement, "RBHP");
         Set<Map.Entry<String, String>> set = a_info.getViewParameters().entrySet();
         for (Map.Entry<String, String> entry : set)
         {
            XmlUtil.createChildElementWithText(rphpElement, entry.getKey(), entry.getValue());
         }
      }
      
      int lines = a_info.getLines();
      // Zero or a negative count adds no TUPLES element. A count of 20 sets both LINES and
      // LINESFORMAXIMIZED to "20".
      if (lines > 0)
      {
         Element tuplesElement = XmlUtil.createChildElement(callInfoElement, "TUPLES");
         tuplesElement.setAttribute("LINES", Integer.toString(lines));
         tuplesElement.setAttribute("LINESFORMAXIMIZED", Integer.toString(lines));
         tuplesElement.setAttribute("MAXIMIZEMODELESSOVERVIEW", "TRUE");
         tuplesElement.setAttribute("CUFISATELLITE", "TRUE");
      }
      
      // Requires a SESSION element, so DEM options never appear in the view branch.
      if (StringUtils.isNotEmpty(m_demOptions) && sessionElement != null)
      {
    	  Node demOptionsNode = XmlUtil.convertStringToNode(m_demOptions);
    	  XmlUtil.appendChild( sessionElement, demOptionsNode);
      }
      return callInfoElement;
   }

   /**
    * Resolves the ident handle and adds an XMLARGUMENT based on the resource object's type. An
    * Attachment contributes its Document element. An ODMObject contributes mainSession text plus
    * its target element. A null resource, a resource that is not an ODMResource, or any other
    * object type throws BaanDLLCallException.
    */
   private void getODMXMLArguments(GetFormFieldDataCallInfo a_info, Element callInfoElement)
         throws BaanDLLCallException
   {
      Resource resource = m_handleStore.getObjectFromHandle(a_info.getOdmParameters().getIdentHandle());
      Element xmlArgs = null;
      if (resource == null || !(resource instanceof ODMResource<?>))
      {
         throw new BaanDLLCallException("Wrong ident handle passed");
      }

      ODMResource<?> odmResource = (ODMResource<?>)resource;
      if (odmResource.getResourceObject() instanceof Attachment)
      {

    	  Element identElement = odmResource.getElement();
        Element docElement = XmlUtil.getFirstChildElementNamed(identElement, "Document", true);
        if (docElement == null)
        {
          throw new BaanDLLCallException("Missing Document element in <uniqueIdent> element");
        }

        xmlArgs = XmlUtil.createChildElement(callInfoElement, "XMLARGUMENT");
        XmlUtil.appendChild(xmlArgs, docElement);
      }
      else if (odmResource.getResourceObject() instanceof ODMObject)
      {

    	  Element objectElement = odmResource.getElement();
        Element targetElement = XmlUtil.getFirstChildElementNamed(objectElement, "target", false);
        if (targetElement == null)
        {
          throw new BaanDLLCallException("Missing target element in <object> element");
        }

        xmlArgs = XmlUtil.createChildElement(callInfoElement, "XMLARGUMENT");
        XmlUtil.createChildElementWithText(xmlArgs, "mainSession", a_info.getOdmParameters().getMainSession());
        XmlUtil.appendChild(xmlArgs, targetElement);
        
      }
      else
      {
         throw new BaanDLLCallException("Wrong ODM resource type passed");
      }
      
      // A files handle of -1 means there are no uploaded files. Any other value must resolve to an
      // ODMBackendUploadFile, and a null lookup also fails the instanceof test and throws.
      if(a_info.getOdmParameters().getFilesHandle() != -1) {
        Resource filesHandle = m_handleStore.getObjectFromHandle(a_info.getOdmParameters().getFilesHandle());
        if (!(filesHandle instanceof ODMBackendUploadFile))
        {
          throw new BaanDLLCallException("Wrong files handle passed");
        }
        ODMBackendUploadFile files = (ODMBackendUploadFile)filesHandle;
        // The attachments element goes inside the XMLARGUMENT created above. Either type branch
        // that reaches this point has set xmlArgs.
        Element attachmentsElement = XmlUtil.createChildElement(xmlArgs, "attachments");
        ArrayList<BackendFileItem> items = files.getUploadAnswer();  
        Iterator<BackendFileItem> itor = items.iterator();
        while(itor.hasNext()){
          BackendFileItem file = itor.next();
          Element fileElement = XmlUtil.createChildElement(attachmentsElement, "file");
          // Each uploaded item becomes a file element whose ID is the item name and whose path
          // text is the server file.
          fileElement.setAttribute("ID", file.getName());
          XmlUtil.createChildElementWithText(fileElement, "path", file.getServerFile());          
        }
      }            
   }      

  /**
   * Parses the DEM node's argument text as UTF-8 XML and copies selected root attributes onto a
   * new XMLARGUMENT under CALLINFO, then adds the activity's component and release. The activity
   * must be non-null. A ConfigurationException from parsing is rethrown as BaanDLLCallException.
   */
  private void getShowSupAppXMLArguments(DEMParameters a_demParameters, Element a_callInfoElement) throws BaanDLLCallException
  {
    try
    {
      InputStream in = IOUtils.toInputStream(m_complexDemNode.getArgument(),"UTF-8");
      XmlDoc demArguments = XmlDoc.parseFrom(in);
      Element demElement = demArguments.getDocumentElement();
      // ignoring possible Argtype attribute and assuming only Demflow 
      Element xmlArgs = XmlUtil.createChildElement(a_callInfoElement, "XMLARGUMENT");
      copyAttribute("process.id", demElement, xmlArgs);
      copyAttribute("proc_vers", demElement, xmlArgs);
      copyAttribute("authorization_type", demElement, xmlArgs);
      copyAttribute("model", demElement, xmlArgs);
      copyAttribute("version", demElement, xmlArgs);
      String id = demElement.getAttribute("activity.id");
      // The value is read from activity.id but written under the name id.
      setAttribute(xmlArgs, "id", id);          
      Activity activity = a_demParameters.getActivity();
      setAttribute(xmlArgs, "component", activity.getComponent());
      setAttribute(xmlArgs, "release", activity.getRelease());
    }
    catch(ConfigurationException ioe)
    {
      throw new BaanDLLCallException("Error while parsing DEM arguments");
    }
  }

  /**
   * Copies the value under the same attribute name, subject to setAttribute's empty check.
   */
  private void copyAttribute(String attribute, Element from, Element to)
  {
    String value = from.getAttribute(attribute);
    setAttribute(to, attribute, value);        
  }
  
  /**
   * Null or empty values are skipped. Because DOM getAttribute returns an empty string for a
   * missing attribute, a missing model attribute on the source never turns into an empty model
   * attribute here.
   */
  private void setAttribute(Element to, String attribute, String value)
  {
    if(StringUtils.isNotEmpty(value))
    {
      to.setAttribute(attribute, value);          
    }
  }
}
