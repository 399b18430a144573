package com.branerix.gwtui.server.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The help fallbacks of the configuration, for lookups: a language falls back to another language,
 * a version of a help package to the version it derives from. Fallbacks chain; a chain that comes back
 * to a value it passed ends there.
 */
public class HelpFallbacks
{
   private Map<String, String> m_languages = new HashMap<String, String>();
   private Map<String, String> m_versions = new HashMap<String, String>();

   public synchronized void update(HelpSettings a_settings)
   {
      Map<String, String> languages = new HashMap<String, String>();
      for (HelpSettings.LanguageFallback fallback : a_settings.getLanguageFallbacks())
      {
         languages.put(fallback.code.toLowerCase(Locale.ENGLISH), fallback.fallback);
      }
      Map<String, String> versions = new HashMap<String, String>();
      for (HelpSettings.VersionFallback fallback : a_settings.getVersionFallbacks())
      {
         versions.put(versionKey(fallback.name, fallback.version), fallback.derivedFrom);
      }
      m_languages = languages;
      m_versions = versions;
   }

   /** @return the language at the end of the language's fallback chain (the language itself if it has none) */
   public String getUltimateLanguage(String a_language)
   {
      List<String> chain = getLanguages(a_language);
      return chain.get(chain.size() - 1);
   }

   /** @return the version at the end of the version's fallback chain (the version itself if it has none) */
   public String getUltimateVersion(String a_package, String a_version)
   {
      List<String> chain = getVersions(a_package, a_version);
      return chain.get(chain.size() - 1);
   }

   /** @return the language followed by its fallbacks */
   synchronized List<String> getLanguages(String a_language)
   {
      List<String> chain = new ArrayList<String>();
      List<String> seen = new ArrayList<String>();
      String language = a_language;
      while (language != null && !seen.contains(language.toLowerCase(Locale.ENGLISH)))
      {
         chain.add(language);
         seen.add(language.toLowerCase(Locale.ENGLISH));
         language = m_languages.get(language.toLowerCase(Locale.ENGLISH));
      }
      return chain;
   }

   /** @return the version followed by the versions it derives from */
   synchronized List<String> getVersions(String a_package, String a_version)
   {
      List<String> chain = new ArrayList<String>();
      String version = a_version;
      while (version != null && !chain.contains(version))
      {
         chain.add(version);
         version = m_versions.get(versionKey(a_package, version));
      }
      return chain;
   }

   private static String versionKey(String a_package, String a_version)
   {
      return a_package + '/' + a_version;
   }
}
