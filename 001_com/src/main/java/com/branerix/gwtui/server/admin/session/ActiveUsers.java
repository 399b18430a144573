/*
 * Shows a read-only grid of the applications the ConfigManager holds, with their count and the
 * peak count above it. onSessionStart builds the form once and then calls readAndRefreshView, and
 * onRefresh calls it again. Each read takes a snapshot of the applications under the
 * ConfigManager's lock, sorts it by start time and swaps it into m_tupleList. getGridTuples hands
 * that list to the grid, which turns each ApplicationTuple into a row through getTupleUpdate. The
 * tenant column appears only when the ConfigManager reports cloud mode.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.admin.AdminApplicationState;
import com.branerix.gwtui.server.admin.forms.ActiveUsersForm;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.erp.ERPApplicationState;
import com.branerix.gwtui.server.lnwebservice.LNWebServiceState;
import com.branerix.gwtui.server.util.DateUtil;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.server.web.NotifyingGridList;
import com.branerix.gwtui.server.web.Tuple;
import com.branerix.gwtui.server.web.TupleProvider;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Web Session showing the applications the web server runs (ConfigManager's applications): their number,
 * the peak number and per application the user, its type (ERP: LN UI, WS: LN client service, ADM: admin
 * console, SET: user settings), environment, start time and user agent.
 */
public class ActiveUsers extends FourGLWebSession implements TupleProvider {
    /**
     * Built with the same multi-tenant flag as the rows, so the form's columns and the tenant
     * field each row sends always agree.
     */
    private final ActiveUsersForm m_formDefinition;
    private final boolean m_multiTenant;
    /**
     * Replaced by each read rather than changed in place, and empty until the first read, so
     * getGridTuples never returns null.
     */
    private List<ApplicationTuple> m_tupleList = new ArrayList<>();

    public ActiveUsers(ApplicationState a_application, String a_code, String a_title) {
        super(a_application, a_code, a_title);
        m_multiTenant = a_application.getConfigManager().isCloudEnabled();
        m_formDefinition = new ActiveUsersForm(a_application, m_multiTenant);
        // Registers this session as the grid's tuple source, so the grid takes its rows from
        // getGridTuples.
        setGridContainer(this);
    }

    @Override
    public void onSessionStart() {
        SessionUpdate update = getSessionUpdate();
        update.setMode(SessionUpdate.SessionMode.OVERVIEW);
        update.setModal(false);
        update.setNcrs(true);
        update.setActive(true);
        Form form = new Form();
        m_formDefinition.addModelDataToForm(form);
        addRightToolbar(form);
        form.setAbovePages(new Form.Page("Above", m_formDefinition.createViewFields(), null));
        // The one page has no fields of its own; the rows come from the grid view, and the
        // counters sit in the above-page fields.
        form.setPages(new Form.Page[] { new Form.Page("Form 1", new Form.Field[] {}, m_formDefinition.createGridView()) });
        update.setForm(form);
        CommandUpdate command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
        command.setState(VisualState.ENABLED);
        update.addCommandUpdate(command);
        readAndRefreshView();
    }

    @Override
    public void onRefresh() {
        readAndRefreshView();
    }

    @Override
    public List<? extends Tuple> getGridTuples() {
        return m_tupleList;
    }

