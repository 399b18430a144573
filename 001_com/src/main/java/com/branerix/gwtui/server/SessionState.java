/*
 * Holds the server-side state of one HTTP session, stored as a session attribute and created on
 * first use by getSessionState. It keeps the ApplicationStates of the session by ID and registers
 * and unregisters each with the shared ConfigManager; removing the last one invalidates the HTTP
 * session unless the startup phase is set. When the container unbinds it, every remaining
 * ApplicationState is destroyed on its own thread. It also tracks authenticated user names,
 * backend users per environment, a digest challenge, an SSO handshake on a separate lock, the
 * session timeout through SessionTimer and a debugging port.
 */
package com.branerix.gwtui.server;

import com.branerix.component.shared.HighContrast;
import com.branerix.component.shared.UiSkin;
import com.branerix.gwtui.server.admin.AdminApplicationState;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.config.UserProfile;
import com.branerix.gwtui.server.config.UserSettingsApplicationState;
import com.branerix.gwtui.server.erp.ERPApplicationState;
import com.branerix.gwtui.server.lnwebservice.LNWebServiceState;
import com.branerix.gwtui.server.login.authentication.DigestHeader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Implements HttpSessionBindingListener so the container calls valueUnbound when the attribute is
 * removed or the session ends.
 */
public class SessionState implements HttpSessionBindingListener {

    /**
     * Milliseconds, as passed to Object.wait: waiters in testAndSetSSOState give up after 20
     * seconds.
     */
    private static final int AUTENTICATION_TIMEOUT = 20000; 

    /**
     * Moves only forward: testAndSetSSOState sets AUTHENTICATING, setSSOAuthenticated sets
     * AUTHENTICATED, and no method sets it back.
     */
    private enum SSOState {
        NOT_AUTHENTICATED,
        AUTHENTICATING,
        AUTHENTICATED
    }
    
    private static final Logger LOG = ESAPI.getLogger(SessionState.class);

    private final HttpSession m_session;
    private final ConfigManager m_configManager;
    /**
     * Attribute key used by hasSessionState and getSessionState to find the instance in the
     * HttpSession.
     */
    private static final String SESSION_STATE = "sessionState";

    /**
     * Guarded by the instance lock through the synchronized methods; keys are the application IDs.
     */
    private final Map<String, ApplicationState> m_applications = new HashMap<String, ApplicationState>();
	private final SessionTimer m_timer;
    private DigestHeader m_challenge;
    /**
     * An indicator if the session is created, but possibly no ApplicationState yet attached.
     * While this value is set, removing the last ApplicationState does not invalidate the
     * session. Adding an ApplicationState resets it to false.
     */
    private boolean m_startupPhase = false;
    private SSOState m_ssoState = SSOState.NOT_AUTHENTICATED;
    /**
     * SSO waiting and notification lock on this object instead of the instance, so a thread
     * waiting for SSO does not block the synchronized methods.
     */
    private final Object m_mutex = new Object();
    /**
     * A set, so marking the same user twice keeps one entry.
     */
    private final Set<String> m_userList = new TreeSet<String>();
    /**
     * Null until the first addBackendAuthUser call.
     */
    private Map<String,User> m_backendAuthUsers;
    private int m_debuggingPort = -1;


    /**
     * Private; instances come only from getSessionState. With a configured timeout of 600, the
     * session's max inactive interval is set to 600 and the timer's default is 600; with 0, the
     * container's current value becomes the default and is left as is.
     */
    private SessionState(HttpSession a_session, ConfigManager a_configManager) {
        m_session = a_session;
        m_configManager = a_configManager;
        
	    // Session timeout from the configuration; 0 means not configured.
	    final int interval = m_configManager.getProperties().getHttpSessionTimeout();
	    if (interval == 0) {
	        // Not configured -> get it from application server.
	        m_timer = new SessionTimer(a_session.getMaxInactiveInterval());
	    } else {
	        // Set a new. This value identifies the reset value when level is set to normal again.
	        m_timer = new SessionTimer(interval);
	        a_session.setMaxInactiveInterval(interval);
	    }
        
    }

