package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.errors.ValidationException;

/**
 * Holds the environment list for the overview screen and one environment's details, kept as text
 * in m_currentDetails until saveCurrentDetails writes them to the properties. The details are
 * always sent as tuple number 1 (TUPLE_OFFSET).
 */
public class Environments implements UpdateBuilder {

    //============================================================
    //== Enums
    //============================================================

    /**
     * Field provides the field names for this entity. All enum names are upper
     * case; toEnum converts the incoming field name to upper case before lookup.
     * asName gives the lower case name used on the screen.
     *
     */
    public enum Field
    {
        NAME,
        HOST,
        BSE,
        ACTIVATION,
        PORT,
        SYSMSG,
        POLLRATE,
        BSHELL_NAME,
        COMMAND,
        USE_UPN,
        USERNAME,
        PASSWORD,
        DAEMONDIR,
        INCONTEXT_NAVIGATOR,
        INCONTEXT_ODM,
        TEST_TENANT,
        TEST_USER,
        TEST_PASSWORD,
        UNKNOWN;

        public static Field toEnum(final String field)
        {
            try {
                // Lookup is case-insensitive, so "bshell_name" maps to BSHELL_NAME. A null name
                // throws inside the try and also ends up as UNKNOWN.
                return valueOf(field.toUpperCase());
            } catch (final Exception exc) {
                return UNKNOWN;
            }
        }

        /**
         * Screen names are the lower-case enum names, for example BSHELL_NAME gives "bshell_name".
         */
        public String asName() { return toString().toLowerCase(); }
    }

    //============================================================
    //== Static Fields
    //============================================================

    // Logger
    private static final Logger LOG = ESAPI.getLogger(Environments.class);

    /*
     * tuple number used for the details tuple
     */
    private static final int TUPLE_OFFSET = 1;

    //============================================================
    //== Fields
    //============================================================

    // list of environments on screen
    private List<Environment> m_environments;

    // the properties containing environments, used for read and write
    private final ConfigManager m_configManager;

    // current environment hash on screen, stored in memory until write occurs
    // through save etc.
    private Map<Field, String> m_currentDetails = new HashMap<Field, String>();

    // index into m_environments of the current details
    private int m_currentDetailsRecordIndex;

    // visual state of the current name (mode = new -> enabled, update -> readonly)
    private VisualState m_visualStateOfCurrentName;

    // toolbar commands
    private final ToolbarCommand m_commandKeystores = ToolbarCommand.createFormCommand("DO_KEYSTORES");
    private final ToolbarCommand m_commandConnection = ToolbarCommand.createFormCommand("DO_CONNECTION");

    /**
     * Fixed at construction. When set, UPN and the in-context fields are disabled on the details
     * screen.
     */
    private final boolean m_mtCloud;
    /**
     * Set by any non-test field change and cleared on load, save and revert. While set, the
     * keystore command stays disabled.
     */
    private boolean m_isDetailsDirty;

    /**
     * Returns a new instance on each call, so no screen state is shared between callers.
     */
    public static Environments getInstance(final ConfigManager configManager)
    {
        return new Environments(configManager);
    }

    //============================================================
    //== UpdateBuilder Methods
    //============================================================


