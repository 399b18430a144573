package com.branerix.gwtui.server.config;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.ConfigurationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * An XML document, read and changed through XPath expressions. The document is parsed without
 * namespaces, so the expressions name elements without prefixes. Relative expressions start at the
 * document element; absolute expressions start with the document element's name.
 */
public class XmlDoc
{
   /** One step of a path that setElement/setAttribute may create: a name and [@attr='value'] predicates. */
   private static final Pattern STEP = Pattern.compile("([^\\[\\]@/]+)((?:\\[@[^=\\]]+=(?:'[^']*'|\"[^\"]*\")\\])*)");
   private static final Pattern PREDICATE = Pattern.compile("\\[@([^=\\]]+)=(?:'([^']*)'|\"([^\"]*)\")\\]");

   private final Document m_document;
   private final File m_file;
   /** Not thread-safe, like the DOM: getNode, createNode and remove synchronize on this document. */
   private final XPath m_xpath = XPathFactory.newInstance().newXPath();

   protected XmlDoc(Document a_document, File a_file)
   {
      m_document = a_document;
      m_file = a_file;
   }

   public static XmlDoc parseFrom(File a_file) throws ConfigurationException
   {
      try (InputStream stream = new FileInputStream(a_file))
      {
         return new XmlDoc(parse(stream), a_file);
      }
      catch (IOException ex)
      {
         throw new ConfigurationException(ex);
      }
   }

   public static XmlDoc parseFrom(InputStream a_stream) throws ConfigurationException
   {
      return new XmlDoc(parse(a_stream), null);
   }

   /** A new document holding only the named document element, to be saved to the given file. */
   protected static XmlDoc create(String a_rootName, File a_file)
   {
      Document document = XmlUtil.newDocument();
      document.appendChild(document.createElement(a_rootName));
      return new XmlDoc(document, a_file);
   }

   private static Document parse(InputStream a_stream) throws ConfigurationException
   {
      try
      {
         Document document = XmlUtil.newDocumentBuilder(false).parse(a_stream);
         removeBlankText(document.getDocumentElement());
         return document;
      }
      catch (ParserConfigurationException | SAXException | IOException ex)
      {
         throw new ConfigurationException(ex);
      }
   }

   /** Drops the layout between elements, so that a saved file is indented afresh. */
   private static void removeBlankText(Node a_node)
   {
      Node child = a_node.getFirstChild();
      while (child != null)
      {
         Node next = child.getNextSibling();
         if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()
               && a_node.getChildNodes().getLength() > 1)
         {
            a_node.removeChild(child);
         }
         else
         {
            removeBlankText(child);
         }
         child = next;
      }
   }

   public Element getDocumentElement() { return m_document.getDocumentElement(); }

   public File getFile() { return m_file; }

   /** @return the text of the element the path selects, "" when there is none */
   public String getElement(String a_path)
   {
      Node node = getNode(a_path);
      return node == null ? "" : node.getTextContent();
   }

   /** @return the element the path selects, null when there is none */
   public Element getElementNode(String a_path)
   {
      Node node = getNode(a_path);
      return node instanceof Element ? (Element) node : null;
   }

   /** @return the value of the attribute the path (ending in /@name) selects, "" when there is none */
   public String getAttribute(String a_path)
   {
      Node node = getNode(a_path);
      return node == null ? "" : node.getNodeValue();
   }

   /** Sets the text of the element the path selects, creating the missing elements of the path. */
   public void setElement(String a_path, String a_value)
   {
      createNode(a_path).setTextContent(a_value == null ? "" : a_value);
   }

   /** Sets the attribute the path (ending in /@name) selects, creating the missing elements of the path. */
   public void setAttribute(String a_path, String a_value)
   {
      int index = a_path.lastIndexOf('@');
      Element element = index == 0 ? getDocumentElement() : createNode(a_path.substring(0, index - 1));
      element.setAttribute(a_path.substring(index + 1), a_value == null ? "" : a_value);
   }

   public void save() throws ConfigurationException
   {
      save(m_file);
   }

   public void save(File a_file) throws ConfigurationException
   {
      try
      {
         File dir = a_file.getAbsoluteFile().getParentFile();
         if (dir != null && !dir.isDirectory() && !dir.mkdirs())
         {
            throw new ConfigurationException("Cannot create directory " + dir);
         }
         Transformer transformer = newTransformer();
         if (m_document.getDoctype() != null && m_document.getDoctype().getSystemId() != null)
         {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, m_document.getDoctype().getSystemId());
         }
         transformer.transform(new DOMSource(m_document), new StreamResult(a_file));
      }
      catch (TransformerException ex)
      {
         throw new ConfigurationException(ex);
      }
   }

   /** @return the document as XML text */
   @Override
   public String toString()
   {
      StringWriter writer = new StringWriter();
      try
      {
         newTransformer().transform(new DOMSource(m_document), new StreamResult(writer));
      }
      catch (TransformerException ex)
      {
         throw new IllegalStateException(ex);
      }
      return writer.toString();
   }

   private static Transformer newTransformer() throws TransformerException
   {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      return transformer;
   }

   private synchronized Node getNode(String a_path)
   {
      try
      {
         return (Node) m_xpath.evaluate(a_path, m_document.getDocumentElement(), XPathConstants.NODE);
      }
      catch (XPathExpressionException ex)
      {
         throw new IllegalArgumentException("Invalid path " + a_path, ex);
      }
   }

   private synchronized Element createNode(String a_path)
   {
      Node existing = getNode(a_path);
      if (existing instanceof Element)
      {
         return (Element) existing;
      }
      Element current = m_document.getDocumentElement();
      String path = a_path;
      StringBuilder done = new StringBuilder();
      if (path.startsWith("/"))
      {
         int index = path.indexOf('/', 1);
         if (index < 0)
         {
            return current;   // the path names the document element only
         }
         done.append(path, 0, index);
         path = path.substring(index + 1);
      }
      for (String step : path.split("/(?![^\\[]*\\])"))
      {
         if (done.length() > 0)
         {
            done.append('/');
         }
         done.append(step);
         Node node = getNode(done.toString());
         if (node instanceof Element)
         {
            current = (Element) node;
            continue;
         }
         Matcher matcher = STEP.matcher(step);
         if (!matcher.matches())
         {
            throw new IllegalArgumentException("Cannot create path " + a_path);
         }
         Element child = m_document.createElement(matcher.group(1));
         Matcher predicate = PREDICATE.matcher(matcher.group(2));
         while (predicate.find())
         {
            child.setAttribute(predicate.group(1), predicate.group(2) != null ? predicate.group(2) : predicate.group(3));
         }
         current.appendChild(child);
         current = child;
      }
      return current;
   }

   /** Removes the nodes the path selects. */
   protected synchronized void remove(String a_path)
   {
      Node node;
      while ((node = getNode(a_path)) != null)
      {
         if (node instanceof Attr)
         {
            ((Attr) node).getOwnerElement().removeAttributeNode((Attr) node);
         }
         else
         {
            node.getParentNode().removeChild(node);
         }
      }
   }

   protected Document getDocument() { return m_document; }
}
