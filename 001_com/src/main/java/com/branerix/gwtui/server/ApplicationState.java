package com.branerix.gwtui.server;

import com.branerix.component.shared.UiSkin;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.io.FileDownloader;
import com.branerix.gwtui.server.io.FileUploader;
import com.branerix.gwtui.server.login.ClientLocation;
import com.branerix.gwtui.shared.ApplicationUpdate;
import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.ConnectResult;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.LogEntry;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SaveCustomizationsInfo;
import com.branerix.gwtui.shared.SelectActivityInfo;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.Update;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.WindowUpdate;
import com.branerix.gwtui.shared.dem.DemProperties;
import com.branerix.gwtui.shared.dem.ProcessDiagram;
import com.branerix.gwtui.shared.dem.Role;
import com.branerix.gwtui.shared.navigation.FolderNode;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.spi.LoggingEvent;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * Superclass of classes that encapsulate an application state as returned from an earlier JCA connection.
 * 
 *
 */
@SuppressWarnings("nls")
public abstract class ApplicationState implements IsHandleStore
{
   private static final Logger LOG = ESAPI.getLogger(ApplicationState.class);

   /**
    * Binds an application state to the current thread so ClientLogAppender can route log events to
    * it.
    */
   private static final ThreadLocal<ApplicationState> s_perThreadApplication = new ThreadLocal<ApplicationState>();

   /**
    * Null removes the entry rather than storing null, so the thread stops referring to the old
    * state.
    */
   public static void setThreadLocalApplicationState(ApplicationState state)
   {
      if (state == null)
         s_perThreadApplication.remove();
      else
         s_perThreadApplication.set(state);
   }

   public static ApplicationState getThreadLocalApplicationState()
   {
      return s_perThreadApplication.get();
   }

   /** Maintains sequence of application IDs */
   private static int s_nextAppId = 0;

   /**
    * Synchronized so concurrent callers get distinct IDs. IDs are process-wide, start at "1" and
    * are never reset.
    */
   public synchronized static String getNextApplicationId()
   {
      return String.valueOf(++s_nextAppId);
   }

   /** Application ID */
   private final String m_applicationId;

   private final SessionState m_sessionState;
   /**
    * Owned by this state and destroyed in destroy().
    */
   private final SimpleHandleStore m_handleStore = new SimpleHandleStore();

   private AuthenticationType m_authType = AuthenticationType.BACKEND;
   private boolean m_authenticated = false;

   private Locale m_locale;

   private LabelResolver m_labelResolver;

   /** The user for whom the application state is stored */
   private User m_user;

   /** Map of window state objects, indexed by window ID */
   private final HashMap<String, WindowState> m_windows = new HashMap<String, WindowState>();

   /** Last assigned window ID */
   private int m_nextWindowId = 0;

   private final MessageWindowState m_messageState = new MessageWindowState();

   private final Date m_startTime = new Date();
   private String m_userAgent;

   private EventLog m_eventLog;

   /**
    * The cast selects the String-taking overload of getInstance.
    */
   private ClientLocation m_clientLocation = ClientLocation.getInstance((String) null);

   private String m_inforTimeZone;

   private final SingleShotTimer m_idleTimer = new SingleShotTimer();

   /**
    * A single delayed run of a Runnable that can be cancelled or restarted with the same timeout.
    */
   private static class SingleShotTimer
   {
      /**
       * One scheduler thread shared by every application state, so expired timers run one after
       * another.
       */
      private static final ScheduledExecutorService SERVICE = Executors.newScheduledThreadPool(1);

      private ScheduledFuture<?> m_timer;
      private Runnable m_runnable;
      private int m_timeoutSec;

      /**
       * Schedules the first run immediately. Until this is called, m_timer stays null and reset()
       * does nothing.
       */
      public void initialize(int a_timeoutSec, Runnable a_runnable)
      {
         m_timeoutSec = a_timeoutSec;
         m_runnable = a_runnable;
         synchronized (this)
         {
            m_timer = getTimer();
         }
      }

      /**
       * cancel(false) lets a run that has already started finish. A restart counts the full
       * timeout again from now. After reset(false), m_timer is null, so later restarts do nothing.
       */
      public void reset(boolean restart)
      {
         synchronized (this)
         {
            if (m_timer != null)
            {
               m_timer.cancel(false);
               m_timer = restart ? getTimer() : null;
            }
         }
      }

