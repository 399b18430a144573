/*
 * Finds the configuration directory, then serves the web UI's shared properties, per-user settings
 * and profiles, log configuration and provisioning clients from files under it. Properties are
 * cached in one volatile field: a background watchdog thread clears the cache when the file's
 * modification time moves past the last seen value, and the next getProperties call reloads it.
 * Every file read or write goes through getFileLock/releaseFileLock, which key the resource locker
 * by canonical path. Settings and profile saves succeed only when the caller's revision is not
 * behind the file's. Listeners registered in the constructor are stopped by shutdown.
 */
package com.branerix.gwtui.server.config;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.erp.BackendConnection;
import com.branerix.gwtui.server.erp.SystemMessageManager;
import com.branerix.gwtui.server.ifs.AttrServiceFactory;
import com.branerix.gwtui.server.ifs.AttrSvcClient;
import com.branerix.gwtui.server.ifs.ProvSvcClient;
import com.branerix.gwtui.server.ifs.TokenHandler;
import com.branerix.gwtui.server.ln.KeystoreManager;
import com.branerix.gwtui.server.log.Log4jXmlDoc;
import com.branerix.gwtui.server.log.LogConfigurator;
import com.branerix.gwtui.server.provisioning.ProvisioningService;
import com.branerix.gwtui.server.user.UserProfiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Construction has side effects outside this object: it starts the watchdog thread, sets the
 * keystore base directory and trust, sets the root log level and sets the JVM default locale.
 */
public final class ConfigManager
{
   /**
    * Polls the properties file every DELAY ms; it is also a listener, so shutdown() reaches
    * terminate() and stops the loop.
    */
   private class PropertiesWatchdog implements Runnable, ConfigManagerListener
   {
      private static final int DELAY = 10000; // ms

      /**
       * Volatile so that the false written by terminate() on another thread is seen by the polling
       * loop.
       */
      private volatile boolean m_keepWatchdogGoing = true;
      /**
       * Written by the polling thread itself; if terminate() runs before run() has started, this
       * is still null and only the flag stops the loop.
       */
      private volatile Thread m_thread;

      // Implements Runnable and ConfigManagerListener

      @Override
      public void run()
      {
         m_thread = Thread.currentThread();
         while (m_keepWatchdogGoing)
         {
            // No polling while the cache is empty: once flagged, the field stays null until
            // getProperties reloads, so the same change is not flagged twice.
            if (m_readonlyProperties != null)    // if properties are loaded...
            {
               long modified = m_propertiesFile.lastModified();

               // Strictly newer only. saveAndShare records the saved file's own timestamp, so its
               // own write is not flagged again here; a missing file reports 0 and never triggers
               // a reload.
               if (modified > m_propertiesLastmodified)
               {
                  flagPropertiesForReload(modified);
               }
            }
            try
            {
               // An interrupt from terminate() ends this sleep early, and the loop then sees the
               // cleared flag.
               Thread.sleep(DELAY);
            }
            catch (InterruptedException ex)
            {
               // Do nothing, normal for thread termination.
            }
         }

         LOG.info(Logger.EVENT_UNSPECIFIED,
               Thread.currentThread().getName() + " gracefully left the stage.");
      }

      @Override
      public void terminate()
      {
         // The flag is cleared before the interrupt so that the woken loop exits instead of
         // sleeping again.
         m_keepWatchdogGoing = false;
         Thread thread = m_thread;
         if (thread != null)
         {
            thread.interrupt();
         }
      }
   }

   private static final Logger LOG = ESAPI.getLogger(ConfigManager.class);

   public static final String USERS_DIR = "users";

   public static final String SERVLET_FSLOGIN = "/servlet/fslogin";
   /**
    * Relative to the config directory; see getIfsConfigDir.
    */
   private static final String FEDLET_CONF = "fedlet/conf";

   private static final String LOG4J_CONFIG = "webuiLogConfig.xml";

   private final ServletContext m_context;

   private final File m_configDir;
   private final File m_usersDir;
   private final File m_propertiesFile;

