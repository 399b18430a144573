/*
 * Serves an authenticated application's log. doGet finds the application named by the
 * applicationId parameter in the session state and stores it for the current thread.
 * processRequest then either renders the log-viewing page or streams every entry as a plain-text
 * download through sendLogEntries and writeLogEntries.
 */
package com.branerix.gwtui.server.servlet;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.login.GwtHtmlWriter;
import com.branerix.gwtui.server.login.Utils;
import com.branerix.gwtui.server.util.HttpUtil;
import com.branerix.gwtui.shared.LogEntry;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/*
 * Serves the server-side log for the current application, either as a web page or as a download.
 */
public class LogServlet
    extends HttpServlet
{
    private static final org.owasp.esapi.Logger LOG = ESAPI.getLogger(LogServlet.class);


    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
        throws IOException
    {
        LOG.debug(Logger.EVENT_SUCCESS, "doGet()"); //$NON-NLS-1$

        HttpSession session=a_request.getSession();
        if (session!=null)
        {
            SessionState sessionState=SessionState.getSessionState(session);
            ApplicationState application=sessionState.getApplicationState(a_request.getParameter("applicationId")); //$NON-NLS-1$
            // When no application matches the id, or it is not authenticated, doGet returns
            // without writing anything, leaving an empty response with the default status.
            if (application!=null)
            {
                // Set before the authentication check and before any output, so the application is
                // in place on this thread for the rest of the request.
                ApplicationState.setThreadLocalApplicationState(application);
                if (application.isAuthenticated())
                {
                    processRequest(application, a_request, a_response);
                }
            }
        }
    }


    private void processRequest(ApplicationState a_application, HttpServletRequest a_request, HttpServletResponse a_response)
        throws IOException
    {
        // Only the presence of the parameter matters: any value, even an empty one, selects the
        // download, and only its absence renders the page.
        if (a_request.getParameter("download")!=null)
        {
            // Download the entire log
            sendLogEntries(a_response, a_application);
        }
        else
        {
            // Render web page that displays the log
            GwtHtmlWriter.writeLogHtmlDocument(a_response, Utils.getLanguageString(a_request), Utils.getLocaleLocale(a_request),
                                               a_application.getApplicationId(), a_application.getConfigManager().isCloudEnabled());
        }
    }


    private void sendLogEntries(HttpServletResponse a_response, ApplicationState a_application)
        throws IOException
    {
        // Set headers
        a_response.setContentType("text/plain; charset=utf-8"); //$NON-NLS-1$
        a_response.setHeader("Content-Disposition", "attachment; filename=log.txt"); //$NON-NLS-1$ //$NON-NLS-2$
        HttpUtil.setCacheHeaders(a_response);

        // Stream out the log entries
        OutputStream os=a_response.getOutputStream();
        writeLogEntries(os, a_application);
    }


    /**
     * Closes the stream it is given when done, so callers must not write to it afterwards.
     */
    public static void writeLogEntries(OutputStream a_os, ApplicationState a_application)
        throws IOException
    {
        LogEntry[] logEntries=a_application.getLogEntries(0, -1);
        // A new formatter is made per call, since SimpleDateFormat holds mutable state and must
        // not be shared between concurrent requests.
        DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
        Writer out=new OutputStreamWriter(a_os, "UTF-8"); //$NON-NLS-1$
        for (LogEntry entry : logEntries)
        {
            // Each entry becomes one line whose fields are separated by spaces and which ends with
            // the platform line separator. The level is left-aligned and padded to five
            // characters, so INFO becomes "INFO " and the columns line up; a null field prints as
            // the word null.
            out.write(String.format("%-5s %s %s %s %s%n", entry.getLevel(), dateFormat.format(new Date(entry.getTimestamp())), //$NON-NLS-1$
                                    entry.getLoggerName(), entry.getMessage(), entry.getStacktrace()));
        }
        // Closing the writer flushes its buffered characters into the stream; without this the
        // tail of the log could be lost, and any error on close is swallowed.
        IOUtils.closeQuietly(out);
        IOUtils.closeQuietly(a_os);
    }
}
