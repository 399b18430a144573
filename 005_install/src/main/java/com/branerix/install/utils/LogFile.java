/*
 * Appends timestamped lines to Installer.log in the temp folder. It counts fatal errors, errors
 * and warnings by level so callers can later ask whether any occurred. The writer is opened in
 * append mode on the first message and kept until close(); a message logged after close() opens it
 * again.
 */
package com.branerix.install.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The installer's log. Levels: 0 info, 10 fatal error, 20 error, 30 warning.
 * The log is written to Installer.log in the temp folder; it is opened on the first message.
 */
public class LogFile {

	private static PrintWriter m_writer = null;
	private static int m_fatalErrors = 0;
	private static int m_errors = 0;
	private static int m_warnings = 0;

	public static void Log(String message, int level) {
		Log(message, level, null);
	}

	/**
	 * Synchronized so that lines from several threads don't interleave and the writer is opened
	 * only once.
	 */
	public static synchronized void Log(String message, int level, StackTraceElement[] stackTrace) {
		String type;
		// Counting comes before the writer is fetched, so the counts rise even when the log can't
		// be opened. Any other level, such as 0 or 5, is written as INFO and not counted.
		switch (level) {
			case 10:
				type = "FATAL";
				m_fatalErrors++;
				break;
			case 20:
				type = "ERROR";
				m_errors++;
				break;
			case 30:
				type = "WARNING";
				m_warnings++;
				break;
			default:
				type = "INFO";
				break;
		}
		PrintWriter writer = getWriter();
		if (writer == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		writer.println(time + " " + type + " " + message);
		if (stackTrace != null) {
			for (StackTraceElement element : stackTrace) {
				writer.println("\tat " + element);
			}
		}
		// Flushed after each message, so the lines are on disk even if close() is never called.
		writer.flush();
	}

	public static synchronized void close() {
		if (m_writer != null) {
			m_writer.close();
			m_writer = null;
		}
	}

	public static boolean hasFatalErrors() {
		return m_fatalErrors > 0;
	}

	public static boolean hasErrors() {
		return m_errors > 0;
	}

	public static boolean hasWarnings() {
		return m_warnings > 0;
	}

	/** The file the messages are written to. */
	public static String getErrorFileName() {
		return new File(System.getProperty("java.io.tmpdir"), "Installer.log").getAbsolutePath();
	}

	/**
	 * If the file can't be opened, the reason goes to standard error and null is returned. The
	 * next message tries again, so the failure is reported once per message.
	 */
	private static PrintWriter getWriter() {
		if (m_writer == null) {
			try {
				m_writer = new PrintWriter(new FileWriter(getErrorFileName(), true));
			} catch (IOException e) {
				System.err.println("Cannot write the log " + getErrorFileName() + ": " + e.getMessage());
			}
		}
		return m_writer;
	}
}