   /**
    * Serializes access per canonical file path for properties, user settings, profiles and the log
    * config.
    */
   private final ResourceLocker m_resourceLocker;

   private final boolean m_cloudEnabled;
   private final TokenHandler m_tokenHandler;

   /**
    * Worked out once in the constructor from the container's server info string.
    */
   private final boolean m_strictServer;

   /**
    * Null means not loaded yet or flagged stale. It is volatile because the watchdog reads it
    * without taking the monitor.
    */
   private volatile WebuiProperties m_readonlyProperties;
   /**
    * Not set by the constructor; stays null until setAuthDispatcher is called.
    */
   private RequestDispatcher m_authDispatcher;

   /**
    * Nesting depth of elevateLogLevel calls; only the first elevation and the last revert touch
    * the root logger.
    */
   private int m_LogElevateCount =  0;

   private SystemMessageManager m_systemMessageManager = new SystemMessageManager();

   // Help fallbacks:
   private HelpFallbacks m_helpFallbacks;
   /**
    * Created lazily by getCachedFallbacks and dropped by clearCachedHelpFallbacks so that the next
    * call builds a fresh one.
    */
   private CachedHelpFallbacks m_cachedFallbacks;

   // Application state map
   private final Map<String, ApplicationState> m_applications = new HashMap<>();
   /**
    * High-water mark of registered applications; removeApplication never lowers it.
    */
   private int m_maxApplications = 0;

   // Provisioning API:
   private ProvisioningService m_provisioningService;
   /**
    * Revision of the provisioning settings the cached service was built from; starts at 0.
    */
   private long m_lastProvisioningServiceRevision;

   private final LogConfigurator m_logConfigurator;
   /**
    * Order of terminate() calls in shutdown: the log configurator first, then the watchdog.
    */
   private final List<ConfigManagerListener> m_listeners = new ArrayList<ConfigManagerListener>();

   /**
    * Starts at 0, so the watchdog's first poll after the initial load sees any existing file as
    * newer and discards the cache once, which causes one extra read.
    */
   private volatile long m_propertiesLastmodified = 0L;

   public ConfigManager(ServletContext a_context)
   {
      m_context = a_context;
      // findConfigDir reads m_context, so the context must be assigned first.
      m_configDir = findConfigDir();

      // Setup a monitor on the log config file:
      m_logConfigurator = new LogConfigurator(m_configDir);
      // Added to the listeners so that shutdown() stops its monitoring.
      m_logConfigurator.initialize();
      m_listeners.add(m_logConfigurator);

      // set up library wrappers:
      KeystoreManager.getInstance().setBaseDir(m_configDir);

      m_usersDir = new File(m_configDir, USERS_DIR);
      m_propertiesFile = new File(m_configDir, "webuiProperties.xml");

      m_resourceLocker = new ResourceLocker();

      PropertiesWatchdog propertiesWatchdog = new PropertiesWatchdog();
      m_listeners.add(propertiesWatchdog);

      // The thread starts before any properties are loaded; until getProperties below fills the
      // cache, the loop only sleeps.
      Thread watchdogThread = new Thread(propertiesWatchdog);
      watchdogThread.setName("PropertiesWatchdog");
      watchdogThread.start();

      // Null means use the level configured in webuiLogConfig.xml; if that file can't be read, the
      // root level is left as it is.
      changeRootPriorityLevel(null);

      // First load of the properties. A ConfigurationException surfaces as a RuntimeException and
      // aborts construction, by which time the watchdog thread is already running.
      m_cloudEnabled = getProperties().isCloudEnabled();

      // The cloud flag is fixed for the life of this object; later edits to the properties file
      // don't change it or the token handler.
      m_tokenHandler = TokenHandler.getInstance(m_cloudEnabled);
      if (m_cloudEnabled)
      {
         KeystoreManager.getInstance().setCloudEnabled(true);
      }

      String serverInfo = getServerInfo();
      // With no server info, the server is treated as strict.
      if (serverInfo != null)
      {
         m_strictServer = checkStrictServer(serverInfo);
      }
      else
      {
         m_strictServer = true;
      }

      // Changes the default locale for the whole JVM, not only this web application.
      Locale.setDefault(Locale.ENGLISH);

      // Setup SSL trustManager
      KeystoreManager keystoreManager = KeystoreManager.getInstance();
      // Trust is refreshed before the local keystore resource is handed to BackendConnection.
      keystoreManager.refreshTrust();
      BackendConnection.setTrust(keystoreManager.getLocalKeystoreResource());

      LOG.info(Logger.EVENT_SUCCESS, "ConfigManager(): file="+ m_propertiesFile);
   }