    private void readAndRefreshView() {
        ConfigManager configManager = getConfigManager();
        List<ApplicationTuple> tuples = new ArrayList<>();
        int count;
        int peak;
        // Holding the ConfigManager's lock keeps the rows, the count and the peak from one moment,
        // so the count always equals the number of rows built.
        synchronized (configManager) {
            for (ApplicationState application : configManager.getApplications()) {
                tuples.add(new ApplicationTuple(application));
            }
            count = configManager.getApplications().size();
            peak = configManager.getMaxApplications();
        }
        // Oldest first: an application that started at 09:00 comes before one that started at
        // 09:05.
        Collections.sort(tuples, new Comparator<ApplicationTuple>() {
            @Override
            public int compare(ApplicationTuple a_one, ApplicationTuple a_two) {
                return a_one.m_startTime.compareTo(a_two.m_startTime);
            }
        });
        m_tupleList = new NotifyingGridList<>(tuples, this);

        TupleUpdate view = new TupleUpdate();
        // Tuple 1 carries the above-page counters, apart from the grid rows that
        // sendTupleUpdatesForGrid sends next.
        view.setNumber(1);
        view.addFieldUpdate(field(ActiveUsersForm.Field.NUMUSERS, Integer.toString(count)));
        view.addFieldUpdate(field(ActiveUsersForm.Field.PEAKUSERS, Integer.toString(peak)));
        getSessionUpdate().addTupleUpdate(view);

        SessionUpdate sessionUpdate = sendTupleUpdatesForGrid();
        sessionUpdate.setInsertMode(false);
        sessionUpdate.setStatusMode("");
    }

    private static FieldUpdate field(ActiveUsersForm.Field a_field, String a_value) {
        FieldUpdate fieldUpdate = new FieldUpdate();
        // Every field is sent DISABLED, so the administrator can read the values but not edit
        // them.
        fieldUpdate.setState(VisualState.DISABLED);
        fieldUpdate.setName(a_field.asName());
        fieldUpdate.setValue(a_value);
        return fieldUpdate;
    }

    private static String getType(ApplicationState a_application) {
        // The checks run in this order and the first match wins; any application that is none of
        // the three is reported as SET.
        if (a_application instanceof ERPApplicationState) {
            return "ERP";
        }
        if (a_application instanceof LNWebServiceState) {
            return "WS";
        }
        if (a_application instanceof AdminApplicationState) {
            return "ADM";
        }
        return "SET";
    }

    /**
     * Copies the application's values once, when it is built, so a row keeps showing them until
     * the next read builds new tuples.
     */
    private class ApplicationTuple extends SessionTuple {
        private final String m_tenant;
        private final String m_user;
        private final String m_type;
        private final String m_environment;
        private final java.util.Date m_startTime;
        private final String m_userAgent;

        ApplicationTuple(ApplicationState a_application) {
            User user = a_application.getUser();
            // An application without a user shows an empty tenant and an empty user rather than
            // failing.
            m_tenant = user == null ? "" : user.getTenant();
            m_user = user == null ? "" : user.getName();
            m_type = getType(a_application);
            // Only ERP applications have a user profile, so every other type shows an empty
            // environment.
            m_environment = (a_application instanceof ERPApplicationState)
                ? ((ERPApplicationState) a_application).getUserProfile().getEnvironment() : "";
            m_startTime = a_application.getStartTime();
            m_userAgent = a_application.getUserAgent() == null ? "" : a_application.getUserAgent();
        }

        @Override
        public TupleUpdate getTupleUpdate(int a_tupleNumber) {
            TupleUpdate tupleUpdate = new TupleUpdate();
            tupleUpdate.setNumber(a_tupleNumber);
            tupleUpdate.setTupleState(getTupleState());
            // Sent only in multi-tenant mode, matching the tenant column the form definition adds
            // under the same flag.
            if (m_multiTenant) {
                tupleUpdate.addFieldUpdate(field(ActiveUsersForm.Field.TENANT, m_tenant));
            }
            tupleUpdate.addFieldUpdate(field(ActiveUsersForm.Field.USER, m_user));
            tupleUpdate.addFieldUpdate(field(ActiveUsersForm.Field.TYPE, m_type));
            tupleUpdate.addFieldUpdate(field(ActiveUsersForm.Field.ENVIRONMENT, m_environment));
            tupleUpdate.addFieldUpdate(field(ActiveUsersForm.Field.STIME, DateUtil.printDate(m_startTime)));
            tupleUpdate.addFieldUpdate(field(ActiveUsersForm.Field.USERAGENT, m_userAgent));
            return tupleUpdate;
        }
    }
}
