package com.branerix.gwtui.server.rpc;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.util.CountryCode2ContinentMap;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.ConnectResult;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.rpc.IBackendService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents the backend service implemented by the server.
 *
 */
public class BackendService extends BaseService implements IBackendService
{
    /**
     * Creates a connection to the backend.
     * @param a_applicationId ID of the application.
     * @param a_clientInfo Client information.
     * @return ConnectResult with connect status and ID of the application connected.
     * @throws ServerRPCException 
     */
    @Override
    public ConnectResult connect(String a_applicationId, ClientInfo a_clientInfo) throws ServerRPCException
    {
        ApplicationState applicationState = getApplicationState(a_applicationId);
        try
        {
            // The time zone and locale below are read only once the connection is up.
            applicationState.waitForConnected();

            String timeZone = applicationState.getInforTimeZone();
            if (StringUtils.isNotBlank(timeZone))
            {
                // Set the user's time zone from the user profile.
                a_clientInfo.setTimeZone(timeZone);
            }
            else
            {
                // Try to calculate the time zone from the January and July offsets of the
                // local time zone of the user and sets the first matching time zone.
                // If it can't find a matching one then a blank string is set.
                
                List<String> timeZones = new ArrayList<String>();
                
                int januaryTimeZoneOffset = a_clientInfo.getJanuaryTimeZoneOffset();
                int julyTimeZoneOffset = a_clientInfo.getJulyTimeZoneOffset();
                
                // Offsets are in milliseconds, as the comparison with the Calendar fields below
                // requires. The smaller of the two is the offset without daylight saving in either
                // hemisphere, e.g. January 3600000 and July 7200000 give 3600000. getAvailableIDs
                // lists zones by that raw offset.
                String[] availableTimeZonesIds = TimeZone.getAvailableIDs(Math.min(januaryTimeZoneOffset, julyTimeZoneOffset));
                
                // If no zone has this offset, the time zone in the client info is left as it was.
                if (availableTimeZonesIds.length > 0)
                {
                                        
                    for (String timeZoneId: availableTimeZonesIds)
                    {
                        TimeZone timeZone2 = TimeZone.getTimeZone(timeZoneId);
                        
                        Calendar cal = Calendar.getInstance(timeZone2);
                        
                        // Only the month changes between the two reads, so both offsets come from
                        // the first of the month in the current year of the candidate zone.
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal.set(Calendar.MONTH, Calendar.JANUARY);
                        
                        int januaryOffset2 = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
                        
                        cal.set(Calendar.MONTH, Calendar.JULY);
                        
                        int julyOffset2 = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
                        
                        // Both months must match, so zones with the same raw offset but different
                        // daylight saving rules are dropped.
                        if (januaryTimeZoneOffset == januaryOffset2 && julyTimeZoneOffset == julyOffset2)
                        {
                            // Add matching offsets which will determines the time zone
                            timeZones.add(timeZone2.getID());
                        }
                    }
                    
                    String timeZoneId = null;
                    
                    String continet = CountryCode2ContinentMap.getContinent(applicationState.getLocale());

                    // Try to match with the continent of the user and the matching ones,
                    // if it can't match then gets the first one unless it's blank.
                    if (StringUtils.isNotBlank(continet))
                    {
                        // The continent is compared as a prefix of the zone ID, and the first
                        // candidate in getAvailableIDs order wins.
                        for (String id : timeZones)
                        {
                            if (id.startsWith(continet))
                            {
                                timeZoneId = id;
                                break;
                            }
                        }
                    }
                    
                    // Order of preference: a continent match, then the first candidate, then an
                    // empty string when no zone matched both offsets.
                    a_clientInfo.setTimeZone((timeZoneId != null) ? timeZoneId : (!timeZones.isEmpty()) ? timeZones.get(0) : "");
                }
            }
            
            return applicationState.initUIConnection(a_clientInfo);
        }
        catch (Exception e)
        {
            handleRpcException(applicationState, e);
            
            // Should never get here since an exception is thrown.
            return null;
        }
        finally
        {
            // Clears the thread-local state set by getApplicationState, even on an exception, so a
            // reused thread does not carry it into the next request.
            ApplicationState.setThreadLocalApplicationState(null);
        }
    }
    
    /**
     * Disconnects the application from the backend. This method is supposed to be
     * called when a tab or browser window been closed. When all tabs and browser
     * windows are disconnected, the application is destroyed.
     * @param a_applicationId ID of the application.
     * @param a_windowId ID of the window.
     */
    public static void doDisconnect(String a_applicationId, String a_windowId, HttpSession a_session)
    {
        SessionState sessionState = SessionState.getSessionState(a_session);
        ApplicationState applicationState = sessionState.getApplicationState(a_applicationId);
        // Unknown or unauthenticated applications are left alone.
        if (applicationState != null && applicationState.isAuthenticated())
        {
            try
            {
                // This static method does not go through getApplicationState, so it sets the
                // thread-local state itself.
                ApplicationState.setThreadLocalApplicationState(applicationState);
                applicationState.destroyWindowState(a_windowId);
                
                
                // Unbind the application bindings if there's no bound windows left.
                if (applicationState.getWindowCount() == 0)
                {
                    // Only the disconnect of the last window destroys the application and drops it
                    // from the session.
                    applicationState.destroy();
                    sessionState.removeApplicationState(a_applicationId);
                }
            }
            finally
            {
                ApplicationState.setThreadLocalApplicationState(null);
            }
        }
    }
    
}