   /**
    * Lazily loads and caches the properties, and all callers share that instance until the next
    * reload. It is synchronized with flagPropertiesForReload, so a reload flag cannot fall between
    * the null check and the return.
    */
   public synchronized WebuiProperties getProperties()
   {
      LOG.debug(Logger.EVENT_SUCCESS, "getReadonlyProperties()");

      if (m_readonlyProperties == null)
      {
         try
         {
            // Assigned through a local, so a failed read leaves the field null and the next call
            // tries again.
            WebuiProperties properties = new WebuiProperties(m_propertiesFile);
            m_readonlyProperties = properties;
         }
         catch (ConfigurationException ex)
         {
            LOG.error(Logger.EVENT_FAILURE, "Failed to open file webuiProperties.xml", ex);
            throw new RuntimeException("Failed to open file webuiProperties.xml", ex);
         }
      }
      return m_readonlyProperties;
   }

   public File getConfigDir() { return m_configDir; }

   public File getIfsConfigDir() { return new File(m_configDir, FEDLET_CONF); }

   public String getContextPath() { return m_context.getContextPath(); }

   /**
    * Returns a fresh copy read from disk, not the cached one, while the file lock is held; each
    * call must be paired with releasePropertiesLock.
    */
   public WebuiProperties getAndLockProperties()
   {
      LOG.debug(Logger.EVENT_SUCCESS, "getAndLockProperties()");
      getFileLock(m_propertiesFile);
      try
      {
         WebuiProperties properties = new WebuiProperties(m_propertiesFile);
         LOG.debug(Logger.EVENT_SUCCESS, "Lock and return WebuiProperties");
         return properties;
      }
      catch (ConfigurationException ex)
      {
         String error = "Failed to open file webuiProperties.xml";
         LOG.error(Logger.EVENT_FAILURE, error, ex);
         throw new RuntimeException(error, ex);
      }
   }

   /**
    * The finally block releases the lock even when saving throws.
    */
   public void releasePropertiesLock(WebuiProperties a_properties, boolean a_save)
   {
      LOG.debug(Logger.EVENT_SUCCESS, "releasePropertiesLock()");
      try
      {
         if (a_save)
         {
            saveAndShare(a_properties);
         }
      }
      finally
      {
         releaseFileLock(m_propertiesFile);
      }
   }

   /**
    * Don't keep or you'll end up with stale data
    */
   public UserSettings getUserSettings(User a_user)
   {
      File file = getUserFile(a_user);
      getFileLock(file);
      try
      {
         return getUserSettings(file, a_user);
      }
      finally
      {
         releaseFileLock(file);
      }
   }

   /**
    * Optimistic concurrency check. For example, with revision 3 on disk, a caller holding 3 gets
    * revision 4 written and true returned; a caller still holding 2 gets false and nothing is
    * written. The caller's object is changed in place.
    */
   public boolean saveUserSettings(UserSettings a_settings)
   {
      boolean saved = false;
      File file = getUserFile(a_settings.getUser());
      getFileLock(file);
      try
      {
         UserSettings currentVersion = getUserSettings(file, a_settings.getUser());
         int revision = currentVersion.getRevision();
         if (revision <= a_settings.getRevision())
         {
            // This is  a check for concurrent modifications
            // Update revision of settings
            revision++;
            a_settings.setRevision(revision);

            // Ok, we might consider this a "safe" write.
            a_settings.save(file);
            saved = true;
         }
      }
      catch (Exception ex)
      {
         String error = "Failed to save user settings file: "+ file.getPath();
         LOG.error(Logger.EVENT_FAILURE, error, ex);
         throw new RuntimeException(error, ex);
      }
      finally
      {
         releaseFileLock(file);
      }
      return saved;
   }