      /**
       * Callers hold the lock on this instance.
       */
      private ScheduledFuture<?> getTimer()
      {
         ScheduledFuture<?> timer = SERVICE.schedule(m_runnable, m_timeoutSec, TimeUnit.SECONDS);
         LOG.debug(Logger.EVENT_SUCCESS,
               String.format("(Re)started %s, %d seconds remaining", m_runnable.toString(), timer.getDelay(TimeUnit.SECONDS)));
         return timer;
      }
   }

   /**
    * Store the application ID and session for later use.
    * 
    * @param a_applicationId
    *           Application ID
    * @param a_sessionState
    *           Session state
    */
   public ApplicationState(String a_applicationId, SessionState a_sessionState)
   {
      this(a_applicationId, a_sessionState, false);
   }

   /**
    * Store the application ID and session for later use.
    * 
    * @param a_applicationId
    *           Application ID
    * @param a_sessionState
    *           Session state
    * @param a_doIdleTimer
    *           Setup idle timeout timer?
    */
   public ApplicationState(String a_applicationId, SessionState a_sessionState, boolean a_doIdleTimer)
   {
      m_applicationId = a_applicationId;
      m_sessionState = a_sessionState;

      // Default locale: English
      setLocale(Locale.ENGLISH);

      // -1 without a session. Only a positive session interval sets up an idle timer.
      int maxInactiveSec = (a_sessionState == null ? -1 : a_sessionState.getMaxInactiveInterval());
      if (a_doIdleTimer && maxInactiveSec > 0)
      {
         // The idle timeout is never below 1800 seconds. A 600-second session interval gives 1800,
         // and a 3600-second interval gives 3600.
         m_idleTimer.initialize(Math.max(maxInactiveSec, 1800), new Runnable()
         {
            @Override
            public void run()
            {
               // Runs on the shared scheduler thread, not on a request thread.
               kill();
            }

            @Override
            public String toString()
            {
               // Shown in the timer's log line.
               return "idle timer for application ID " + m_applicationId;
            }
         });
      }
   }

   public String getApplicationId()
   {
      return m_applicationId;
   }

   public void setAuthType(AuthenticationType authType)
   {
      m_authType = authType;
   }

   public AuthenticationType getAuthType()
   {
      return m_authType;
   }

   public boolean isAuthenticated()
   {
      return m_authenticated;
   }

   /**
    * Nothing here sets m_authenticated back to false.
    */
   public void setAuthenticated(User a_user)
   {
      m_authenticated = true;
      m_user = a_user;
   }

   /**
    * Needs a session state. With a null session this throws NullPointerException.
    */
   public ConfigManager getConfigManager()
   {
      return m_sessionState.getConfigManager();
   }

   /**
    * Only the first successful call creates the log and raises the log level. On IOException
    * m_eventLog stays null and a later call tries again.
    */
   public synchronized void enableLogging()
   {
      if (m_eventLog == null)
      {
         try
         {
            m_eventLog = new EventLog();
            getConfigManager().elevateLogLevel();
         }
         catch (IOException ex)
         {
            LOG.error(Logger.EVENT_FAILURE, "Unable to create application event log for client", ex);
         }
      }
   }

   /**
    * Events are ignored while logging is disabled.
    */
   public void appendLog(LoggingEvent event)
   {
      if (m_eventLog != null)
         m_eventLog.append(event);
   }

   /**
    * Returns an empty array while logging is disabled.
    */
   public LogEntry[] getLogEntries(int from, int count)
   {
      return (m_eventLog != null ? m_eventLog.getEntries(from, count) : new LogEntry[0]);
   }

   public int getLogSize()
   {
      return (m_eventLog != null ? m_eventLog.size() : 0);
   }

   public void clearLog()
   {
      if (m_eventLog != null)
         m_eventLog.clear();
   }

   /**
    * Cleans up any objects associated with this application state, releasing local references to them.
    */
   @Override
   public void destroy()
   {
      LOG.info(Logger.EVENT_UNSPECIFIED, "destroy() for user " + m_user);

      // The idle timer is stopped first so it cannot fire kill() during the teardown.
      m_idleTimer.reset(false);
      m_handleStore.destroy();

      synchronized (this)
      {
         if (m_eventLog != null)
         {
            // The level is reverted only if enableLogging raised it, because both happen only
            // while m_eventLog exists.
            getConfigManager().revertLogLevel();
            m_eventLog.destroy();
            m_eventLog = null;
         }
      }

      for (WindowState window : m_windows.values())
         window.destroy(false);
      m_windows.clear();
   }

