/*
 * Receives a multipart upload and writes each file part into the backend, recording progress and
 * results on a BackendUploadFile found by handle. setFileHandle must precede doUpload; otherwise
 * an empty placeholder is used. Parsing goes through BackendFileItemFactory, so the data is
 * streamed into backend files as it is read. A progress listener updates the percentage and can
 * cancel the upload. Afterwards every item with a file name is added as an upload answer.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.gwtui.server.Resource;
import com.branerix.gwtui.server.io.FileUploader;
import com.branerix.gwtui.server.io.RequestResponseHolder;

import java.io.IOException;
import java.util.List;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A class for streaming an {@link BackendUploadFile} from a client to the file
 * handle cache.
 * 
 */
public class BackendFileUploader
        extends RequestResponseHolder
        implements FileUploader {

	private final ERPApplicationState m_applicationState;
    private BackendUploadFile m_file;
	  
    public BackendFileUploader(ERPApplicationState applState) {
        m_file = new BackendUploadFile("", false);
        m_applicationState = applState;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setFileHandle(int fileHandle) {
    	boolean success = false;
        Resource resource = m_applicationState.getObjectFromHandle(fileHandle);
        if (resource instanceof BackendUploadFile) {
        	m_file = (BackendUploadFile)resource;
        	success = true;
        }
        return success;
    }
    
	@Override
    public void doUpload() 
	throws IOException, FileUploadException {
        String agent = getHeader("User-Agent");
        boolean clientWindows = false;
        // The Windows flag travels through the factory to each item and decides whether LF
        // conversion applies to text parts.
        if ( agent.contains("Windows")) {
            clientWindows = true;
        }
		BackendFileItemFactory factory = new BackendFileItemFactory(
				m_applicationState, m_file, clientWindows);
		ServletFileUpload upload = new ServletFileUpload(factory);

		
		// File names in the part headers are decoded as UTF-8.
		upload.setHeaderEncoding("UTF-8");
	    // Resetting to 0 before parsing keeps a value from an earlier upload from showing.
	    m_file.setUploadPercentage(0);
		upload.setProgressListener(new ProgressListener() {
			@Override
            public void update(long bytesRead, long contentLength, int items) {
	    		int percentage = 0;
	    		if( bytesRead > 0 && contentLength > 0 )
	    			percentage = (int) (100L * bytesRead / contentLength);
	    		m_file.setUploadPercentage(percentage);
	    		if (m_file.isDialogEnded()) {
	    			// Throwing from the listener aborts parseRequest once the dialog has ended.
	    			throw new RuntimeException("Upload canceled");
	    		}
	        }
		});

		List<?> files = upload.parseRequest(getRequest());
		if (files.size() > 0) {
			for (Object file : files) {
				if (file instanceof BackendFileItem) {
					BackendFileItem fileItem = (BackendFileItem) file;
					// Parts with no file name were written to a NullOutputStream and are not
					// reported.
					if (fileItem.isValidFileItem()) {
						m_file.addUploadAnswer(fileItem);
					}
				}
			}
		} else {
			// A request with no parts at all fails here; a request whose only parts lack names
			// completes with no answers added.
			throw new IOException("No files uploaded");
		}
	}
    
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .toString();
    }
}