   /**
    * Lists the *.xml files directly in the user's environment folder, without subfolders, strips
    * the extension and returns the names sorted. An absent folder gives an empty list.
    */
   public List<String> getUserProfileNames( User a_user, String a_environment, boolean a_includeHidden )
   {
      List<String> profileNames = new ArrayList<String>();

      UUFile envFolder = getUserProfileFolder(a_user, a_environment);
      if (envFolder.getFile().isDirectory())
      {
         Iterator<File> profileFile = FileUtils.iterateFiles(envFolder.getFile(), new String[]{"xml"}, false);
         while (profileFile.hasNext())
         {
            String displayName = new UUFile(profileFile.next()).getDisplayName();
            // iterateFiles only returns names with the xml extension, so ".xml" is present to cut
            // at.
            displayName = displayName.substring(0, displayName.lastIndexOf(".xml"));
            // When hidden profiles are included, the short-circuit skips opening each profile;
            // otherwise every profile is read under its own file lock.
            if (a_includeHidden || !getUserProfile(a_user, a_environment, displayName).isHidden())
            {
               profileNames.add(displayName);
            }
         }
         Collections.sort(profileNames);
      }
      return profileNames;
   }

   /**
    * Passes no file, so nothing is read; nothing reaches disk until saveUserProfile.
    */
   public UserProfile createUserProfile(User a_user, String a_environment, String a_profile)
   {
      try
      {
         UserProfile profile = new UserProfile(null, a_user, a_environment, a_profile);
         return profile;
      }
      catch (Exception ex)
      {
         String error = "Failed to create new user profile";
         LOG.error(Logger.EVENT_FAILURE, error, ex);
         throw new RuntimeException(error, ex);
      }
   }

   public UserProfile getUserProfile(User a_user, String a_environment, String a_profile)
   {
      UUFile file = getUserProfileFile(a_user, a_environment, a_profile);
      getFileLock(file.getFile());
      try
      {
         return getUserProfile(file, a_user, a_environment, a_profile);
      }
      finally
      {
         releaseFileLock(file.getFile());
      }
   }

   /**
    * Same revision check as saveUserSettings, applied to the file
    * <userDir>/<environment>/<name>.xml.
    */
   public boolean saveUserProfile(UserProfile a_profile)
   {
      boolean saved = false;
      UUFile file = getUserProfileFile(a_profile.getUser(),a_profile.getEnvironment(), a_profile.getName());
      getFileLock(file.getFile());
      try
      {
         UserProfile currentVersion = getUserProfile(file, a_profile.getUser(),a_profile.getEnvironment(), a_profile.getName());
         int revision = currentVersion.getRevision();
         if (revision <= a_profile.getRevision())
         {
            // This is  a check for concurrent modifications
            // Update revision of profile
            revision++;
            a_profile.setRevision(revision);
            a_profile.save(file.getFile());
            saved = true;
         }
      }
      catch (Exception ex)
      {
         String error = "Failed to save profile file: "+ file;
         LOG.error(Logger.EVENT_FAILURE, error, ex);
         throw new RuntimeException(error, ex);
      }
      finally
      {
         releaseFileLock(file.getFile());
      }
      return saved;
   }

   /**
    *
    * @param a_user
    * @param a_environment
    * @param a_profile
    * @return true if user profile deleted, false if failed
    */
   public boolean deleteUserProfile(User a_user, String a_environment, String a_profile)
   {
      boolean retval = false;

      UUFile file = getUserProfileFile(a_user, a_environment, a_profile);
      getFileLock(file.getFile());
      try
      {
         // deleteQuietly reports failure as false rather than throwing, so a file that does not
         // exist also gives false.
         retval = FileUtils.deleteQuietly(file.getFile());
      }
      finally
      {
         releaseFileLock(file.getFile());
      }
      return retval;
   }

