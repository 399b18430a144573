/*
 * Carries the activation settings of a connection point and keeps the password only in encrypted
 * form. The getters for user, tenant and password turn null into an empty string. The password
 * getter decrypts on every read, so callers see plain text while the field and the serialized form
 * hold ciphertext.
 */
package com.branerix.erpln.util;

import com.branerix.erpln.util.encryption.PasswordEncryption;

import java.io.Serializable;

public class ConnectionPointActivation implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to "none" until the type from the activation element is set.
	 */
	private String mActivationType = "none";
	private String mActivationUser = "";
	private String mActivationPassword = "";
	private String mActivationTenant = "";
	private String mActivationBse = "";
	private String mActivationBshell = "";
	private String mActivationDaemonOptions;
	private String mActivationEnvironment;
	/**
	 * Stays -1 when there is no company attribute, because only the setter parses a value into it.
	 */
	private int mActivationCompany = -1;

	public String getActivationType() { return mActivationType; }
	public String getActivationUser() 
	{ 
		// A null user is returned as "", the same as an empty one, so callers can compare with
		// equals("") without checking for null.
		if (mActivationUser != null && mActivationUser.length() > 0)
		{
			return mActivationUser; 
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Returns decrypted password.
	 *
	 */
	public String getActivationPassword() 
	{ 
		String encryptedString = mActivationPassword;
		// Null or empty ciphertext skips decryption and yields "", which save reads as meaning
		// there is no password.
		if (encryptedString != null && encryptedString.length() > 0)
		{
			return PasswordEncryption.getDecryptedPasswords(mActivationPassword);
		}
		else
		{
			return "";
		}
	}
	public String getActivationTenant() 
	{ 
		if (mActivationTenant != null)
		{
			return mActivationTenant;
		}
		else
		{
			return "";
		}
	}
	public String getActivationBse() { return mActivationBse; }
	public int getActivationCompany() { return mActivationCompany; }
	public String getActivationBshell() { return mActivationBshell; }
	public String getActivationDaemonOptions() { return mActivationDaemonOptions; }
	public String getActivationEnvironment() { return mActivationEnvironment; }

	public void setActivationType(String iActivationType) { mActivationType = iActivationType; }
	public void setActivationUser(String iActivationUser) { mActivationUser = iActivationUser; }

	/**
	* Sets password that is already encrypted.
	* @param iActivationPassword the encrypted password
	 */
	public void setActivationPassword(String iActivationPassword) {	setActivationPassword(iActivationPassword, true); }

	/**
	* Sets a password. If already encrypted it is stored as is, otherwise it is encrypted first.
	* @param iActivationPassword the password
	* @param iEncrypted whether the password is already encrypted
	 */
	public void setActivationPassword(String iActivationPassword, boolean iEncrypted) {
		// With true the string is stored unchanged, and with false it is encrypted first, so the
		// flag must match what the caller holds.
		if(iEncrypted)
			mActivationPassword = iActivationPassword;
		else
			mActivationPassword = PasswordEncryption.getEncryptionPassword(iActivationPassword);
	}
	public void setActivationTenant(String iActivationTenant) { mActivationTenant = iActivationTenant; }
	public void setActivationBse(String iActivationBse) { mActivationBse = iActivationBse; }
	public void setActivationCompany(String iActivationCompany) {
		// Parses the text as a decimal int, so text that is not a number throws
		// NumberFormatException.
		Integer activationCompany = new Integer(iActivationCompany);
		mActivationCompany = activationCompany;
	}
	public void setActivationBshell(String iActivationBshell) { mActivationBshell = iActivationBshell; }
	public void setActivationDaemonOptions(String iActivationDaemonOptions) { mActivationDaemonOptions = iActivationDaemonOptions; }
	public void setActivationEnvironment(String iActivationEnvironment) { mActivationEnvironment = iActivationEnvironment;}
}
