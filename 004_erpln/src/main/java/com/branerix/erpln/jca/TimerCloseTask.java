package com.branerix.erpln.jca;

import java.util.TimerTask;

/**
 * Destroys an idle managed connection when its idle time (timer delay) has passed.
 */
public class TimerCloseTask extends TimerTask {

	private final ConnectionManagerImpl mConnectionManager;
	private final ManagedConnectionImpl mManagedConnection;

	public TimerCloseTask(ConnectionManagerImpl iConnectionManager, ManagedConnectionImpl iManagedConnection) {
		mConnectionManager = iConnectionManager;
		mManagedConnection = iManagedConnection;
	}

	@Override
	public void run() {
		mConnectionManager.deleteManagedConnectionAfterTimer(mManagedConnection);
	}
}
