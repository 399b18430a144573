package com.branerix.gwtui.server.provisioning;

/**
 * Told about a provisioning request the backend has handled.
 */
public interface OperationCallback
{
	/**
	 * Called when the request has been sent to the backend and it has responded with a positive response.
	 * @param uri the URI of the request, from the context path on
	 */
	void afterSuccess(String uri);
}
