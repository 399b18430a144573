/*
 * Stands in for Microsoft Exchange Server: its Exchange Web Services (EWS) endpoint, reduced to what 002_com's MS
 * Exchange module calls. A JAX-WS endpoint on the JDK HTTP server, bound to loopback only, accepting basic
 * authentication, with in-memory mailboxes (see ExchangeService). Nothing is kept after it stops.
 */
package com.branerix.msexchange.stub;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.ws.Endpoint;

/**
 * Starts and stops the MS Exchange stand-in at a URL such as the Exchange module's {@code msexchange_url}.
 */
public class ExchangeStandIn {

	/** The system property (and Exchange module property) naming the URL to serve at. */
	public static final String URL_PROPERTY = "msexchange_url";

	/** The URL served when neither an argument nor the system property names one. */
	public static final String DEFAULT_URL = "http://127.0.0.1:8089/EWS/Exchange.asmx";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final ExchangeService service = new ExchangeService();
	private final Endpoint endpoint;
	private final String url;

	/**
	 * @param url
	 *            where to serve (http, its host on loopback); port 0 picks a free port, see {@link #getUrl()}
	 */
	public ExchangeStandIn(String url) throws IOException {
		URL address = new URL(url);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				address.getPort() < 0 ? address.getDefaultPort() : address.getPort()), 0);
		server.setExecutor(executor);
		HttpContext context = server.createContext(address.getPath());
		context.setAuthenticator(new BasicAuthenticator("EWS") {
			@Override
			public boolean checkCredentials(String username, String password) {
				return true;
			}
		});
		endpoint = Endpoint.create(service);
		endpoint.publish(context);
		this.url = new URL(address.getProtocol(), address.getHost(), server.getAddress().getPort(), address.getPath())
				.toString();
	}

	public void start() {
		server.start();
	}

	/** @return the URL served, with the port actually bound */
	public String getUrl() {
		return url;
	}

	public void stop() {
		endpoint.stop();
		server.stop(0);
		executor.shutdownNow();
		service.close();
	}

	/**
	 * Serves until the process ends, at the URL given as first argument, else the {@value #URL_PROPERTY} system
	 * property, else {@value #DEFAULT_URL}.
	 */
	public static void main(String[] args) throws IOException {
		ExchangeStandIn standIn = new ExchangeStandIn(
				args.length > 0 ? args[0] : System.getProperty(URL_PROPERTY, DEFAULT_URL));
		standIn.start();
		System.out.println("MS Exchange stand-in serving at " + standIn.getUrl());
	}
}