   /**
    * Called by the idle timer. It also unregisters this state from its session, which must not be
    * null.
    */
   public void kill()
   {
      LOG.info(Logger.EVENT_UNSPECIFIED, "kill() for application ID " + m_applicationId);
      destroy();

      m_sessionState.removeApplicationState(m_applicationId);
   }

   public User getUser()
   {
      return m_user;
   }

   /**
    * Set the user's locale.
    * 
    * @param a_locale
    *           Locale
    */
   public void setLocale(Locale a_locale)
   {
      m_locale = a_locale;
      // The label resolver is replaced together with the locale so getLabel follows it. The
      // constructor starts with English.
      m_labelResolver = LabelResolver.getInstance(a_locale);
   }

   /**
    * Obtain the stored user's locale
    * 
    * @return Locale
    */
   public Locale getLocale()
   {
      return m_locale;
   }

   /**
    * Return when this application state was created
    * 
    * @return Date
    */
   public Date getStartTime()
   {
      return m_startTime;
   }

   /**
    * Return the max inactive interval of the java session.
    * 
    * @return int
    */
   public int getMaxInactiveInterval()
   {
      if (m_sessionState != null)
         return m_sessionState.getMaxInactiveInterval();
      else
         return -1;
   }

   /**
    * Sets the userAgent of this client.
    * 
    * @param a_userAgent
    *           String
    */
   public void setUserAgent(String a_userAgent)
   {
      m_userAgent = a_userAgent;
   }

   /**
    * Gets the userAgent of this client
    * 
    * @return String
    */
   public String getUserAgent()
   {
      return m_userAgent;
   }

   public String getLabel(String a_labelCode, Object... a_parameters)
   {
      return m_labelResolver.getText(a_labelCode, a_parameters);
   }

   /**
    * Synchronized so window IDs stay unique within this state. They start at "1" and are never
    * reused.
    */
   public synchronized WindowState createWindowState()
   {
      String windowId = getNextWindowId();
      WindowState window = new WindowState(windowId, this);
      m_windows.put(windowId, window);
      return window;
   }

   /**
    * Caller must hold the lock on this.
    */
   @SuppressWarnings("boxing")
   private String getNextWindowId()
   {
      return String.valueOf(++m_nextWindowId);
   }

   public WindowState getWindowState(String a_windowId)
   {
      // Returns null for an unknown window ID.
      return m_windows.get(a_windowId);
   }

   public void destroyWindowState(String a_windowId)
   {
      WindowState window = m_windows.get(a_windowId);
      if (window != null)
      {
         // Removed before destroy, so the flag tells the window whether others remain. Closing the
         // last window passes false.
         m_windows.remove(a_windowId);
         window.destroy(m_windows.size() > 0);
      }
   }

   public int getWindowCount()
   {
      return m_windows.size();
   }

   public MessageWindowState getMessageState()
   {
      return m_messageState;
   }

   /**
    * Gets and clears the pending updates for the given window
    * 
    * @param a_windowId
    *           ID of client window
    * @return List of updates
    */
   public UpdateList getSessionList(String a_windowId)
   {
      // An unknown window ID throws NullPointerException.
      WindowState requestWindow = m_windows.get(a_windowId);
      UpdateList list = requestWindow.getAndClearUpdates();
      return list;
   }

   @Override
   public int createHandle(Resource object)
   {
      return m_handleStore.createHandle(object);
   }

   @Override
   public Resource getObjectFromHandle(int handle)
   {
      return m_handleStore.getObjectFromHandle(handle);
   }

   @Override
   public void removeObject(int handle)
   {
      m_handleStore.removeObject(handle);
   }

   protected IsHandleStore getHandleStore()
   {
      return m_handleStore;
   }

   /**
    * Sets the debugging port for application.
    * 
    * @param a_debuggingPort
    *           Debugging port
    */
   public void setDebuggingPort(int a_debuggingPort)
   {
      // Stored on the session state, not here.
      m_sessionState.setDebuggingPort(a_debuggingPort);
   }

   /**
    * Gets the debugging port for application
    * 
    * @return int
    */
   public int getDebuggingPort()
   {
      return m_sessionState.getDebuggingPort();
   }

   /**
    * Check if debugging is active for application
    * 
    * @return boolean
    */
   public boolean isDebuggingActive()
   {
      return m_sessionState.isDebuggingActive();
   }

