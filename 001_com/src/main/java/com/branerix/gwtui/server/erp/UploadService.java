/*
 * Servlet that accepts multipart file uploads and hands them to the FileUploader of the
 * application state named by applicationId in the caller's existing HTTP session. The target file
 * handle comes from the file parameter, or for odm requests from the ERP application's ODM state,
 * which also answers upload-progress polls. Checks run in order, and the first failure ends the
 * request with an error response and a log entry. Normal replies are JSON with success and
 * message, and ODM success replies are HTML-encoded text only.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.io.FileUploader;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;
import org.owasp.esapi.Logger;
import org.owasp.esapi.reference.DefaultEncoder;

public class UploadService extends HttpServlet {

    private static final Logger LOG = ESAPI.getLogger(UploadService.class);

    @Override
    public void doPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
        if (!ServletFileUpload.isMultipartContent(a_request)) {
            String message = "No multipart content";
            writeResponse(a_response, false, message);
            LOG.error(Logger.EVENT_FAILURE, message);
            return;
        }

        String applicationId = a_request.getParameter("applicationId");
        // getSession(false) means an upload request never creates a session.
        HttpSession session = a_request.getSession(false);

        if (session == null || applicationId == null) {
            String message = "No session or applicationId";
            writeResponse(a_response, false, message);
            LOG.error(Logger.EVENT_FAILURE, message);
            return;
        }

        SessionState sessionState = SessionState.getSessionState(session);
        ApplicationState applicationState = sessionState.getApplicationState(applicationId);
        // The state is made available to code on this thread through ApplicationState before the
        // uploader runs.
        ApplicationState.setThreadLocalApplicationState(applicationState);
        
        FileUploader fileUploader = applicationState.getFileUploader();

        if (fileUploader == null) {
            String message = "Wrong application state";
            writeResponse(a_response, false, message);
            LOG.error(Logger.EVENT_FAILURE, message);
            return;
        }

        // The request and response are given to the uploader before setFileHandle and doUpload use
        // it.
        fileUploader.setContext(a_request, a_response);

        int fileHandle = -1;
        
        // parseBoolean yields false for a missing parameter, so only the value true in any letter
        // case selects the ODM path.
        boolean odm = Boolean.parseBoolean(a_request.getParameter("odm"));
        
        if (odm) {
            ERPApplicationState erpState = (ERPApplicationState)applicationState;
            
            fileHandle = erpState.getOdmState().getFileHandle();
            
            // If this is a call to check upload progress, return current value
            boolean getProgress = Boolean.parseBoolean(a_request.getParameter("get.progress"));
            // A progress poll returns the current percentage as HTML-encoded text before any
            // handle is set or upload started.
            if (getProgress) {
                writeResponse(a_response, true, true, Integer.toString(erpState.getOdmState().getUploadPercentage()));
                return;
            }
        } else {
            try {
                // A missing parameter makes parseInt(null) throw NumberFormatException, which the
                // first catch handles. In the second catch, fileHandle is still -1, so its message
                // reads "...: -1".
                fileHandle =  Integer.parseInt(a_request.getParameter("file"));
            } catch (NumberFormatException e) {
                // file parameter was missing or invalid, report an error
                String message = "Illegal file handle passed";
                writeResponse(a_response, false, message);
                LOG.error(Logger.EVENT_FAILURE, message, e);
                return;
            } catch (Exception e) {
                // file parameter was missing or invalid, report an error
                String message = "Illegal file handle passed: " + fileHandle;
                writeResponse(a_response, false, message);
                LOG.error(Logger.EVENT_FAILURE, message, e);
                return;
            }
        }

        // The uploader decides whether the handle is acceptable; if it is not, nothing is
        // uploaded.
        if (!fileUploader.setFileHandle(fileHandle)) {
            String message = "Invalid file handle passed: " + fileHandle;
            writeResponse(a_response, false, message);
            LOG.error(Logger.EVENT_FAILURE, message);
            return;
        }
        
        try {
            fileUploader.doUpload();
            // On success the message is the file handle, for example 7 gives { "success":true,
            // "message":"7"} for a normal upload or just 7 for ODM.
            writeResponse(a_response, true, odm, Integer.toString(fileHandle));
            LOG.info(Logger.EVENT_SUCCESS, "Uploaded file " + fileUploader);
        } catch (Exception e) {
            // Failures always use the JSON form, even for ODM requests, because the three-argument
            // overload passes false for a_odm.
            writeResponse(a_response, false, "Error during upload of file: " + e.getMessage());
            LOG.error(Logger.EVENT_FAILURE, "Error uploading file " + fileUploader, e);
        }
    }

    private void writeResponse(HttpServletResponse a_response, boolean a_success, String a_message) throws IOException {
        writeResponse(a_response, a_success, false, a_message);
    }

    /**
     * a_success appears only in the JSON form; the ODM form writes the encoded message alone. The
     * message is encoded for its context, HTML or JavaScript string, so quotes and markup in error
     * text cannot break the output.
     */
    private void writeResponse(HttpServletResponse a_response, boolean a_success, boolean a_odm, String a_message) throws IOException {
        Encoder enc = DefaultEncoder.getInstance();
        a_response.setContentType("text/html; charset=utf-8");

        Writer out = a_response.getWriter();

        try {
            if (a_odm) {
                out.write(enc.encodeForHTML(a_message));
            } else {
                out.write("{ \"success\":" + (a_success ? "true" : "false") + ",");
                out.write(" \"message\":\"" + enc.encodeForJavaScript(a_message) + "\"}");
            }
        }
        finally {
            // Closing the writer ends the response body; each path calls writeResponse once and
            // then returns.
            IOUtils.closeQuietly(out);
        }
    }
}
