package com.branerix.gwtui.server;

/**
 * Maps int handles to stored resources; an unknown handle yields null from getObjectFromHandle.
 */
public interface IsHandleStore {
	
	    /**
	     * Store the resource and get the handle.
	     * @param resource Resource that will be added.
	     * @return the stored resource handle
	     */
	    int createHandle(Resource resource);

	    /**
	     * Fetch resource from handle. Handle must stay alive.
	     * @param a_handle Handle of the resource.
	     * @return ServerResource Existing handle will return a resource, otherwise null.
	     */
	    Resource getObjectFromHandle(int a_handle);

	    /**
	     * Clear resource from handle. Handle must stay alive.
	     * @param a_handle Handle of the resource.
	     */
	    void removeObject(int a_handle);

	    /**
	     * Destroy this instance and the underlying handles.
	     */
	    void destroy();

}
