package com.branerix.gwtui.server.io;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Handles uploading files to the server.
 */
public interface FileUploader
{
	/**
	 * Set the request/response
	 * @param a_request
	 * @param a_response
	 */
	void setContext(HttpServletRequest a_request, HttpServletResponse a_response);
	
	/**
	 * Set the file handle for the file to load.
	 * @param a_fileHandle
	 * @return Was a valid file handle passed in?
	 */
	boolean setFileHandle(int a_fileHandle);
	
	/**
	 * Get the file from the server request and store it.
	 * @throws IOException
	 * @throws FileUploadException
	 */
	void doUpload() throws IOException, FileUploadException;
}
