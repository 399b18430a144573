package com.branerix.gwtui.server.erp;

import com.branerix.gwtui.server.Resource;

import java.io.IOException;
import java.io.InputStream;

import javax.resource.ResourceException;

/**
 * A file in the backend that can be streamed to or from the client.
 */
public interface BackendFile extends Resource {
	
	/**
	 * @param applicationState
	 *            The applicationState from which to open the underlying file
	 * @return an InputStream from which to read the file content
	 * @throws ResourceException
	 * @throws IOException
	 */
	public InputStream open(ERPApplicationState applicationState) 
			throws ResourceException, IOException;
	
	/**
	 * @return The content type of this file.
	 */
	public String getContentType();
	
	/**
	 * @return The suggested local file name for this file.
	 */
	public String getSuggestedFileName();
	
	/**
	 * @return if the file should be handled as a text file vs. a binary file
	 * wrt. conversion of line endings.
	 */
	public boolean isTextFile();
	
	/**
	 * Removes the file in the backend, if needed, depending on some creation
	 * flag. 
	 * @param applicationState
	 */
	public void removeIfNeeded(ERPApplicationState applicationState);
}
