/*
 * Adapts a WebServer for the HTTPS connector form. It turns the server's file paths, ports and
 * connector version into read-only or hidden field updates, and writes the configured port and a
 * keystore back to the server. The configured port is fixed at construction, so HTTPS_PORT shows
 * that value while CONNECTOR_PORT shows the port the server currently reports.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.admin.forms.HttpsConnectorForm;
import com.branerix.gwtui.server.webserver.HttpsConnectorType;
import com.branerix.gwtui.server.webserver.WebServer;
import com.branerix.gwtui.shared.FieldUpdate;

import org.apache.commons.lang.StringUtils;

public class HttpsConnectorState {

    /**
     * Port from the application settings; commitHttpsPort writes this value to the server.
     */
    private final int m_configuredPort;

    private final WebServer m_webServer;

    private final ApplicationState m_application;

    public HttpsConnectorState(int httpsPort, WebServer webServer, ApplicationState a_application) {
        m_configuredPort = httpsPort;
        m_webServer = webServer;
        m_application = a_application;
    }

    public void commitKeystore(String a_keystorePath, String a_keystorePw) throws ConfigurationException {
        m_webServer.setKeyStore(a_keystorePath, a_keystorePw);
    }

    public void commitHttpsPort() throws ConfigurationException {
        m_webServer.setHttpsPort(m_configuredPort);
    }

    /**
     * Builds the update for one field. A field the switch does not handle gets only its name, with
     * no value or state.
     */
    public FieldUpdate getFieldUpdate(HttpsConnectorForm.Field a_fieldName) {
        FieldUpdate update = new FieldUpdate();
        update.setName(a_fieldName.asName());
        switch(a_fieldName) {
            case FILE_PATH:
                update.setValue(m_webServer.getConfigFilePath());
                update.setState(VisualState.READONLY);
                break;
            case KEYSTORE_PATH:
                update.setValue(m_webServer.getKeyStoreFilePath());
                update.setState(VisualState.READONLY);
                break;
            case HTTPS_PORT:
                // On a JBoss server both port fields are hidden and carry no value.
                if (m_webServer.getType().equals(WebServer.WebserverType.JBOSS)) {
                    update.setState(VisualState.HIDDEN);
                    break;
                }
                update.setValue(String.valueOf(m_configuredPort));
                update.setState(VisualState.READONLY);
                break;
            case CONNECTOR_PORT:
                if (m_webServer.getType().equals(WebServer.WebserverType.JBOSS)) {
                    update.setState(VisualState.HIDDEN);
                    break;
                }
                update.setValue(String.valueOf(m_webServer.getHttpsPort()));
                update.setState(VisualState.READONLY);
                break;
            case CONNECTOR_VERSION:
                // The version label takes the resolved source label as its parameter; if either
                // label id is empty, the field is hidden instead.
                HttpsConnectorType httpsConnectorType = m_webServer.getHttpsConnectorType();
                String connectorVersionLabelId = httpsConnectorType.getConnectorVersion().getLabelId();
                String sourceLabelId = httpsConnectorType.getSource().getLabelId();
                if (StringUtils.isNotEmpty(connectorVersionLabelId) && StringUtils.isNotEmpty(sourceLabelId)) {
                    update.setValue(getLabel(connectorVersionLabelId, getLabel(sourceLabelId)));
                    update.setState(VisualState.READONLY);
                } else {
                    update.setState(VisualState.HIDDEN);
                }
                break;
            default:
                break;
        }
        return update;
    }

    /**
     * Resolves labels through the application state, passing along any format parameters.
     */
    private String getLabel(String a_code, Object... a_parameters) {
        return m_application.getLabel(a_code, a_parameters);
    }
}