    @Override
    public boolean doFieldChange(final String fieldName, final String value, final SessionUpdate sessionUpdate)
    {
        boolean success = true;

        final Field field = Field.toEnum(fieldName);

        // Unknown names are rejected without touching the details or sending an update.
        if (field == Field.UNKNOWN) {
            success = false;

        } else if (field == Field.PORT) {
            try
            {
                // Only checks that the value parses as an int. A value such as "71a0" is not
                // stored, so saveCurrentDetails and getConnectionSpec can parse PORT.
                Integer.parseInt(value);
            }
            catch (final NumberFormatException nfe)
            {
                success = false;
            }
        }
        else if (field == Field.HOST)
        {
            try
            {
                // Validates against the ESAPI "Hostname" rule, at most 255 characters, null not
                // allowed. A rejected host leaves the previous value in place.
                ESAPI.validator().getValidInput("Hostname", value, "Hostname", 255, false, false);
            }
            catch (final ValidationException exc)
            {
                success = false;
            }
        }

        // A rejected value sends no tuple update, so the screen keeps showing the user's input.
        if (success)
        {
            // store the new value
            m_currentDetails.put(field, value);
            // create an update for this change
            final TupleUpdate tupleUpdate = new TupleUpdate();
            tupleUpdate.setNumber(TUPLE_OFFSET);
            // first add update for the field that changed
            addUpdateForField(tupleUpdate, field);
            // do any additional updates due to this field change
            if (field == Field.ACTIVATION)
            {
                // update state of all fields that depend on activation
                final Activation protocol = Activation.valueOfText(value);
                // Secure activation unlocks the credential fields. Any other activation makes them
                // read-only.
                VisualState state = protocol.isSecure() ? VisualState.ENABLED : VisualState.READONLY;
                addUpdateForField(tupleUpdate, Field.USE_UPN, state);
                addUpdateForField(tupleUpdate, Field.USERNAME, state);
                addUpdateForField(tupleUpdate, Field.PASSWORD, state);
                addUpdateForField(tupleUpdate, Field.DAEMONDIR, state);
                // update port as well because it changes when activation is rexec
                String port;
                // Switching activation always overwrites the port. rexec forces 512 and locks it,
                // and any other activation resets it to 7150 and makes it editable.
                if (protocol == Activation.rexec) {
                    port = "512";
                    state = VisualState.READONLY;
                } else {
                    port = "7150";
                    state = VisualState.ENABLED;
                }
                // This must be stored before the update is built, because addUpdateForField reads
                // the value from m_currentDetails.
                m_currentDetails.put(Field.PORT, port);
                addUpdateForField(tupleUpdate, Field.PORT, state);
            }
            else if (field == Field.SYSMSG)
            {
                final VisualState state;
                // Turning system messages on resets the poll rate to m5. Turning them off keeps
                // the stored rate but makes it read-only.
                if (Boolean.parseBoolean(value)) {
                    state = VisualState.ENABLED;
                    // default the poll rate to 5 min
                    m_currentDetails.put(Field.POLLRATE, SystemMessagePoll.m5.toString());
                } else {
                    state = VisualState.READONLY;
                }
                addUpdateForField(tupleUpdate, Field.POLLRATE, state);
            }

            // finished tuple update - add to session update
            sessionUpdate.addTupleUpdate(tupleUpdate);

            //mark details as dirty except for test fields
            if(! (field == Field.TEST_TENANT || field ==Field.TEST_USER || field == Field.TEST_PASSWORD))
            {
                // Test credentials are excluded, so entering them does not disable the keystore
                // command or count as unsaved changes.
                m_isDetailsDirty = true;
            }
        }

        // Returns the dirty state rather than the validation result, so a rejected value still
        // returns true when earlier changes are unsaved.
        return m_isDetailsDirty;
    }

    @Override
    public int getOverviewUpdate(final SessionUpdate sessionUpdate, final boolean refresh, final List<Integer> selectedNames,
                                  final int nTupleFrom, final int nMaxTuples)
    {
        // Screen tuple numbers always start at 1, whatever nTupleFrom is. For example,
        // nTupleFrom=10 and nMaxTuples=5 fill records 10..14 as tuples 1..5, and the method
        // returns 5.
        int nTupleTo = 1;
        if (refresh) {
            // m_environments is only loaded here or by the list constructor, so the first call on
            // an instance from getInstance needs refresh=true.
            readAll();
        }
        for (int i = nTupleFrom; i < m_environments.size() && nTupleTo <= nMaxTuples; i++, nTupleTo++) {
            final Environment environment = m_environments.get(i);
            // build the tupleUpdate
            final TupleUpdate update = new TupleUpdate();
            update.setNumber(nTupleTo);
            // selectedNames holds screen tuple numbers, not record indices.
            update.setTupleState(selectedNames.contains(nTupleTo) ? TupleUpdate.TupleState.SELECT
                    : TupleUpdate.TupleState.DESELECT);
            FieldUpdate field = new FieldUpdate();
            field.setName(Field.NAME.asName());
            field.setValue(environment.getName());
            update.addFieldUpdate(field);
            field = new FieldUpdate();
            field.setName(Field.HOST.asName());
            field.setValue(environment.getHost());
            update.addFieldUpdate(field);
            field = new FieldUpdate();
            field.setName(Field.BSE.asName());
            field.setValue(environment.getBse());
            update.addFieldUpdate(field);
            field = new FieldUpdate();
            field.setName(Field.ACTIVATION.asName());
            field.setValue(Activation.getIndexFromActivation(environment.getActivation()));
            update.addFieldUpdate(field);
            field = new FieldUpdate();
            field.setName(Field.PORT.asName());
            field.setValue(String.valueOf(environment.getPort()));
            update.addFieldUpdate(field);
            field = new FieldUpdate();
            field.setName(Field.BSHELL_NAME.asName());
            field.setValue(environment.getBshell());
            update.addFieldUpdate(field);
            // add it to the update
            sessionUpdate.addTupleUpdate(update);
        }

        // return number of tuples filled
        return nTupleTo - 1;
    }