   /**
    * Handle any session updates in listed updates.
    * 
    * @param a_windowId
    *           Web UI ID
    * @param a_updateList
    *           List of updates
    */
   protected UpdateList dispatchUpdateList(String a_windowId, UpdateList a_updateList)
   {
      WindowState requestWindow = m_windows.get(a_windowId);
      // Asserts are usually disabled, so an unknown ID fails with NullPointerException at
      // getAndClearUpdates.
      assert requestWindow != null;

      if (a_updateList != null)
      {
         // Handle any session updates, which are directed to sessions_tab on this or another page
         if (a_updateList.getUpdates() != null)
         {
            // Only SessionUpdates are routed. Other updates in a_updateList are not copied into
            // the returned list, only its errors are.
            for (Update update : a_updateList.getUpdates())
            {
               if (update instanceof SessionUpdate)
               {
                  handleSessionUpdate(a_updateList, requestWindow, (SessionUpdate) update);
               }
            }
         }

         // Handle special case for non-interupting errors
         if (a_updateList.getNonIntErrors() != null)
            handleNonIntErrors(a_updateList, requestWindow);
      }

      // get current list of updates for requesting window
      UpdateList list = requestWindow.getAndClearUpdates();

      // Add any errors in directly returned update list
      if (a_updateList != null)
         list.addErrors(a_updateList.getErrors());

      return list;
   }

   /**
    * Changes non-interupting errors into non-interupting messages, then adds an application update to top window to cause it to display.
    * 
    * @param a_updateList
    *           Return list of updates
    * @param requestWindow
    *           Request window
    */
   private void handleNonIntErrors(UpdateList a_updateList, WindowState requestWindow)
   {
      // Each text becomes an ERROR message with the fixed code "bshell" and session code
      // "unknown".
      for (String text : a_updateList.getNonIntErrors())
      {
         Message message = new Message();
         message.setSeverity(Message.Severity.ERROR);
         message.setText(text);
         message.setCode("bshell");
         message.setSessionCode("unknown");
         m_messageState.addMessage(message);
      }
      // Cleared so the errors cannot be turned into messages twice.
      a_updateList.setNonIntErrors(null);

      // Add application update to top window to cause it to display
      ApplicationUpdate applicationUpdate = new ApplicationUpdate();
      applicationUpdate.setNonIntMessage(true);
      requestWindow.addUpdate(applicationUpdate);
   }

