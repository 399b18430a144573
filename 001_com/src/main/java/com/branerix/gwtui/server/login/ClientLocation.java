package com.branerix.gwtui.server.login;

import javax.servlet.http.HttpServletRequest;

/**
 * Where the client of an application is: its host name and IP address as the web server sees them, passed on to
 * LN with the connection (null when unknown).
 */
public final class ClientLocation {

	private final String m_hostname;
	private final String m_ip;

	private ClientLocation(String a_hostname, String a_ip) {
		m_hostname = a_hostname;
		m_ip = a_ip;
	}

	/** @return the location of the client that sent the request */
	public static ClientLocation getInstance(HttpServletRequest a_request) {
		return new ClientLocation(a_request.getRemoteHost(), a_request.getRemoteAddr());
	}

	/** @return the location of a client known by its IP address only, or an unknown one for null */
	public static ClientLocation getInstance(String a_ip) {
		return new ClientLocation(null, a_ip);
	}

	public String getHostname() {
		return m_hostname;
	}

	public String getIP() {
		return m_ip;
	}
}