   public boolean isStrictServer()
   {
      return m_strictServer;
   }

   /**
    * Synchronized with flagPropertiesForReload. After saving, the cache is cleared and stamped
    * with the new file time, so this web application reloads on next access and the watchdog does
    * not flag it again.
    */
   private synchronized void saveAndShare(WebuiProperties a_properties)
   {
      try
      {
         a_properties.save(m_propertiesFile);
         LOG.always(Logger.SECURITY_AUDIT, "Configuration file saved");
         // Share the new config even on the current web application:
         flagPropertiesForReload(m_propertiesFile.lastModified());
      }
      catch(Exception ex)
      {
         String error = "Failed to save file webuiProperties.xml";
         LOG.error(Logger.EVENT_FAILURE, error, ex);
         throw new RuntimeException(error, ex);
      }
   }

   /**
    * Canonicalizing makes different spellings of one file share a lock, e.g.
    * "config/users/../users/a" and "config/users/a". If canonicalization fails, no lock is taken
    * and a RuntimeException is thrown.
    */
   private void getFileLock(File a_file)
   {
      String path;
      try
      {
         path = a_file.getCanonicalPath();
      }
      catch (IOException ex)
      {
         String error = "Failed to get file lock on file: "+ a_file.getPath();
         LOG.error(Logger.EVENT_FAILURE, error, ex);
         throw new RuntimeException(error, ex);
      }
      m_resourceLocker.aquireResource(path);
   }


   /**
    * Must derive the key exactly as getFileLock does so that the release matches the earlier
    * acquire.
    */
   private void releaseFileLock(File a_file)
   {
      String path;
      try
      {
         path = a_file.getCanonicalPath();
      }
      catch (IOException ex)
      {
         String error = "Failed to release file lock on file: "+ a_file.getPath();
         LOG.error(Logger.EVENT_FAILURE, error, ex);
         throw new RuntimeException(error, ex);
      }
      m_resourceLocker.releaseResource(path);
   }

   private UserSettings getUserSettings(File a_file, User a_user)
   {
      try
      {
         UserSettings settings = new UserSettings(a_file, a_user);
         return settings;
      }
      catch (Exception ex)
      {
         String error = "Failed to open user settings file: "+ a_file.getPath();
         LOG.error(Logger.EVENT_FAILURE, error, ex);
         throw new RuntimeException(error, ex);
      }
   }

   /**
    * Each user's settings live in settings.xml inside that user's directory.
    */
   private File getUserFile(User a_user)
   {
      File userDir = getDirectoryOf(a_user);
      return new File(userDir, "settings.xml");
   }

   private UserProfile getUserProfile(UUFile file, User a_user, String a_environment, String a_name)
   {
      try
      {
         UserProfile profile = new UserProfile(file.getFile(), a_user, a_environment, a_name);
         return profile;
      }
      catch (Exception ex)
      {
         String error = "Failed to open user profile file: "+ file;
         LOG.error(Logger.EVENT_FAILURE, error, ex);
         throw new RuntimeException(error, ex);
      }
   }

   private UUFile getUserProfileFile(User a_user, String a_environment, String a_profile)
   {
      UUFile envFolder = getUserProfileFolder(a_user,a_environment);
      return new UUFile(envFolder, a_profile+".xml");
   }

   private UUFile getUserProfileFolder( User a_user, String a_environment )
   {
      File userFolder = getDirectoryOf(a_user);
      return new UUFile(userFolder,a_environment);
   }

   /**
    * An IOException from resolving the user directory is rethrown as a SecurityException.
    */
   private File getDirectoryOf(User a_user)
   {
      try
      {
         return a_user.getDirectory(m_usersDir);
      }
      catch (IOException ex)
      {
         throw new SecurityException(ex);
      }
   }

