package com.branerix.install.utils;

import java.io.File;

/**
 * A command to be run later (see GeneralUtils.executeCmd(ESCommand)).
 */
public class ESCommand {
	public String[] m_command;
	public String[] m_params;
	public File m_dir;
	public boolean m_pwait;
	public long m_time;

	/**
	 * @param command - the command line
	 * @param params - the environment (name=value), null for the installer's
	 * @param dir - the working folder, null for the installer's
	 * @param pwait - wait for the command to end
	 * @param time - milliseconds to wait at most (0 without limit)
	 */
	public ESCommand(String command, String[] params, File dir, boolean pwait, long time) {
		m_command = new String[] {command};
		m_params = params;
		m_dir = dir;
		m_pwait = pwait;
		m_time = time;
	}
}