    public static boolean hasSessionState(final HttpSession a_session) {
        return a_session.getAttribute(SESSION_STATE) != null;        
    }
    
    /**
     * Static synchronized, so two concurrent callers cannot each create a SessionState for the
     * same session and overwrite each other's attribute.
     */
    public static synchronized SessionState getSessionState(final HttpSession a_session) {
        //Check if there is already a SessionState available
        SessionState state = (SessionState) a_session.getAttribute(SESSION_STATE);
        if (state == null) {
            //No SessionState available yet. Create a new one.
            final ServletContext context = a_session.getServletContext();
            final ConfigManager configManager = ContextListener.getConfigManager(context);
            state = new SessionState(a_session, configManager);
            //Add the SessionState to the http session
            a_session.setAttribute(SESSION_STATE, state);
        }
        
        return state;
    }

    /**
     * Returns the existing state for the ID if present, otherwise creates and registers one; a
     * blank ID throws IllegalArgumentException, and a state of another type under that ID throws
     * ClassCastException.
     */
    public synchronized ERPApplicationState createErpApplicationState(
    		final String a_applicationId, 
            final UserProfile a_userProfile) {
        if (StringUtils.isBlank(a_applicationId)) {
            throw new IllegalArgumentException("applicationId should not be blank");
        }
        ERPApplicationState application =
            (ERPApplicationState) getApplicationState(a_applicationId);
        if (application == null) {
            application = new ERPApplicationState(a_applicationId, this, a_userProfile);
            addApplication(application);
        }
        return application;
    }

    /**
     * Same lookup-or-create rule as createErpApplicationState; the new state gets the cloud flag
     * from the configuration.
     */
    public synchronized AdminApplicationState createAdminApplicationState(
    		final String a_applicationId) {
        if (StringUtils.isBlank(a_applicationId)) {
            throw new IllegalArgumentException("applicationId should not be blank");
        }
        AdminApplicationState application =
            (AdminApplicationState) getApplicationState(a_applicationId);
        if (application == null) {
            application = new AdminApplicationState(a_applicationId, this, m_configManager.isCloudEnabled());
            addApplication(application);
        }
        return application;
    }

    /**
     * Same lookup-or-create rule; the startup session, origin flag, contrast and skin are used
     * only when a new state is created.
     */
    public synchronized UserSettingsApplicationState createConfigApplicationState(
    		final String a_applicationId, 
    		String startupSession, boolean fromMingle, HighContrast highContrast, 
    		UiSkin skin) {
        if (StringUtils.isBlank(a_applicationId)) {
            throw new IllegalArgumentException("applicationId should not be blank");
        }
        UserSettingsApplicationState application =
            (UserSettingsApplicationState) getApplicationState(a_applicationId);
        if (application == null) {
            application = new UserSettingsApplicationState(a_applicationId, this, startupSession, fromMingle, highContrast, skin);
            addApplication(application);
        }
        return application;
    }
    
    /**
     * No lookup by ID: the new state always registers, replacing any map entry with the same
     * application ID.
     */
    public synchronized LNWebServiceState createLNWebServiceState() {
        LNWebServiceState application = new LNWebServiceState(this);
        addApplication(application);
        return application;
    }

    public synchronized ApplicationState getApplicationState(String a_applicationId) {
        ApplicationState application = m_applications.get(a_applicationId);
        return application;
    }

    /**
     * HashMap order is unspecified, so any registered ID may be returned; an empty map gives "".
     */
    public synchronized String getFirstApplicationId() {
        final Iterator<String> iterator = m_applications.keySet().iterator();
        return iterator.hasNext()? iterator.next(): "";
    }

