package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.User;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * Utility class for Integrated Windows Authentication.
 * 
 */
public class IwaUtils {
	private IwaUtils() {

	}

	/**
	 * Creates a User object.
	 * 
	 * @param a_windowsUser The Windows account name (<i>DOMAIN\\username</i>)
	 * 
	 * @return a User object
	 */
	public static User getUser(String a_windowsUser) {
		String upn = a_windowsUser;
		char[] userPrincipalName = new char[256];

		IntByReference nSize = new IntByReference(userPrincipalName.length);
		// translate from the SAM compatible name (2) to the user principal name (8)
		int success = Secur32Lib.INSTANCE.TranslateName(a_windowsUser, 2, 8, userPrincipalName, nSize);
		// On failure, the UPN falls back to the unchanged account name. On success, nSize holds
		// the length including the terminating null, so one character is dropped.
		if (success > 0) {
			upn = new String(userPrincipalName, 0, nSize.getValue() - 1);
		}

		String userName = a_windowsUser.substring(a_windowsUser.indexOf('\\') + 1);

		return (new User(userName, upn));
	}

	private interface Secur32Lib extends StdCallLibrary {
		Secur32Lib INSTANCE = Native.loadLibrary("Secur32", Secur32Lib.class, W32APIOptions.UNICODE_OPTIONS);

		int TranslateName(String accountName, int accountNameFormat, int desiredNameFormat,
				char[] translatedName, IntByReference nSize);
	}
}