   /**
    * Tries in order: ConfigPath in configuration.properties at the webapp root, the ConfigPath
    * init parameter, jboss.server.config.dir, ln.configuration, and finally <webapp>/config. The
    * init parameter only has to be non-empty, while the system properties must be non-blank.
    */
   private File findConfigDir()
   {
      File configPath = null;
      // getRealPath may return null when the webapp is not unpacked; the last fallback then
      // becomes new File(null, "config"), which is the relative path "config".
      String webappDir = m_context.getRealPath("/");
      if (!StringUtils.isBlank(webappDir))
      {
         configPath = readConfigProperties(new File(webappDir));
      }

      if (configPath == null)
      {   // try the context init parameter from web.xml
         String path = m_context.getInitParameter("ConfigPath");
         if (StringUtils.isNotEmpty(path))
         {
            configPath = new File(path);
         }
      }

      if (configPath == null)
      {
         String jbossConfigDir = System.getProperty("jboss.server.config.dir");
         if (StringUtils.isNotBlank(jbossConfigDir))
         {
            configPath = new File(jbossConfigDir);
         }
      }

      if (configPath == null)
      {
         String path = System.getProperty("ln.configuration");
         if (StringUtils.isNotBlank(path))
         {
            configPath = new File(path);
         }
      }

      if (configPath == null)
      {
         configPath = new File(webappDir, "config");
      }

      return configPath;
   }

   /**
    * Any read failure is swallowed and gives null, so findConfigDir moves on to its next source.
    */
   private File readConfigProperties(File webappDir)
   {
      File configPath = null;

      // configuration.properties
      FileInputStream stream = null;
      try
      {
         File propertiesFile = new File(webappDir, "configuration.properties");
         if (propertiesFile.exists())
         {
            stream = new FileInputStream(propertiesFile);
            Properties props = new Properties();
            props.load(stream);
            String path = props.getProperty("ConfigPath");

            if (StringUtils.isNotEmpty(path))
            {
               configPath = new File(path);
            }
         }
      }
      catch (IOException e)
      {
         // ignored, will return a null configPath
      }
      finally
      {
         IOUtils.closeQuietly(stream);
      }
      return configPath;
   }

   public void setAuthDispatcher(RequestDispatcher a_dispatcher)
   {
      m_authDispatcher = a_dispatcher;
   }

   public RequestDispatcher getAuthDispatcher() { return m_authDispatcher; }

   //
   // Log recovery:
   //

   /**
    * Decrease the logging level to produce info data
    */
   public synchronized void elevateLogLevel()
   {
      m_LogElevateCount++;
      if (m_LogElevateCount == 1)
      {
         final Level rootlevel = org.apache.log4j.Logger.getRootLogger().getLevel();
         if (!Level.INFO.isGreaterOrEqual(rootlevel))
         {
            changeRootPriorityLevel(Level.INFO);
         }
      }
   }

   /**
    * Revert to the configured logging level
    */
   public synchronized void revertLogLevel()
   {
      // Extra reverts beyond the elevations are ignored. The last one re-reads the level from the
      // file, so edits made during the elevation take effect.
      if (m_LogElevateCount > 0)
      {
         m_LogElevateCount--;
         if (m_LogElevateCount == 0)
         {
            changeRootPriorityLevel(null);
         }
      }
   }

   /**
    * Update the configured logging level
    */
   private void changeRootPriorityLevel(Level a_level)
   {
      // The file is read on every call, with no caching.
      Log4jXmlDoc xmlDoc = readLogConfig();
      if (xmlDoc != null)
      {
         if (a_level == null)
         {
            a_level = xmlDoc.getRootLevel().toLevel();
         }
         org.apache.log4j.Logger.getRootLogger().setLevel(a_level);

         LOG.always(Logger.EVENT_SUCCESS, "Using root logger level " + a_level);
      }
   }

   /**
    * Reads the Log4J xml configuration from a file, and returns it as a Log4j doc.
    *
    * @return the Log4j doc or null if it could not be read.
    */
   public synchronized Log4jXmlDoc readLogConfig()
   {
      File configFile = new File(getConfigDir(), LOG4J_CONFIG);
      Log4jXmlDoc xmlDoc;
      try
      {
         xmlDoc = new Log4jXmlDoc(configFile);
      }
      catch (ConfigurationException ex)
      {
         //
         // We were unable to read the file.
         //
         xmlDoc = null;
         LOG.always(Logger.EVENT_FAILURE, "Error reading log4j configuration from file " + configFile.getAbsolutePath(), ex);
      }

      return xmlDoc;
   }

