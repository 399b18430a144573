package com.branerix.erpln.jca;

/**
 * The ERP user and password a principal is mapped on.
 */
public class PrincipalMapEntry {

	private final String mUser;
	private final String mPassword;

	PrincipalMapEntry(String iUser, String iPassword) {
		mUser = iUser;
		mPassword = iPassword;
	}

	public String getUser() {
		return mUser;
	}

	public String getPassword() {
		return mPassword;
	}
}
