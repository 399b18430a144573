/*
 * Lists, looks up, creates and deletes the logicalid entries under the logicalids element, each
 * found by its name attribute. Each entry is handed out as a LogicalId holding the document and a
 * name-keyed path, so its environment is read from and written to the document on each call.
 */
package com.branerix.gwtui.server.config;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The logical ids of webuiProperties.xml: &lt;logicalids&gt;&lt;logicalid name="" environment=""/&gt;... */
public class LogicalIdAccessor
{
   private static final String LOGICALIDS = "logicalids";

   private final XmlDoc m_doc;

   LogicalIdAccessor(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   private static String path(String a_name)
   {
      return LOGICALIDS + "/logicalid[@name=" + WebuiProperties.quote(a_name) + "]";
   }

   public List<LogicalId> getAll()
   {
      List<LogicalId> all = new ArrayList<LogicalId>();
      Element ids = m_doc.getElementNode(LOGICALIDS);
      if (ids != null)
      {
         for (Node node = ids.getFirstChild(); node != null; node = node.getNextSibling())
         {
            // Whitespace text and any child not named logicalid are skipped. Entries that share a
            // name get the same path.
            if (node instanceof Element && node.getNodeName().equals("logicalid"))
            {
               String name = ((Element) node).getAttribute("name");
               all.add(new LogicalId(m_doc, path(name), name));
            }
         }
      }
      return all;
   }

   /** @return the logical id or null if there is none of that name */
   public LogicalId getByName(String a_name)
   {
      return m_doc.getElementNode(path(a_name)) == null ? null : new LogicalId(m_doc, path(a_name), a_name);
   }

   /**
    * Unlike getByName, this does not check for an existing entry of the name first. The empty
    * environment is written through the new path.
    */
   public LogicalId create(String a_name)
   {
      LogicalId id = new LogicalId(m_doc, path(a_name), a_name);
      id.setEnvironment("");
      return id;
   }

   public void delete(String a_name)
   {
      m_doc.remove(path(a_name));
   }
}