   /**
    * Attempts to save the Log Config to the file specified in the given Log4jXmlDoc.
    *
    * @return True if the save was successful, false otherwise.
    */
   public boolean saveLogConfig(Log4jXmlDoc a_doc)
   {
      boolean success = false;
      File f = a_doc.getPropertiesFile();

      try
      {
         getFileLock(f);
         a_doc.saveInformation();
         success = true;

         LOG.always(Logger.EVENT_SUCCESS, "Configured root logging level " + a_doc.getRootLevel());
      }
      catch (ConfigurationException ex)
      {
         LOG.error(Logger.EVENT_FAILURE, "Failed to save the configuration file " + f.getAbsolutePath(), ex);
      }
      finally
      {
         releaseFileLock(f);
      }

      return success;
   }

   //
   // System messages:
   //

   public SystemMessageManager getSystemMessageManager() { return m_systemMessageManager; }

   //
   // Help Fallbacks:
   //

   public HelpFallbacks getHelpFallbacks()
   {
      // Built once and not synchronized. Later property changes reach it only through
      // refreshHelpFallbacks.
      if (m_helpFallbacks == null)
      {
         m_helpFallbacks = new HelpFallbacks();
         m_helpFallbacks.update(getProperties().getHelpSettings());
      }

      return m_helpFallbacks;
   }

   public void refreshHelpFallbacks()
   {
      // Updates the existing instance only if it has been created, and always drops the cached
      // fallbacks.
      if(m_helpFallbacks != null)
      {
         m_helpFallbacks.update(getProperties().getHelpSettings());
      }
      clearCachedHelpFallbacks();
   }

   public synchronized CachedHelpFallbacks getCachedFallbacks()
   {
      if (m_cachedFallbacks == null)
      {
         m_cachedFallbacks = new CachedHelpFallbacks();
      }
      return m_cachedFallbacks;
   }

   public synchronized void clearCachedHelpFallbacks()
   {
      if (m_cachedFallbacks != null)
      {
         m_cachedFallbacks = null;
      }
   }

   //
   // Application State:
   //

   public synchronized void addApplication(ApplicationState a_application)
   {
      // An existing ID is replaced, so the size does not grow for a duplicate; the high-water mark
      // is updated only when the size exceeds it.
      m_applications.put(a_application.getApplicationId(), a_application);
      int count = m_applications.size();
      if (count > m_maxApplications)
      {
         m_maxApplications = count;
      }
      LOG.info(Logger.EVENT_SUCCESS, String.format("Added ApplicationID=%s, size=%d", a_application.getApplicationId(),
            count));
   }

   public synchronized void removeApplication(String a_applicationId)
   {
      if (m_applications.remove(a_applicationId) != null)
      {
         LOG.info(Logger.EVENT_SUCCESS, String.format("Removed ApplicationID=%s, size=%d", a_applicationId,
               m_applications.size()));
      }
   }

   public Collection<ApplicationState> getApplications()
   {
      // Returns the map's live values view, so later adds and removes show through it.
      return m_applications.values();
   }

   public int getMaxApplications()
   {
      return m_maxApplications;
   }

   //
   // Servlet API state:
   //

   public String getSupportedServletApi()
   {
      // For example, major 3 and minor 1 give "3.1".
      return String.format("%s.%s", m_context.getMajorVersion(), m_context.getMinorVersion());
   }

   public String getServerInfo()
   {
      return m_context.getServerInfo();
   }


   public TokenHandler getTokenHandler()
   {
      return m_tokenHandler;
   }

   public boolean isCloudEnabled()
   {
      return m_cloudEnabled;
   }

   //
   // Health check
   //

   private boolean m_healthy = true;