    @Override
    public int getMaxRecords() { return (m_environments != null) ? m_environments.size() : 0; }

    @Override
    public void setDetails(final int selectedRecord, final boolean newEnv)
    {
        // A negative index means a new, blank environment.
        if (selectedRecord >= 0) {
            // selected an existing environment
            setDetailsFromTuple(m_environments.get(selectedRecord));
            if (newEnv) {
                // creating a new environment copied from an existing one
                // the name is editable
                m_currentDetails.put(Field.NAME, m_currentDetails.get(Field.NAME) + " - Copy");
                m_visualStateOfCurrentName = VisualState.ENABLED;
            } else {
                // an existing environment is being updated
                // name must not be changed
                m_visualStateOfCurrentName = VisualState.READONLY;
            }
        } else {
            // new environment - clear all info
            clearDetails();
            // the name is editable
            m_visualStateOfCurrentName = VisualState.ENABLED;
        }

        // remember which environment is in the details
        m_currentDetailsRecordIndex = selectedRecord;
    }

    @Override
    public void getDetailsUpdate(final SessionUpdate sessionUpdate) { buildDetailsUpdate(sessionUpdate); }

    @Override
    public void deleteRecords(final List<Integer> selectedRecords)
    {
        // lock the properties for all operations
        final WebuiProperties properties = m_configManager.getAndLockProperties();
        try
        {
            // delete the environment from the properties
            final ArrayList<String> envNames = new ArrayList<String>();
            // Names are collected first, because the indices refer to m_environments. That list is
            // not changed here, so the overview needs a refresh afterwards. An index outside the
            // list throws before anything is removed.
            for (final int recordIndex : selectedRecords)
            {
                final Environment environment = m_environments.get(recordIndex);
                if (environment != null) {
                    envNames.add(environment.getName());
                }
            }
            // do the deletes
            for (final String envName : envNames)
            {
                LOG.info(Logger.EVENT_SUCCESS, "Deleted: " + envName);
                // The properties lock is released in the finally block even if a removal throws.
                properties.removeEnvironment(envName);
            }
        }
        finally
        {
            // unlock the properties
            m_configManager.releasePropertiesLock(properties, true);
        }
    }

    @Override
    public boolean saveCurrentDetails()
    {
        // lock the properties for all operations
        final WebuiProperties properties = m_configManager.getAndLockProperties();
        try
        {
            // get the environment or create a new
            Environment environment = properties.getNamedEnvironment(m_currentDetails.get(Field.NAME));
            // The lookup is by name. An existing environment with the same name is updated in
            // place, otherwise a new one is created.
            if (environment == null) {
                environment = properties.createEnvironment(m_currentDetails.get(Field.NAME));
            }

            // copy from details to environment
            environment.setHost(m_currentDetails.get(Field.HOST));
            environment.setPort(Integer.parseInt(m_currentDetails.get(Field.PORT)));
            environment.setActivation(Activation.valueOfText(m_currentDetails.get(Field.ACTIVATION)).name());
            environment.setBse(m_currentDetails.get(Field.BSE));
            environment.setSysmess(Boolean.parseBoolean(m_currentDetails.get(Field.SYSMSG)));
            environment.setSysmessPoll(Integer.parseInt(m_currentDetails.get(Field.POLLRATE)));
            environment.setBshell(m_currentDetails.get(Field.BSHELL_NAME));
            environment.setCommand(m_currentDetails.get(Field.COMMAND));
            // Credential fields are written only for secure activation. For other activations the
            // stored credential values stay as they were.
            if (Activation.isSecure(m_currentDetails.get(Field.ACTIVATION)))
            {
                environment.setUseUpn(Boolean.parseBoolean(m_currentDetails.get(Field.USE_UPN)));
                environment.setUserName(m_currentDetails.get(Field.USERNAME));
                environment.setPassword(m_currentDetails.get(Field.PASSWORD));
                environment.setDaemonDir(m_currentDetails.get(Field.DAEMONDIR));
            }
            environment.setInContextNavigatorApp(Boolean.parseBoolean(m_currentDetails.get(Field.INCONTEXT_NAVIGATOR)));
            environment.setInContextOdmApp(Boolean.parseBoolean(m_currentDetails.get(Field.INCONTEXT_ODM)));
            // update system message
            m_configManager.getSystemMessageManager().updateEnvironmentSystemMessage(environment);
            // reset dirty flag
            m_isDetailsDirty = false;
        }
        finally
        {
            // unlock the properties
            m_configManager.releasePropertiesLock(properties, true);
        }

        // Always true. Failures such as an unparsable number surface as exceptions, and the lock
        // is still released.
        return true;
    }

