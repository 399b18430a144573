package com.branerix.gwtui.server;

/**
 * A main task of the servlet is the tracking of user profiles
 * via a user list. This task is delegated in part to a user
 * admin servlet and thus a common interface is used.
 *
 */
public interface HasUser {

	/**
	 * Check to see if user is authenticated.
	 * @param a_user Set the user..
	 * @return Either the user or null if the credentials supplied match a known user.
	 */
	public User isAuthenticated(User a_user);
}
