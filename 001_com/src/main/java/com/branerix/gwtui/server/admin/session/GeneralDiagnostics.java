/*
 * Shows a read-only view of JVM system properties, server settings and build information on three
 * tabs. The constructor loads all values into three maps first, then declares one output field per
 * map key on the matching tab. onSessionStart builds the form and sends every value in a single
 * tuple numbered 1, so the field names and the tuple's field names are the same map keys. System
 * properties are sorted by key, while the other two tabs follow HashMap order. The close command
 * is the only action offered.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.util.DateUtil;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandId.Type;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Form.Page;
import com.branerix.gwtui.shared.Form.ToolBar;
import com.branerix.gwtui.shared.Form.ToolBar.Item;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.SessionUpdate.SessionMode;
import com.branerix.gwtui.shared.TupleUpdate;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public final class GeneralDiagnostics extends FourGLWebSession {
    /**
     * These keys serve as map keys, as field names and as label lookups for the server and build
     * tabs.
     */
    private static final String LABEL_SERVER_STARTED     = "label.server.started";
    private static final String LABEL_HTTP_TIMEOUT       = "label.http.timeout";
    private static final String LABEL_SERVLET_API        = "label.servlet.api";
    private static final String LABEL_SERVLET_INFO       = "label.servlet.info";
    private static final String LABEL_BUILD_LABEL        = "label.build.label";
    private static final String LABEL_BUILD_TIMESTAMP    = "label.build.timestamp";
    private static final String LABEL_BUILD_TIV          = "label.build.tiv";
    private static final String LABEL_APPL_CONFIG        = "label.appl.config";

    /**
     * Tab numbers passed to setTabNr and to createDetailsView; their order matches the page order
     * in createForm.
     */
    private static final int    TAB_SYSTEM               = 0;
    private static final int    TAB_SERVER               = 1;
    private static final int    TAB_BUILD                = 2;

    private final BasicForm     m_formDefinition;
    /**
     * Close command behind the OK toolbar item; it is enabled in onSessionStart before its state
     * is sent.
     */
    private final ToolbarCommand m_commandDone           = ToolbarCommand.createStandardCommand("file.close");

    private static final Logger LOG                      = ESAPI.getLogger(GeneralDiagnostics.class);

    /**
     * Assigned in loadData, which must run before the constructor adds the field definitions.
     */
    private Map<String,String>  m_systemProperties;
    private final Map<String,String>  m_serverProperties     = new HashMap<String,String>();
    private final Map<String,String>  m_buildProperties      = new HashMap<String,String>();

    public GeneralDiagnostics(ApplicationState applState, final String a_code, final String a_title) {
        super(applState, a_code, a_title);
        // loadData must come first because the field-adding calls below iterate these maps; an
        // empty map at that point would leave a tab with no fields.
        loadData();
        m_formDefinition = new BasicForm(applState);
        addPropertiesAsText(m_formDefinition, m_systemProperties,TAB_SYSTEM);
        addPropertiesAsLabel(m_formDefinition, m_serverProperties, TAB_SERVER);
        addPropertiesAsLabel(m_formDefinition, m_buildProperties, TAB_BUILD);
    }

    @Override
    public void onSessionStart() {
        LOG.info(Logger.EVENT_SUCCESS, "onSessionStart()");
        SessionUpdate su = getSessionUpdate();
        su.setMode(SessionMode.DETAIL);
        su.setModal(false);
        su.setActive(true);
        Form frmDeclSelection = createForm();
        m_commandDone.setEnabled(true);
        su.setForm(frmDeclSelection);
        sendTupleUpdates();
        sendCommandUpdates();
        su.setMoveFocusToFirstField(true);
    }

    private void loadData() {
        Properties systemProperties = System.getProperties();
        // Copying into a TreeMap sorts the system properties by key, which gives a stable
        // alphabetical order on the first tab. The raw cast is needed because Properties is a map
        // of Object to Object.
        m_systemProperties = new TreeMap<String,String>((Map) systemProperties);
        // Takes the JVM start time from the runtime MX bean, in milliseconds since the epoch, and
        // formats it as the server start date.
        String started = DateUtil.printDate(new Date(ManagementFactory.getRuntimeMXBean().getStartTime()));
        m_serverProperties.put(LABEL_SERVER_STARTED, started);
        m_serverProperties.put(LABEL_HTTP_TIMEOUT, getHttpTimeout());
        m_serverProperties.put(LABEL_SERVLET_API, getSupportedServletApi());
        m_serverProperties.put(LABEL_SERVLET_INFO, getServerInfo());
        Properties versionProperties = new Properties();
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/VersionConstants.properties");
            if (in==null) {
                in=getClass().getResourceAsStream("/com/branerix/gwtui/client/utils/resources/VersionConstants.properties");
            }
            versionProperties.load(in);
            m_buildProperties.put(LABEL_BUILD_LABEL, (String)versionProperties.get("label"));
            m_buildProperties.put(LABEL_BUILD_TIMESTAMP, (String)versionProperties.get("timestamp"));
            // This entry is a fixed number, not one read from the file. If the load throws an
            // IOException, none of these three entries is added and their fields are absent from
            // the build tab. A key missing from the file is stored with a null value.
            m_buildProperties.put(LABEL_BUILD_TIV, Integer.toString(2090));
        }
        catch (IOException e) {
            // Ignore
        }
        finally {
            IOUtils.closeQuietly(in);
        }
        // Added outside the try, so the configuration directory appears even when the version file
        // cannot be read.
        m_buildProperties.put(LABEL_APPL_CONFIG, getConfigManager().getConfigDir().getAbsolutePath());
    }

    private String getHttpTimeout() {
        return Integer.toString(getApplicationState().getConfigManager().getProperties().getHttpSessionTimeout());
    }

    private String getSupportedServletApi() {
        return getApplicationState().getConfigManager().getSupportedServletApi();
    }

    private String getServerInfo() {
        return getApplicationState().getConfigManager().getServerInfo();
    }

    private Form createForm() {
        Form form = new Form();
        m_formDefinition.addModelDataToForm(form);
        addRightToolbar(form);
        addLeftToolbar(form);
        final String pageLabel1 = getLabel("label.system.properties");
        final String pageLabel2 = getLabel("label.server.properties");
        final String pageLabel3 = getLabel("label.appl.properties");
        form.setPages(new Page[] {
                        new Page(pageLabel1, m_formDefinition.createDetailsView(TAB_SYSTEM), null),
                        new Page(pageLabel2, m_formDefinition.createDetailsView(TAB_SERVER), null),
                        new Page(pageLabel3, m_formDefinition.createDetailsView(TAB_BUILD), null)
        });
        return form;
    }

    /**
     * Used for system properties: the raw property key serves as both the field name and its
     * label, because arbitrary keys have no translated label.
     */
    private void addPropertiesAsText(BasicForm form, Map<String,String> properties, int tab) {
        Iterator<Map.Entry<String, String>> iterator = properties.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            form.addOutputField(next.getKey(), next.getKey(), 80, 1).setTabNr(tab);
        }
    }

    /**
     * Used for server and build entries: each key is translated through getLabel and shown with a
     * trailing colon, so "label.server.started" becomes its translated text followed by ":".
     */
    private void addPropertiesAsLabel(BasicForm form, Map<String,String> properties, int tab) {
        Iterator<String> iterator = properties.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            form.addOutputField(key, getLabel(key) + ":", 80).setTabNr(tab);
        }
    }

    private void addLeftToolbar(final Form a_form) {
        // The OK item triggers the close command held in m_commandDone.
        Item saveAndCloseItem = new Item(m_commandDone.getCommandId(), null, getLabel("mess.ok"), false, false, false);
        ToolBar toolBar2 = new ToolBar(new Item[] {saveAndCloseItem}, false);
        a_form.addToolBar(false, toolBar2);
    }

    /**
     * All three maps go into one tuple numbered 1, because each details view shows a single
     * record. Each field update is named by its map key, matching the field names declared in the
     * constructor.
     */
    private void sendTupleUpdates() {
        TupleUpdate tupleUpdate = new TupleUpdate();
        tupleUpdate.setNumber(1);
        addPropertiesUpdate(tupleUpdate, m_systemProperties);
        addPropertiesUpdate(tupleUpdate, m_serverProperties);
        addPropertiesUpdate(tupleUpdate, m_buildProperties);
        SessionUpdate sessionUpdate = getSessionUpdate();
        sessionUpdate.addTupleUpdate(tupleUpdate);
    }

    private void addPropertiesUpdate(TupleUpdate tupleUpdate, Map<String,String> properties) {
        Iterator<Map.Entry<String, String>> iterator = properties.entrySet().iterator();
        while (iterator.hasNext()) {
            FieldUpdate fieldUpdate = new FieldUpdate();
            Map.Entry<String, String> next = iterator.next();
            fieldUpdate.setName(next.getKey());
            fieldUpdate.setValue(next.getValue());
            tupleUpdate.addFieldUpdate(fieldUpdate);
        }
    }

    private void sendCommandUpdates() {
        SessionUpdate sessionUpdate = getSessionUpdate();
        // Sends the stored close command's state, then a second, enabled update for the same
        // "file.close" id.
        sessionUpdate.addCommandUpdate(m_commandDone.getCommandUpdate());
        CommandUpdate cmdUpdate;
        cmdUpdate = new CommandUpdate();
        cmdUpdate.setId(new CommandId(Type.STANDARD, "file.close"));
        cmdUpdate.setState(VisualState.ENABLED);
        sessionUpdate.addCommandUpdate(cmdUpdate);
    }

}
