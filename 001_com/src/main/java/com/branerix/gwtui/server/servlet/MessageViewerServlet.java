/*
 * Renders the page that shows server messages for the application named by the applicationId
 * parameter, after storing that application for the current thread. Any exception during lookup or
 * rendering becomes an error page with status 500 and is logged.
 */
package com.branerix.gwtui.server.servlet;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.login.ErrorPage;
import com.branerix.gwtui.server.login.GwtHtmlWriter;
import com.branerix.gwtui.server.login.Utils;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/*
 * Responsible for rendering the page that displays server-side messages to the user.
 */
public class MessageViewerServlet
    extends HttpServlet
{
    private static final org.owasp.esapi.Logger LOG = ESAPI.getLogger(MessageViewerServlet.class);


    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
        throws IOException
    {
        LOG.info(Logger.EVENT_SUCCESS, "doGet()"); //$NON-NLS-1$
        try
        {
            HttpSession session=a_request.getSession();
            SessionState sessionState=SessionState.getSessionState(session);
            // Nothing here checks the application for null, so a session without an application
            // for this id fails further down inside the try block and ends in the catch, rather
            // than producing an empty response.
            ApplicationState application=sessionState.getApplicationState(a_request.getParameter("applicationId")); //$NON-NLS-1$

            ApplicationState.setThreadLocalApplicationState(application);
            GwtHtmlWriter.writeMessageHtmlDocument(a_response, Utils.getLanguageString(a_request),
                                                   Utils.getLocaleLocale(a_request), application.getApplicationId(),
                                                   application.getConfigManager().isCloudEnabled());
        }
        catch (Exception e)
        {
            // The error page is built from the request and the exception and rendered into the
            // response; the status is then set to 500, and the message and stack trace are logged.
            ErrorPage errorPage=ErrorPage.getInstance(a_request, e);
            errorPage.render(a_response);
            a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOG.error(Logger.EVENT_FAILURE, "doGet() failed: " + e.getMessage(), e); //$NON-NLS-1$
        }
    }
}