    /**
     * Only called from synchronized methods. Clearing the startup phase means removing the last
     * application from now on invalidates the session.
     */
    private void addApplication(ApplicationState a_application) {
        m_applications.put(a_application.getApplicationId(), a_application);
        m_configManager.addApplication(a_application);
        m_startupPhase = false;
    }

    /**
     * The ConfigManager is told first, then the map; an already invalidated session is only
     * logged.
     */
    public synchronized void removeApplicationState(final String a_applicationId) {
        m_configManager.removeApplication(a_applicationId);
        m_applications.remove(a_applicationId);
        if ( m_applications.isEmpty() && !m_startupPhase ) {
            //invalidate session
            try {
                m_session.invalidate();
            } catch ( IllegalStateException e ) {
                // Session already invalidated...
                LOG.info(Logger.EVENT_UNSPECIFIED, 
                        "Session already invalidated for application ID " + a_applicationId);
            }
        }
    }

    /**
     * destroyAll empties the map before invalidation, so the valueUnbound that invalidation causes
     * finds nothing more to destroy; an already invalidated session makes invalidate throw
     * IllegalStateException to the caller.
     */
    public synchronized int destroy() {
        int n = destroyAll();
        m_session.invalidate();
        return n;
    }

    public synchronized void setStartupPhase(final boolean a_set) {
        m_startupPhase = a_set;
    }
    
    /**
     * One user per environment; a later call for the same environment replaces the earlier user.
     */
    public synchronized void addBackendAuthUser(String environment, User user) {
    	if (m_backendAuthUsers == null) {
    		m_backendAuthUsers = new HashMap<String,User>();
    	}
    	m_backendAuthUsers.put(environment, user);
    }
    
    public synchronized User getBackendAuthUser(String environment) {
    	if (m_backendAuthUsers != null) {
    		return m_backendAuthUsers.get(environment);
    	}
    	return null;
    }

    
    @Override
    public void valueBound(final HttpSessionBindingEvent a_event)  {
        LOG.info(Logger.EVENT_SUCCESS, "valueBound()");
    }

    @Override
    public void valueUnbound(final HttpSessionBindingEvent a_event) {

        LOG.info(Logger.EVENT_SUCCESS, "enter valueUnBound()");
        final int nConnections = destroyAll();
        LOG.info(Logger.EVENT_SUCCESS,
                String.format("valueUnBound(): %d ApplicationStates destroyed",
                        nConnections));
    }

    public void setAuthenticated(final String a_username,
    		final boolean a_authenticate) {
        if ( a_authenticate ) {
            m_userList.add(a_username);
        } else {
            m_userList.remove(a_username);
        }
    }

    public boolean isAuthenticated(final String a_username) {
        return m_userList.contains(a_username);
    }

    public void setChallenge(DigestHeader challenge) {
        this.m_challenge = challenge;
    }

    public DigestHeader getChallenge() {
        return this.m_challenge;
    }

    /**
     * Returns true only when SSO is done. The first caller that finds NOT_AUTHENTICATED switches
     * it to AUTHENTICATING and gets false, so it is the one to authenticate and then call
     * setSSOAuthenticated. Later callers wait on m_mutex while the state is AUTHENTICATING.
     */
    public boolean testAndSetSSOState() {
    	LOG.debug(Logger.EVENT_SUCCESS, "testAndSetSSOState - enter");
        //if the SSO state was set to "AUTHENTICATING" then "wait"
        synchronized(m_mutex) {
            while (m_ssoState == SSOState.AUTHENTICATING) {
                // A new 20-second deadline each pass: a wake-up before it re-checks the state, one
                // after it logs and leaves the loop with the state still AUTHENTICATING, so the
                // caller gets false.
                long timeoutTime = System.currentTimeMillis() + AUTENTICATION_TIMEOUT;
                try {
                    this.m_mutex.wait(AUTENTICATION_TIMEOUT);
                    if(System.currentTimeMillis() < timeoutTime) {
                        continue;
                    } else {
                        LOG.error(Logger.EVENT_FAILURE, "testAndSetSSOState timeout");
                        break;
                    }
                } catch (InterruptedException ignored) {
                    // Keep waiting.
                }
            }
            //if the current SSO state is "NOT_AUTHENTICATED" then mark it as "AUTHENTICATING"
            // and return false
            if(m_ssoState == SSOState.NOT_AUTHENTICATED) {
                m_ssoState = SSOState.AUTHENTICATING;
            }
        }
        LOG.debug(Logger.EVENT_SUCCESS, "testAndSetSSOState - return:" + (m_ssoState == SSOState.AUTHENTICATED));
        return (m_ssoState == SSOState.AUTHENTICATED);
    }

