package com.branerix.erpln.jca;

/**
 * Starts a backend for connection method 5 (socket activation).
 */
public interface IExternalActivation {

	/**
	 * @param activationType the activation string of the connection spec
	 * @return reference to the started backend, format tcp://host:port
	 */
	String startBackend(String activationType);
}
