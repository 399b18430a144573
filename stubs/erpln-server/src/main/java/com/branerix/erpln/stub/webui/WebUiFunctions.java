// Stand-in for the ERP LN server: the LN functions the LN UI web application (001_com) calls, registered on the stand-in.
package com.branerix.erpln.stub.webui;

import com.branerix.erpln.stub.ErpLnServer;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The web UI's functions of the stand-in. Their data lives in the folder of setting {@code erpln.server.webui}
 * (default: folder {@code webui} beside the users file):
 * <ul>
 * <li>{@code ln-data.xml}: companies, package versions, the users' LN settings ({@link UserFunctions},
 * {@link LnClientService})</li>
 * <li>{@code menu.xml}: the LN menu ({@link MenuFunctions})</li>
 * <li>{@code sessions.xml}: the session definitions ({@link SessionFunctions}), {@code charts.xml}: the data of
 * their chart fields ({@link com.branerix.erpln.stub.ChartField})</li>
 * <li>{@code dem.xml}: DEM companies, models, roles and process models ({@link DemFunctions})</li>
 * <li>{@code system-message.txt}: the system message, when there is one</li>
 * </ul>
 * Files the sessions write (reports, exports) and the uploads go to the server files folder ({@code erpln.server.files}).
 */
public class WebUiFunctions {

	public static final String WEBUI = "erpln.server.webui";

	private final UserFunctions m_users;
	private final MenuFunctions m_menu;
	private final SessionFunctions m_sessions;
	private final DemFunctions m_dem;

	public WebUiFunctions(Properties a_settings) throws IOException {
		Path users = Paths.get(a_settings.getProperty(ErpLnServer.USERS, "users.txt")).toAbsolutePath();
		Path data = Paths.get(a_settings.getProperty(WEBUI, users.resolveSibling("webui").toString()));
		Path files = Paths.get(a_settings.getProperty(ErpLnServer.FILES, System.getProperty("java.io.tmpdir") + "/erpln-server-files"));
		m_users = new UserFunctions(data);
		m_menu = new MenuFunctions(data.resolve("menu.xml"));
		m_sessions = new SessionFunctions(data.resolve("sessions.xml"), files, m_users);
		m_dem = new DemFunctions(data.resolve("dem.xml"), m_users);
	}

	public void registerOn(ErpLnServer a_server) {
		m_users.registerOn(a_server);
		m_menu.registerOn(a_server);
		m_sessions.registerOn(a_server);
		m_dem.registerOn(a_server);
		LnClientService.registerOn(a_server, m_users);
	}
}
