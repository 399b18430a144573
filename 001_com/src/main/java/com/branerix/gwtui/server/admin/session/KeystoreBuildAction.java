/*
 * Runs a keystore build on its own background thread so a form can poll it. The constructor wires
 * the builder to write into an in-memory text buffer, start launches the thread, isBusy reports
 * whether it is still running, and getReport returns whatever the builder has written so far.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.ln.KeystoreBuilder;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class KeystoreBuildAction implements FormAction, Runnable
{
	private final Thread m_thread;
	private final StringWriter stringWriter = new StringWriter();
	private final KeystoreBuilder m_keystoreBuilder;
	
	public KeystoreBuildAction(Environment environment, File configDir)
	{
		// The thread is only created here and is started by start(); a Java thread can be started
		// once, so a second start() call throws IllegalThreadStateException.
		m_thread = new Thread(this);
		m_keystoreBuilder = new KeystoreBuilder(new PrintWriter(stringWriter), environment,configDir);
	}
	
	@Override
	public void start()
	{
		m_thread.start();
	}

	@Override
	public boolean isBusy()
	{
		return m_thread.isAlive();
	}

	@Override
	public void run()
	{
		m_keystoreBuilder.execute();
	}

	@Override
	public String getReport()
	{
		return stringWriter.toString();
	}

	@Override
	public boolean isSuccessful()
	{
		return m_keystoreBuilder.isSuccessful();
	}

	@Override
	public String getLabel()
	{
		// Returns a message key rather than text, chosen from the builder's success flag; read it
		// after isBusy turns false to get the final outcome.
		return isSuccessful() ? "msg.keystore.ok" : "msg.keystore.error";
	}
}
