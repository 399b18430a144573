/*
 * Serves file downloads over GET. It finds the session's ApplicationState by the applicationId
 * parameter, takes that state's FileDownloader, selects the file by the integer file parameter and
 * streams it. Each failure before streaming ends in 404. A read failure during streaming sends a
 * localized plain-text message, and other failures give 500.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.LabelResolver;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.io.FileDownloader;
import com.branerix.gwtui.server.login.Utils;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Service that accepts GET requests from the client to download files
 */
public class DownloadService extends HttpServlet
{
    private static final Logger LOG = ESAPI.getLogger(DownloadService.class);

    public void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
    {
        String applicationId = a_request.getParameter("applicationId");
        // getSession(false) does not create a session, so a request without one ends in 404
        // instead of starting a new session.
        HttpSession session = a_request.getSession(false);
        if (session == null || applicationId == null)
        {
            a_response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        SessionState sessionState = SessionState.getSessionState(session);
        ApplicationState applicationState = sessionState.getApplicationState(applicationId);

        FileDownloader fileDownloader = applicationState.getFileDownloader(getServletContext());
        if (fileDownloader == null)
        {
            a_response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Execute download code with applicationState available as ThreadLocal
        ApplicationState.setThreadLocalApplicationState(applicationState);
        try
        {
            fileDownloader.setContext(a_request, a_response);

            // A missing or non-numeric file parameter makes parseInt throw, and the log then shows
            // -1 because fileHandle was never assigned.
            int fileHandle = -1;
            try
            {
                fileHandle = Integer.parseInt(a_request.getParameter("file"));
            }
            catch (Exception e)
            {
                LOG.info(Logger.EVENT_FAILURE, "Illegal file handle passed: " + fileHandle, e);
                a_response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            // parseBoolean gives true only for "true" in any case; a missing or other value means
            // the file is not sent as an attachment.
            boolean asAttachment = Boolean.parseBoolean(a_request.getParameter("attachment"));

            // A handle the downloader rejects also ends in 404, and nothing is streamed.
            if (!fileDownloader.setFileHandle(fileHandle))
            {
                LOG.info(Logger.EVENT_FAILURE, "Invalid file handle passed: " + fileHandle);
                a_response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            LOG.info(Logger.EVENT_UNSPECIFIED, "Downloading file: " + fileDownloader);

            try
            {
                fileDownloader.doDownload(asAttachment);
            }
            catch (IOException e)
            {
                LOG.info(Logger.EVENT_FAILURE, "IOException during download of file: " + fileHandle, e);
                try
                {
                    // Answers a streaming IOException with the localized mess.error.readfile text;
                    // if writing that text fails too, the status becomes 500.
                    errorReadFile(a_request, a_response);
                }
                catch (IOException e1)
                {
                    LOG.info(Logger.EVENT_FAILURE, "Error during download of file: " + fileHandle, e);
                    a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }
            catch (Exception e)
            {
                LOG.info(Logger.EVENT_FAILURE, "Error during download of file: " + fileHandle, e);
                a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
        finally
        {
            // Runs on every exit, including the early returns, so a later request on the same
            // thread does not see this application state.
            ApplicationState.setThreadLocalApplicationState(null);
        }
    }

    private void errorReadFile(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        // Content type and cache headers are set before getWriter is called, and the message
        // language comes from the request's locale.
        a_response.setContentType("text/plain; charset=utf-8");
        HttpUtil.setCacheHeaders(a_response);

        java.util.Locale localeLanguage = Utils.getLocaleLanguage(a_request);
        LabelResolver labelResolver = LabelResolver.getInstance(localeLanguage);
        String message = labelResolver.getText("mess.error.readfile");

        PrintWriter writer = a_response.getWriter();
        IOUtils.write(message, writer);
        writer.close();
    }
}