    /**
     * Notify waiting listeners
     *
     */
    public void setSSOAuthenticated() {
        LOG.debug(Logger.EVENT_SUCCESS, "setSSOAuthenticated");
        synchronized(m_mutex) {
            // Waiters are woken only on the first change; they then leave their loop and return
            // true.
            if(m_ssoState != SSOState.AUTHENTICATED ) {
                m_ssoState = SSOState.AUTHENTICATED;
                m_mutex.notifyAll();
            }
        }
    }

    public ConfigManager getConfigManager() {
        return m_configManager;
    }
    
    /**
     * SessionTimer returns -1 when the interval should stay as it is, so only a positive result is
     * applied to the HTTP session.
     */
    public synchronized void setIncreasedTimeout(final boolean enableIncreased) {
        final int newValue = m_timer.setIncreased(enableIncreased);
        if (newValue > 0) {
            m_session.setMaxInactiveInterval(newValue);
            LOG.info(Logger.EVENT_SUCCESS, "New session max inactive interval (s): " + newValue);
        }        
    }
    
    public int getMaxInactiveInterval() {
        // The default, not the current value: while the timeout is raised to 1800, a default of
        // 600 is still returned here.
        return m_timer.getDefault();
    }
    
    /**
     * Sets the debugging port for the current session.
     * Possible port values are:
     * -1 (debugging not allowed)
     *  0 (random port)
     * >0 (fixed port)
     * @param a_debuggingPort new port
     */
    public void setDebuggingPort(int a_debuggingPort) {
    	m_debuggingPort = a_debuggingPort;
    }
    
    /**
     * Returns the currently selected port for debugging
     * @return port (or -1 if debugging is not allowed)
     */
    public int getDebuggingPort() {
    	return m_debuggingPort;
    }
    
    /**
     * Allows to check whether debugging is active in current session (port != -1)
     * @return true if active, false otherwise
     */
    public boolean isDebuggingActive() {
    	return (m_debuggingPort != -1);
    }

    @Override
    public String toString() {
        return m_applications.toString();
    }

    /**
     * Each state is destroyed on a new thread, so the caller does not wait for the destroy calls;
     * the count is the number of threads started.
     */
    private synchronized int destroyAll() {
        int n = 0;
        Iterator<ApplicationState> allStates = m_applications.values().iterator();
        while (allStates.hasNext()) {
            new Thread(new ApplicationStateDestroyer(allStates.next(), m_configManager)).start();
            n++;
        }
        m_applications.clear();
        return n;
    }

    /**
     * Class that cleans up the ApplicationState and tells the ConfigManager about it so it can clean up
     * its resources.
     */
    private static class ApplicationStateDestroyer implements Runnable {
        private final ApplicationState m_applState;
        private final ConfigManager m_configManager;

        public ApplicationStateDestroyer(ApplicationState a_application, ConfigManager a_configManager) {
            m_applState = a_application;
            m_configManager = a_configManager;
        }

        public void run() {
            m_configManager.removeApplication(m_applState.getApplicationId());
            m_applState.destroy();
        }
    }
}