   /**
    * Handle a session update received from ERP. That session update may apply to the requesting window or another top-level window.
    * 
    * @param a_updateList
    *           UpdateList received from ERP
    * @param requestWindow
    *           WindowState of requesting top-level window
    * @param sessionUpdate
    *           SessionUpdate to process
    */
   private void handleSessionUpdate(UpdateList a_updateList, WindowState requestWindow, SessionUpdate sessionUpdate)
   {
      String sessionId = sessionUpdate.getId();

      // First, deal with company change and role change, because they need to be propagated
      // to other windows in this application state

      if (sessionUpdate.getChangeCompanyId() != null)
      {
         ApplicationUpdate applicationUpdate = new ApplicationUpdate();
         applicationUpdate.setChangeCompany(sessionUpdate.getChangeCompanyId(), sessionUpdate.getChangeCompanyDesc());

         // Cleared after being lifted into the broadcast, so the change reaches each window once.
         sessionUpdate.setChangeCompany(null, null);

         broadcastApplicationUpdate(a_updateList, requestWindow, applicationUpdate);
      }

      if (sessionUpdate.getChangeRole() != null)
      {
         ApplicationUpdate applicationUpdate = new ApplicationUpdate();
         applicationUpdate.setChangeRole(sessionUpdate.getChangeRole());

         sessionUpdate.setChangeRole(null);

         broadcastApplicationUpdate(a_updateList, requestWindow, applicationUpdate);
      }

      // Refresh top menu
      if (sessionUpdate.isRefreshTopMenu())
      {
         ApplicationUpdate applicationUpdate = new ApplicationUpdate();
         // Always true here because of the check above.
         applicationUpdate.setRefreshTopMenu(sessionUpdate.isRefreshTopMenu());

         sessionUpdate.setRefreshTopMenu(false);
         broadcastApplicationUpdate(a_updateList, requestWindow, applicationUpdate);
      }

      // Handle data language change
      if (sessionUpdate.getChangeDataLanguage() != null)
      {
         ApplicationUpdate applicationUpdate = new ApplicationUpdate();
         applicationUpdate.setChangeDataLanguage(sessionUpdate.getChangeDataLanguage());

         sessionUpdate.setChangeDataLanguage(null);
         broadcastApplicationUpdate(a_updateList, requestWindow, applicationUpdate);
      }

      // Add any non-interupting messages to the stack
      // NOTE: Check for non-interrupting messages, but keep the session update anyway in case it matters
      if (sessionUpdate.getNonIntMessages() != null)
      {
         m_messageState.addMessages(sessionUpdate.getNonIntMessages());
         // Moved into the message state. The session update itself is still routed below.
         sessionUpdate.setNonIntMessages(null);

         // Add application update to top window to cause it to display
         ApplicationUpdate applicationUpdate = new ApplicationUpdate();
         applicationUpdate.setNonIntMessage(true);
         requestWindow.addUpdate(applicationUpdate);
      }

      // If it's a request for an interactive window, create a new web UI window and redirect it
      boolean isNewWindow = sessionUpdate.isFloat() && !sessionUpdate.isModal();
      // A floating, non-modal session gets its own window. The update is queued only there, and
      // the request window just receives NEW_WINDOW.
      if (isNewWindow)
      {
         WindowState sessionWindow = createWindowState();
         sessionWindow.setWebuiId(requestWindow.getWebuiId());
         sessionWindow.addUpdate(sessionUpdate);

         requestWindow.addUpdate(new WindowUpdate(sessionWindow.getWindowId(), WindowUpdate.WindowAction.NEW_WINDOW));
         return;
      }

      // Generate session list update for other window
      WindowState sessionWindow;
      // Routing priority is the parent's window, then the replaced session's window, then this
      // session's window. The parent is used only when a sid or cpsId is present.
      if (StringUtils.isNotEmpty(sessionUpdate.getParentId()) && (StringUtils.isNotEmpty(sessionUpdate.getSid()) || StringUtils.isNotEmpty(sessionUpdate.getCpsId())))
      {
         // - NEW window, on top of the parent?
         sessionWindow = getWindowForSession(sessionUpdate.getParentId());
      }
      else if (StringUtils.isNotEmpty(sessionUpdate.getOldId()))
      {
         // A new session replaces an existing one: see if it's being displayed somewhere?
         sessionWindow = getWindowForSession(sessionUpdate.getOldId());
      }
      else
      {
         // Update for an existing session: see if it's being displayed somewhere?
         sessionWindow = getWindowForSession(sessionId);
      }

      // Send it to the session window if different from current window
      // (but current window is a reference in any case and doesn't need to be explicitly added)
      if (sessionWindow == null)
         sessionWindow = requestWindow;

      queueRemoteUpdate(requestWindow, sessionWindow, sessionUpdate);
   }

   /**
    * Broadcast an application update to all top-level windows in this application state.
    * 
    * @param a_updateList
    *           Return update list
    * @param a_requestWindow
    *           Request window
    * @param a_update
    *           Application update to queue for remote windows
    */
   protected void broadcastApplicationUpdate(UpdateList a_updateList, WindowState a_requestWindow, ApplicationUpdate a_update)
   {
      // Includes the request window itself.
      for (WindowState window : m_windows.values())
      {
         queueRemoteUpdate(a_requestWindow, window, a_update);
      }
   }

   /**
    * Add the specified update to the destination window. If the destination window is not the request window and it didn't have any other updates, then add
    * a window update with action 'refresh list' to the request window.
    * 
    * @param a_requestWindow
    *           Request window
    * @param a_destinationWindow
    *           Destination window
    * @param a_update
    *           Update object
    */
   private static void queueRemoteUpdate(WindowState a_requestWindow, WindowState a_destinationWindow, Update a_update)
   {
      // The return value reports whether this was the destination's first queued update. A
      // REFRESH_SESSIONS is therefore added once per destination until its queue is drained.
      boolean firstUpdate = a_destinationWindow.addUpdate(a_update);
      // If it's not the same window, and it's the first update, we need to make sure we refresh that window's session list
      if (a_destinationWindow != a_requestWindow && firstUpdate)
      {
         a_requestWindow.addUpdate(new WindowUpdate(a_destinationWindow.getWindowId(), WindowUpdate.WindowAction.REFRESH_SESSIONS));
      }
   }

   /**
    * Given a session ID, get the WindowState object using it (if any).
    * 
    * @param a_sessionId
    *           Session ID
    * @return WindowState or null if session ID not displayed in any window in this user's application
    */
   private WindowState getWindowForSession(String a_sessionId)
   {
      // The first matching window wins. HashMap iteration order is unspecified.
      for (WindowState window : m_windows.values())
      {
         if (window.hasSession(a_sessionId))
            return window;
      }
      return null;
   }