   public void setHealthy(boolean a_healthy)
   {
      m_healthy = a_healthy;
   }

   /**
    * Healthy only when the flag is set and the properties define at least one environment and at
    * least one logical ID. It may load the properties if the cache is empty.
    */
   public boolean isHealthy()
   {
      boolean healthy = m_healthy;
      if (healthy)
      {
         WebuiProperties properties = getProperties();
         healthy = !(properties.getEnvironments().isEmpty() || properties.getLogicalIdAccessor().getAll().isEmpty());
      }
      return healthy;
   }

   //
   // IFS interface:
   //

   public AttrSvcClient getIfsAttrSvcClient()
   {
      // A client is requested for each call from the current attribute service settings, so it
      // follows reloaded properties.
      return AttrServiceFactory.getInstance(m_cloudEnabled).getClient(getProperties().getAttrServiceSettings());
   }

   public ProvSvcClient getIfsProvisioningClient()
   {
      return AttrServiceFactory.getInstance(m_cloudEnabled).getProvisioningClient(getProperties().getAttrServiceSettings());
   }

   //
   // Synchronization:
   //

   public synchronized ProvisioningService getProvisioningService()
   {
      // The service is rebuilt whenever the settings revision differs from the one it was built
      // with. On the first call it is built because the field is null, even if the revision is 0;
      // a later change from 5 to 6 discards it and builds a new one.
      ProvisioningApiSettings apiConfig = getProperties().getProvisioningApiSettings();
      long currentRevision = apiConfig.getRevision();
      if (m_lastProvisioningServiceRevision != currentRevision)
      {
         m_provisioningService = null;
      }
      if (m_provisioningService == null)
      {
         m_provisioningService = ProvisioningService.getInstance(
               m_cloudEnabled,
               apiConfig,
               getProperties().getNamedEnvironment(apiConfig.getEnvironment()),
               new UserProfiles(new File(getConfigDir(), USERS_DIR), m_cloudEnabled),
               getProperties().getFarmTenant()
         );

         m_lastProvisioningServiceRevision = currentRevision;
      }
      return m_provisioningService;
   }

   public void shutdown()
   {
      // Stops each listener in registration order; the watchdog thread exits after its sleep is
      // interrupted.
      for (ConfigManagerListener listener : m_listeners)
      {
         listener.terminate();
      }
   }

   /**
    * The next getProperties call reloads from disk; the stored timestamp is the baseline for the
    * watchdog's next comparison.
    */
   private synchronized void flagPropertiesForReload(long modified)
   {
      m_readonlyProperties = null;
      m_propertiesLastmodified = modified;
   }

   //
   // tomcat version checks
   //

   private static final Pattern TOMCAT_7_0_INFO = Pattern.compile("^.*Tomcat/7.0.(\\d+).*");
   /**
    * Both patterns must match the whole server info string, with the patch number captured in
    * group 1.
    */
   private static final Pattern TOMCAT_8_0_INFO = Pattern.compile("^.*Tomcat/8.0.(\\d+).*");

   /**
    * Tomcat is strict unless it is 7.0.x or 8.0.x below 8.0.39; other servers are not strict.
    */
   static boolean checkStrictServer(String serverInfo)
   {
      boolean isStrict;
      if (serverInfo.contains("Tomcat"))
      {
         isStrict = true;

         if (TOMCAT_7_0_INFO.matcher(serverInfo).matches())
         {
            isStrict = false;
         }
         else
         {
            Matcher tomcat8_0_x = TOMCAT_8_0_INFO.matcher(serverInfo);
            if (tomcat8_0_x.matches())
            {
               try
               {
                  // Group 1 holds only digits, so parsing fails only on overflow, and in that case
                  // the server stays strict.
                  int version = Integer.parseInt(tomcat8_0_x.group(1));
                  if (version < 39)
                  {
                     isStrict = false;
                  }
               }
               catch (NumberFormatException ex)
               {
                  // ignore
               }
            }
         }
      }
      else
      {
         isStrict = false;
      }

      return isStrict;
   }

}
