package com.branerix.gwtui.server.config;

import java.io.File;

/**
 * Finds the file of an online help request under a help directory laid out as
 * language/package/version/file. When the requested language or version has no such file, the
 * fallbacks are tried: each language of the language's chain with each version of the version's chain.
 */
public class HelpProcessor
{
   private final CachedHelpFallbacks m_cache;
   private final HelpFallbacks m_fallbacks;
   private final File m_baseDir;

   public HelpProcessor(CachedHelpFallbacks a_cache, HelpFallbacks a_fallbacks, File a_baseDir)
   {
      m_cache = a_cache;
      m_fallbacks = a_fallbacks;
      m_baseDir = a_baseDir;
   }

   /**
    * @param a_fileName the file's path relative to the version directory
    * @return the help file, or null if neither the request nor a fallback has it
    */
   public File processHelpRequest(String a_language, String a_package, String a_version, String a_fileName)
   {
      String request = new File(new File(new File(new File(m_baseDir, a_language), a_package), a_version), a_fileName).getPath();
      File file = m_cache.get(request);
      if (file == null)
      {
         file = find(a_language, a_package, a_version, a_fileName);
         if (file != null)
         {
            m_cache.put(request, file);
         }
      }
      return file;
   }

   private File find(String a_language, String a_package, String a_version, String a_fileName)
   {
      for (String language : m_fallbacks.getLanguages(a_language))
      {
         for (String version : m_fallbacks.getVersions(a_package, a_version))
         {
            File file = new File(new File(new File(new File(m_baseDir, language), a_package), version), a_fileName);
            if (file.isFile())
            {
               return file;
            }
         }
      }
      return null;
   }
}