    @Override
    public void revertToSaved(final SessionUpdate sessionUpdate)
    {
        // reset dirty flag
        m_isDetailsDirty = false;
        // Reloads from the remembered record index. For a new environment (index below 0) the
        // details are reset to defaults.
        setDetails(m_currentDetailsRecordIndex, false);
        buildDetailsUpdate(sessionUpdate);
    }

    @Override
    public Object getZoomData(final int recordIndex)
    {
        String environmentName = null;
        // A negative index gives null.
        if (recordIndex >= 0) {
            environmentName = m_environments.get(recordIndex).getName();
        }
        return environmentName;
    }

    //============================================================
    //== Private Methods
    //============================================================
    private void addUpdateForField(final TupleUpdate tupleUpdate, final Field field,
            final VisualState... visualState)
    {
        final FieldUpdate fieldUpdate = new FieldUpdate();
        fieldUpdate.setName(field.asName());

        String value;
        // Values are kept as text. Activation, yes/no and poll rate fields are converted to their
        // enum values before being sent to the screen.
        switch (field)
        {
        case ACTIVATION:
            // send activation type as its enum value
            value = String.valueOf(Activation.valueOfText(m_currentDetails.get(field)).enumValue());
            break;

        // boolean on backend
        case USE_UPN:
        case SYSMSG:
        case INCONTEXT_NAVIGATOR:
        case INCONTEXT_ODM:
            // send yes/no as its enum value
            value = String.valueOf(YesOrNo.valueOf(Boolean.parseBoolean(m_currentDetails.get(field))).enumValue());
            break;

        case POLLRATE:
            // send poll rate as its enum value
            value = String.valueOf(SystemMessagePoll.valueOf(Integer.parseInt(m_currentDetails.get(field))).enumValue());
            break;

        default:
            value = m_currentDetails.get(field);
            break;
        }
        fieldUpdate.setValue(value);

        // Only the first visual state is applied. With none, the field's state is left unset.
        if (visualState.length > 0) { fieldUpdate.setState(visualState[0]); }
        // mark password fields as passwords
        if (field == Field.PASSWORD || field == Field.TEST_PASSWORD)
        {
            fieldUpdate.setPassword(true);
        }
        tupleUpdate.addFieldUpdate(fieldUpdate);
    }

    /**
     * Sends every details field with its dependent state, and asks the screen to move focus to the
     * first field.
     */
    private TupleUpdate buildDetailsUpdate(final SessionUpdate sessionUpdate)
    {
        // move focus back to the first field
        sessionUpdate.setMoveFocusToFirstField(true);

        // create the tuple update for the details
        final Activation protocol = Activation.valueOfText(m_currentDetails.get(Field.ACTIVATION));
        final boolean isSysMess = Boolean.parseBoolean(m_currentDetails.get(Field.SYSMSG));
        final TupleUpdate tupleUpdate = new TupleUpdate();
        tupleUpdate.setNumber(TUPLE_OFFSET);

        // create updates for each field that is on the details screen (and put them in the update)
        // name
        addUpdateForField(tupleUpdate, Field.NAME, m_visualStateOfCurrentName);
        // host
        addUpdateForField(tupleUpdate, Field.HOST);
        // activation
        addUpdateForField(tupleUpdate, Field.ACTIVATION);
        // port
        addUpdateForField(tupleUpdate, Field.PORT, protocol == Activation.rexec ? VisualState.READONLY : VisualState.ENABLED);
        // BSE
        addUpdateForField(tupleUpdate, Field.BSE);
        // sysmess
        addUpdateForField(tupleUpdate, Field.SYSMSG);
        // pollrate
        addUpdateForField(tupleUpdate, Field.POLLRATE, isSysMess ? VisualState.ENABLED : VisualState.READONLY);
        // bshell
        addUpdateForField(tupleUpdate, Field.BSHELL_NAME);
        // command
        addUpdateForField(tupleUpdate, Field.COMMAND);
        // UPN
        addUpdateForField(tupleUpdate, Field.USE_UPN, protocol.isSecure() && !m_mtCloud ? VisualState.ENABLED : VisualState.DISABLED);
        // username
        addUpdateForField(tupleUpdate, Field.USERNAME, protocol.isSecure() ? VisualState.ENABLED : VisualState.READONLY);
        // password
        addUpdateForField(tupleUpdate, Field.PASSWORD, protocol.isSecure() ? VisualState.ENABLED : VisualState.READONLY);
        // daemon dir
        addUpdateForField(tupleUpdate, Field.DAEMONDIR, protocol.isSecure() ? VisualState.ENABLED : VisualState.READONLY);

        //test tenant
        addUpdateForField(tupleUpdate, Field.TEST_TENANT);
        //test user
        addUpdateForField(tupleUpdate, Field.TEST_USER);
        //test password, readonly for secure activation
        addUpdateForField(tupleUpdate, Field.TEST_PASSWORD, protocol.isSecure() ? VisualState.READONLY : VisualState.ENABLED);

        // incontext navigator
        addUpdateForField(tupleUpdate, Field.INCONTEXT_NAVIGATOR, m_mtCloud ? VisualState.DISABLED : VisualState.ENABLED);
        // incontext ODM
        addUpdateForField(tupleUpdate, Field.INCONTEXT_ODM, m_mtCloud ? VisualState.DISABLED : VisualState.ENABLED);

        // add it to the update
        sessionUpdate.addTupleUpdate(tupleUpdate);

        // return the update for any further use
        return tupleUpdate;
    }

