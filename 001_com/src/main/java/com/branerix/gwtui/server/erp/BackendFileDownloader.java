/*
 * Streams a BackendFile, found through a handle in the application state, into the HTTP response.
 * setFileHandle must be called before doDownload; otherwise a placeholder with an empty path and a
 * null content type is used. doDownload opens the backend stream and picks the output wrappers
 * from the request headers: gzip for clients that accept it, and CRLF conversion for text files
 * sent to Windows clients. It sets the Content-Type, Content-Disposition and, for attachments, the
 * cache headers. It then copies the data and, whether or not the copy succeeds, closes both
 * streams and lets the file remove and destroy itself.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.gwtui.server.Resource;
import com.branerix.gwtui.server.io.CRLFOutputStream;
import com.branerix.gwtui.server.io.FileDownloader;
import com.branerix.gwtui.server.io.RequestResponseHolder;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.resource.ResourceException;
import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A class for streaming an {@link BackendFile} from the file handle cache to
 * the client.
 * 
 */
public class BackendFileDownloader
        extends RequestResponseHolder
        implements FileDownloader {

    /**
     * Becomes true once a content type names UTF-16, and tells CRLFOutputStream that the text is
     * two bytes per character.
     */
    private boolean m_utf16 = false;
    private BackendFile m_file;
	
    private final ERPApplicationState m_applicationState;
    private final ServletContext m_servletContext;
 
    public BackendFileDownloader(ERPApplicationState applicationState, ServletContext servletContext) {
        // Overriding getContentType to return null makes the placeholder fall back to the servlet
        // MIME lookup.
        m_file = new BackendDownloadFile("", "", "", false) {
            @Override
            public String getContentType() {
                return null;
            }
        };
        m_applicationState = applicationState;
        m_servletContext = servletContext;
    }
    
	/**
	 * {@inheritDoc}
	 */
    @Override
    public boolean setFileHandle(int fileHandle) {
    	boolean success = false;
	    // A handle that resolves to null or to another kind of resource leaves m_file unchanged
	    // and returns false.
	    Resource resource = m_applicationState.getObjectFromHandle(fileHandle);
	    if (resource instanceof BackendFile) {
	    	m_file = (BackendFile)resource;
	    	success = true;
	    }
	    return success;
    }
    
	@Override
    public void doDownload(boolean asAttachment) 
	throws ResourceException, IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = m_file.open(m_applicationState);
			os = getResponse().getOutputStream();
			/* gzip response to clients supporting gzip */
	        String enc = getHeader("Accept-Encoding");
	        // Content-Encoding is set before any bytes are written, because a committed servlet
	        // response ignores later header changes.
	        if(enc.toLowerCase().contains("gzip")) {
	            setHeader("Content-Encoding", "gzip");
	            os = new GZIPOutputStream(os);
	        }
			
	        String contentType = m_file.getContentType();
			if (StringUtils.isBlank(contentType)) {
				// The MIME type is guessed from the suggested file name, so "report.pdf" would map
				// to the container's PDF type; an unknown extension gives null, and then no
				// Content-Type header is sent.
				contentType = m_servletContext.getMimeType(m_file.getSuggestedFileName());
			}
			if (contentType != null && (contentType.toLowerCase().contains("utf-16")
					|| contentType.toLowerCase().contains("utf16"))) {
				m_utf16 = true;
			}

			if (contentType != null) {
				setHeader("Content-Type", contentType);
			}

			if (m_file.isTextFile()) {
				String agent = getHeader("User-Agent");
				// The CRLF wrapper goes outside the gzip stream, so line endings are converted
				// before compression.
				if (agent.contains("Windows")) {
					/* Convert line endings for Windows clients */
					os = new CRLFOutputStream(os, m_utf16);
				}
			}
	        
			String filename = m_file.getSuggestedFileName();
	        StringBuffer contentDisp = new StringBuffer();
	        if(asAttachment)
	            contentDisp.append("attachment");
	        else 
	            contentDisp.append("inline");
	        
	        if (StringUtils.isNotEmpty(filename)) {
	            // HttpUtil formats the parameter; an empty name produces a bare "attachment" or
	            // "inline".
	            contentDisp.append("; ").append(HttpUtil.getContentDispositionParm("filename", filename));
	        }
	        setHeader("Content-Disposition", contentDisp.toString());
	        
	        if(asAttachment) {
	            HttpUtil.setCacheHeaders(getResponse());
	        }
	        
	        // All headers are set before this copy, which is what commits the response.
	        IOUtils.copy(is, os);
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
			// These steps run in finally, so a flagged backend file is removed even when opening
			// or copying fails.
			m_file.removeIfNeeded(m_applicationState);
			m_file.destroy();
		}
	}
	
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("file", m_file.getSuggestedFileName())
                .toString();
    }
}
