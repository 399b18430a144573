package com.branerix.gwtui.server.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64OutputStream;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 *  Reads contents of a file and returns file contents base64 encoded.
 *
 *  Uses org.apache.commons.fileupload to support browser's standard way
 *  to 'upload' files.
 *  The file name is not used.
 *
 */
public class FileReadService extends HttpServlet {
    private static final Logger LOG = ESAPI.getLogger(FileReadService.class);

    @Override
    public void doPost(HttpServletRequest a_request, HttpServletResponse a_response)
            throws IOException {
        // Non-multipart requests get 400 and nothing else.
        if (!ServletFileUpload.isMultipartContent(a_request)) {
            a_response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        //Create a factory for disk-based file items
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // Items up to 128 * 1024 = 131072 bytes stay in memory; larger ones are written to
        // temporary files.
        factory.setSizeThreshold(128*1024);

        // Create a new file upload handler
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setHeaderEncoding("UTF-8");

        InputStream fis = null;
        try {
            List<?> files = upload.parseRequest(a_request);
            // Exactly one item is required. Plain form fields count as items too.
            if (files.size() != 1) {
                a_response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            FileItem file = (FileItem)files.get(0);
            // The content type is set before any body is written.
            a_response.setContentType("text/html");
            fis = file.getInputStream();
            Base64OutputStream base64Out = new Base64OutputStream(a_response.getOutputStream());
            IOUtils.copy(fis, base64Out);
            // closing writes the final encoded bytes and padding
            base64Out.close();
        } catch (FileUploadException e) {
            LOG.error(Logger.EVENT_FAILURE, "Error during file upload", e);
            // Only parse failures map to 500. I/O errors during copy propagate from doPost.
            a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }
}