    //============================================================
    //== Other Methods
    //============================================================

        // private constructor
        private Environments(final ConfigManager configManager)
        {
            // remember config manager
            m_configManager = configManager;
            // is this a cloud installation?
            m_mtCloud = configManager.isCloudEnabled();
            //initialize test credentials to ""
            m_currentDetails.put(Field.TEST_TENANT, "");
            // The test credentials start as "" and are never set by setDetailsFromTuple. They
            // therefore persist when another environment is loaded, and only clearDetails resets
            // them.
            m_currentDetails.put(Field.TEST_USER, "");
            m_currentDetails.put(Field.TEST_PASSWORD, "");

        }

        /**
         * Replaces the whole list, so indices held from before a refresh may point at different
         * environments.
         */
        private void readAll() { m_environments = m_configManager.getProperties().getOrderedEnvironments(); }

        /**
         * This constructor has no config manager, so reading, saving, deleting and command
         * handling cannot be used on such an instance. The list must not be empty, because record
         * 0 is loaded immediately.
         */
        Environments(final List<Environment> environments)
        {
            this.m_configManager = null;
            this.m_mtCloud = false;

            m_environments = environments;
            m_currentDetailsRecordIndex = 0;
            setDetailsFromTuple(this.m_environments.get(0));
        }

        private void setDetailsFromTuple(final Environment tuple)
        {
            m_isDetailsDirty = false;
            m_currentDetails.put(Field.NAME, tuple.getName());
            m_currentDetails.put(Field.HOST, tuple.getHost());
            // The stored activation name is converted to Activation's text form, which is the form
            // valueOfText reads back.
            m_currentDetails.put(Field.ACTIVATION, Activation.valueOf(tuple.getActivation()).toString());
            m_currentDetails.put(Field.PORT, String.valueOf(tuple.getPort()));
            m_currentDetails.put(Field.BSE, tuple.getBse());
            m_currentDetails.put(Field.SYSMSG, String.valueOf(tuple.getSysmess()));
            m_currentDetails.put(Field.POLLRATE, String.valueOf(tuple.getSysmessPoll()));
            m_currentDetails.put(Field.BSHELL_NAME, tuple.getBshell());
            m_currentDetails.put(Field.COMMAND, tuple.getCommand());
            m_currentDetails.put(Field.USE_UPN, String.valueOf(tuple.isUseUpn()));
            m_currentDetails.put(Field.USERNAME, tuple.getUserName());
            m_currentDetails.put(Field.PASSWORD, tuple.getPassword());
            m_currentDetails.put(Field.DAEMONDIR, tuple.getDaemonDir());
            m_currentDetails.put(Field.INCONTEXT_NAVIGATOR, String.valueOf(tuple.hasInContextNavigatorApp()));
            m_currentDetails.put(Field.INCONTEXT_ODM, String.valueOf(tuple.hasInContextOdmApp()));
        }

