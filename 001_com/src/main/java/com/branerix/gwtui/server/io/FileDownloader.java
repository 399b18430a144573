package com.branerix.gwtui.server.io;

import java.io.IOException;

import javax.resource.ResourceException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface for downloading files from the server.
 */
public interface FileDownloader
{
	/**
	 * Set the request/response
	 * @param a_request
	 * @param a_response
	 */
	void setContext(HttpServletRequest a_request, HttpServletResponse a_response);
	
	/**
	 * Set the file handle for the file to download.
	 * @param a_fileHandle
	 * @return Was a valid file handle passed in?
	 */
	boolean setFileHandle(int a_fileHandle);
	
	/**
	 * Perform the actual file downloading.
	 * @param a_attachment Should the file be returned as an attachment or inline?
	 * @throws ResourceException
	 * @throws IOException
	 */
    void doDownload(boolean a_attachment) throws ResourceException, IOException;
}
