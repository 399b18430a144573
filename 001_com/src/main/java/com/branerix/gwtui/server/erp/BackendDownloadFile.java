/*
 * Describes a backend file that a client can download. It keeps the backend path, the content
 * type, a suggested local name and whether the file should be deleted after use. The file is read
 * through ERPApplicationState.openForRead, in text mode when the content type contains
 * "text/plain".
 */
package com.branerix.gwtui.server.erp;

import java.io.IOException;
import java.io.InputStream;

import javax.resource.ResourceException;

import org.apache.commons.lang.StringUtils;

public class BackendDownloadFile implements BackendFile {
    private final String m_backendPath;
    private final String m_contentType;
    private final String m_suggestedFileName;	
	private final boolean m_removeFile;

	public BackendDownloadFile(String a_backendPath, String a_contentType, String a_suggestedFileName, boolean removeFile) {
		m_backendPath = a_backendPath;
		m_contentType = a_contentType;
		// A null, empty or whitespace-only name counts as blank, so the name is taken from the
		// path instead.
		if (StringUtils.isBlank(a_suggestedFileName)) {
			m_suggestedFileName = determineSuggestedFileName();
		} else {
			m_suggestedFileName = a_suggestedFileName;
		}
		m_removeFile = removeFile;
	}

	public String getBackendPath() {
		return m_backendPath;
	}

	@Override
    public void destroy() {
        /* Do nothing */
    }
    
	public InputStream open(ERPApplicationState applicationState) throws ResourceException, IOException {
		return applicationState.openForRead(m_backendPath,
				isTextFile());
	}

	public String getContentType() {
		return m_contentType;
	}

	public boolean isTextFile() {
		return m_contentType != null && m_contentType.contains("text/plain");
	}

	public String getSuggestedFileName() {
		return m_suggestedFileName;
	}
	
	/**
	 * The backend file is deleted only when the constructor flag asked for it.
	 */
	public void removeIfNeeded(ERPApplicationState applicationState) {
		if (m_removeFile) {
			applicationState.deleteResource(m_backendPath);
		}
	}

	/**
	 * Takes the text after the last '/', or after the last '\\' when there is no '/'; for example
	 * "/tmp/report.txt" gives "report.txt" and "out\\a.csv" gives "a.csv". A path with no
	 * separator is returned whole.
	 */
	private String determineSuggestedFileName() {
		if (m_backendPath != null) {
			int index = m_backendPath.lastIndexOf('/');
			if (index < 0) {
				index = m_backendPath.lastIndexOf('\\');
			}
			if (index > 0) {
				return m_backendPath.substring(index + 1);
			} else {
				return m_backendPath;
			}
		} else {
			// A null path yields an empty name rather than null.
			return "";
		}
	}
}