        private void clearDetails()
        {
            final String empty = "";
            m_currentDetails.put(Field.NAME, empty);
            m_currentDetails.put(Field.HOST, empty);
            // The defaults match the non-rexec case in doFieldChange: baanlogin with port 7150.
            m_currentDetails.put(Field.ACTIVATION, Activation.baanlogin.toString());
            m_currentDetails.put(Field.PORT, String.valueOf(7150));
            m_currentDetails.put(Field.BSE, empty);
            m_currentDetails.put(Field.SYSMSG, String.valueOf(false));
            m_currentDetails.put(Field.POLLRATE, String.valueOf(SystemMessagePoll.m5.toString()));
            m_currentDetails.put(Field.BSHELL_NAME, empty);
            m_currentDetails.put(Field.COMMAND, empty);
            m_currentDetails.put(Field.USE_UPN, String.valueOf(false));
            m_currentDetails.put(Field.USERNAME, empty);
            m_currentDetails.put(Field.PASSWORD, empty);
            m_currentDetails.put(Field.DAEMONDIR, empty);
            m_currentDetails.put(Field.INCONTEXT_NAVIGATOR, empty);
            m_currentDetails.put(Field.INCONTEXT_ODM, empty);
            m_currentDetails.put(Field.TEST_TENANT, empty);
            m_currentDetails.put(Field.TEST_USER, empty);
            m_currentDetails.put(Field.TEST_PASSWORD, empty);
        }

        //===============================================================
        //== Form Support
        //===============================================================

        @Override
        public void addCommandUpdates(final SessionUpdate update)
        {
            // keystore button is enabled when the activation is secure
            // and there are no unsaved changes in the details
            final boolean generateUpdateKeystoresIsEnabled =
                Activation.isSecure(m_currentDetails.get(Field.ACTIVATION))
                && !m_isDetailsDirty;
            // add to updates
            m_commandKeystores.setEnabled(generateUpdateKeystoresIsEnabled);
            // Keystores are built from the saved environment, so the command is blocked while
            // unsaved changes exist.
            update.addCommandUpdate(m_commandKeystores.getCommandUpdate());

            // connect test enabled on any form
            m_commandConnection.setEnabled(true);
            update.addCommandUpdate(m_commandConnection.getCommandUpdate());
        }

        @Override
        public FormAction handleFormCommand(final FourGLCommand commandInfo, final SessionUpdate sessionUpdate)
        {
            // handles the command as appropriate, and returns a form action, or null
            FormAction formAction = null;

            final CommandId commandId = commandInfo.getCommandId();
            // handle command
            if (commandId.equals(m_commandKeystores.getCommandId()))
            {
                // get the current environment from the properties
                final WebuiProperties properties = m_configManager.getProperties();
                // Uses the saved environment of that name, not the screen values. This can be null
                // for a name that has never been saved.
                final Environment environment = properties.getNamedEnvironment(m_currentDetails.get(Field.NAME));
                // return the keystore action
                formAction = new KeystoreBuildAction(environment, m_configManager.getConfigDir());
            }
            else if (commandId.equals(m_commandConnection.getCommandId()))
            {
                // get the current connection spec from the screen details
                formAction = new ConnectionTestAction(getConnectionSpec(), getUser());
            }

            return formAction;
        }

        /**
         * Built from the current screen values, so unsaved edits can be tested. The user comes
         * from the test fields, not from the environment's credential fields.
         */
        private ConnectionSpecImpl getConnectionSpec()
        {
            // get connection spec from details fields in shared model
            final ConnectionSpecImpl connectionSpec = new ConnectionSpecImpl();
            connectionSpec.setBackend(m_currentDetails.get(Field.HOST));
            connectionSpec.setBSE(m_currentDetails.get(Field.BSE));
            final Activation protocol = Activation.valueOfText(m_currentDetails.get(Field.ACTIVATION));
            connectionSpec.setActivationType(protocol.name());
            connectionSpec.setPort(Integer.parseInt(m_currentDetails.get(Field.PORT)));
            connectionSpec.setBshellName(m_currentDetails.get(Field.BSHELL_NAME));
            connectionSpec.setCommand(m_currentDetails.get(Field.COMMAND));
            return connectionSpec;
        }

        private User getUser()
        {
            // get user
            final User user = new User(m_currentDetails.get(Field.TEST_USER));
            user.setPassword(m_currentDetails.get(Field.TEST_PASSWORD));
            // set tenant if one is given
            final String tenant = m_currentDetails.get(Field.TEST_TENANT);
            // An empty tenant is not set on the user.
            if(tenant !=null && ! tenant.isEmpty())
            {
                user.setTenant(tenant);
            }
            return user;
        }

}