   public void updateClientLocation(ConnectionSpecImpl connectionSpec)
   {
      // Only non-null values are copied, so values already on the spec stay otherwise.
      String hostname = m_clientLocation.getHostname();
      if (hostname != null)
         connectionSpec.setClientLocationHost(hostname);

      String ipAddress = m_clientLocation.getIP();
      if (ipAddress != null)
         connectionSpec.setClientLocationIP(ipAddress);
   }

   public void saveClientLocation(ClientLocation location)
   {
      m_clientLocation = location;
   }

   public UiSkin getUiSkin()
   {
      return UiSkin.DEFAULT;
   }

   public void setInforTimeZone(String a_inforTimeZone)
   {
      m_inforTimeZone = a_inforTimeZone;
   }

   public String getInforTimeZone()
   {
      return m_inforTimeZone;
   }

   /**
    * Perform a task to ensure that the connection to this application is active. If not already connected, it should attempt to get connected before
    * returning.If an error occures attempting to connect to ERP, then it should throw an exception with a standardized message.
    */
   @SuppressWarnings("unused")
   public abstract void waitForConnected() throws Exception;

   /**
    * Initialize the UI connection. If an error occures attempting to connect to ERP, then it should return a result object with error messages.
    */
   @SuppressWarnings("unused")
   public abstract ConnectResult initUIConnection(ClientInfo clientInfo) throws Exception;

   @SuppressWarnings("unused")
   public abstract UpdateList getFormFieldData(GetFormFieldDataCallInfo callInfo) throws Exception;

   @SuppressWarnings("unused")
   public abstract UpdateList sendCall(CallInfoBase callInfo) throws Exception;

   @SuppressWarnings("unused")
   public abstract FolderNode getRootNodes(boolean includeHidden, int depth) throws Exception;

   @SuppressWarnings("unused")
   public abstract FolderNode getChildNodes(FolderNode parentNode) throws Exception;

   @SuppressWarnings("unused")
   public abstract String getPackageVersion(String packageName, boolean isLatest) throws Exception;

   @SuppressWarnings("unused")
   public abstract void killSessions(String oldId, Set<String> keySet) throws Exception;

   @SuppressWarnings("unused")
   public abstract ProcessDiagram getProcessDiagram(String processId) throws Exception;

   @SuppressWarnings("unused")
   public abstract Element getDemHelp(String helpId) throws Exception;

   @SuppressWarnings("unused")
   public abstract List<Role> getRoles(String userId) throws Exception;

   @SuppressWarnings("unused")
   public abstract void saveCustomizations(SaveCustomizationsInfo saveInfo) throws Exception;

   @SuppressWarnings("unused")
   public abstract String getSystemMessage() throws Exception;

   @SuppressWarnings("unused")
   public abstract String setNonInteruptingMessageMode(boolean enabled) throws Exception;

   @SuppressWarnings("unused")
   public abstract DemProperties getDemProperties(String demId) throws Exception;

   @SuppressWarnings("unused")
   public abstract String setActivityContext(SelectActivityInfo activityInfo) throws Exception;

   @SuppressWarnings("unused")
   public abstract FileUploader getFileUploader();

   @SuppressWarnings("unused")
   public abstract FileDownloader getFileDownloader(ServletContext servletCxt);

   @SuppressWarnings("unused")
   public abstract UpdateList getStartupSessions(String sessionId) throws Exception;

   @SuppressWarnings("unused")
   public abstract boolean hideMenu(String menuId, int level) throws Exception;

   /**
    * Get the description for a company id. Can be used if the company description is not available in other ways.
    * 
    * @throws Exception
    *            if an error occurs
    */
   @SuppressWarnings("unused")
   public abstract String getCompanyDescription(String a_companyId) throws Exception;

   public String getHelpUrl(String a_sessionCode, String a_fieldCode, String a_language) throws Exception
   {
      return HelpUtils.getHelpUrl(this, a_sessionCode, a_fieldCode, a_language);
   }

   @Override
   public String toString()
   {
      // The class simple name, followed by the user in brackets once a user is set.
      StringBuilder result = new StringBuilder();
      result.append(getClass().getSimpleName());
      if (m_user != null)
         result.append('[').append(m_user).append(']');
      return result.toString();
   }

   /**
    * Restarts the full idle timeout. Does nothing if no idle timer was set up or after destroy().
    */
   public void ping()
   {
      // Restart the idle timer
      m_idleTimer.reset(true);
   }
}
