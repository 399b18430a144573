package com.branerix.gwtui.server.config;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Online help settings, section &lt;help&gt; of webuiProperties.xml: help from the public help site
 * on/off and its URL, the language fallbacks (language code to the language whose help is used) and
 * the version fallbacks (help package version to the version it derives from).
 */
public class HelpSettings
{
   private static final String SECTION = "help/";
   private static final String LANGUAGES = SECTION + "languagefallbacks";
   private static final String VERSIONS = SECTION + "versionfallbacks";
   private static final String DEFAULT_URL = "https://docs.infor.com";

   /** A language whose help falls back to the help of another language. */
   public static class LanguageFallback
   {
      public final String code;
      public final String fallback;

      LanguageFallback(String a_code, String a_fallback)
      {
         code = a_code;
         fallback = a_fallback;
      }
   }

   /** A version of a help package whose help falls back to the version it derives from. */
   public static class VersionFallback
   {
      public final String name;
      public final String version;
      public final String derivedFrom;

      VersionFallback(String a_name, String a_version, String a_derivedFrom)
      {
         name = a_name;
         version = a_version;
         derivedFrom = a_derivedFrom;
      }
   }

   private final XmlDoc m_doc;

   public HelpSettings(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   public boolean isHelpFromInforDotCom() { return Boolean.parseBoolean(m_doc.getElement(SECTION + "fromsite")); }

   public void setHelpFromInforDotCom(boolean a_fromSite) { m_doc.setElement(SECTION + "fromsite", String.valueOf(a_fromSite)); }

   /** @return the URL of the public help site */
   public String getHelpFromInforDotComUrl()
   {
      String url = m_doc.getElement(SECTION + "siteurl");
      return url.isEmpty() ? DEFAULT_URL : url;
   }

   public List<LanguageFallback> getLanguageFallbacks()
   {
      List<LanguageFallback> fallbacks = new ArrayList<LanguageFallback>();
      for (Element element : children(LANGUAGES))
      {
         fallbacks.add(new LanguageFallback(element.getAttribute("code"), element.getAttribute("fallback")));
      }
      return fallbacks;
   }

   public void addLanguageFallback(String a_code, String a_fallback)
   {
      m_doc.setAttribute(languagePath(a_code, a_fallback) + "/@fallback", a_fallback);
   }

   public void deleteLanguageFallback(String a_code, String a_fallback)
   {
      m_doc.remove(languagePath(a_code, a_fallback));
   }

   public void deleteAllLanguageFallbacks() { m_doc.remove(LANGUAGES); }

   public List<VersionFallback> getVersionFallbacks()
   {
      List<VersionFallback> fallbacks = new ArrayList<VersionFallback>();
      for (Element element : children(VERSIONS))
      {
         fallbacks.add(new VersionFallback(element.getAttribute("name"), element.getAttribute("version"),
               element.getAttribute("derivedfrom")));
      }
      return fallbacks;
   }

   public void addVersionFallback(String a_name, String a_version, String a_derivedFrom)
   {
      m_doc.setAttribute(versionPath(a_name, a_version, a_derivedFrom) + "/@derivedfrom", a_derivedFrom);
   }

   public void deleteVersionFallback(String a_name, String a_version, String a_derivedFrom)
   {
      m_doc.remove(versionPath(a_name, a_version, a_derivedFrom));
   }

   public void deleteAllVersionFallbacks() { m_doc.remove(VERSIONS); }

   private List<Element> children(String a_path)
   {
      List<Element> children = new ArrayList<Element>();
      Element parent = m_doc.getElementNode(a_path);
      if (parent != null)
      {
         for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
         {
            if (node instanceof Element)
            {
               children.add((Element) node);
            }
         }
      }
      return children;
   }

   /** The entry appends a new fallback element unless the same one exists already. */
   private String languagePath(String a_code, String a_fallback)
   {
      return LANGUAGES + "/fallback[@code=" + WebuiProperties.quote(a_code) + "][@fallback="
            + WebuiProperties.quote(a_fallback) + "]";
   }

   private String versionPath(String a_name, String a_version, String a_derivedFrom)
   {
      return VERSIONS + "/fallback[@name=" + WebuiProperties.quote(a_name) + "][@version="
            + WebuiProperties.quote(a_version) + "][@derivedfrom=" + WebuiProperties.quote(a_derivedFrom) + "]";
   }
}
