/*
 * Admin session that lists one user's stored profiles, one grid row per environment and profile,
 * and deletes the rows selected in the grid. The user is chosen either by typing in the user field
 * or by zooming to a user overview. Either way m_user changes, and readAndRefreshView rebuilds
 * m_tupleList from the profile store and resends the grid. Deletion is refused while the user is
 * logged in to any application. A profile that is the user's default for its environment first has
 * that default cleared in the user settings, and only then is its file removed. Command states are
 * recomputed after each event, so Delete follows the selection.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.DeleteUserProfilesForm;
import com.branerix.gwtui.server.config.UserSettings;
import com.branerix.gwtui.server.user.ProfileUser;
import com.branerix.gwtui.server.user.UserProfiles;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.server.web.NotifyingGridList;
import com.branerix.gwtui.server.web.Tuple;
import com.branerix.gwtui.server.web.TupleProvider;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

@SuppressWarnings("nls")
public class DeleteUserProfiles extends FourGLWebSession implements TupleProvider
{
    private static final Logger LOG = ESAPI.getLogger( UserProfilePermissions.class );
    private static final String USER_FIELD = DeleteUserProfilesForm.Field.USER.asName();
    /**
     * Name of the tenant column. That field is sent only in multi-tenant mode.
     */
    private static final String TENANT = DeleteUserProfilesForm.Field.TENANT.asName();

    private final BasicForm m_formDefinition;
    private final UserProfiles m_userProfile;
    /**
     * Rows behind the grid. The list is replaced on every refresh, and the selected record indexes
     * used by deleteConfirmed point into it.
     */
    private List<ProfileTuple> m_tupleList = new ArrayList<>();
    private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand( "file.save_and_close" );
    private final ToolbarCommand m_commandDelete = ToolbarCommand.createStandardCommand( "edit.delete" );
    /**
     * Starts with an empty name, so the first listing is built for an empty user.
     */
    private ProfileUser m_user = new ProfileUser( "" );
    /**
     * Comes from the cloud setting. It decides whether profiles are stored per tenant and whether
     * the tenant field is shown.
     */
    private final boolean m_multiTenant;


    public DeleteUserProfiles( ApplicationState a_application, String a_code, String a_title )
    {
        super( a_application, a_code, a_title );

        m_multiTenant = a_application.getConfigManager().isCloudEnabled();

        File path = a_application.getConfigManager().getConfigDir();
        // Profiles are stored in the "users" folder under the configuration directory.
        m_userProfile = new UserProfiles( new File( path, "users" ), m_multiTenant );

        // Makes this session the grid's row source, which getGridTuples serves from m_tupleList.
        setGridContainer( this );
        m_formDefinition = new DeleteUserProfilesForm( a_application, m_multiTenant );
    }


    public Form createForm()
    {
        Form form = new Form();

        m_formDefinition.addModelDataToForm( form );
        addRightToolbar( form );
        addLeftToolbar( form );

        // The user and tenant fields sit above the pages; the single page holds only the profile
        // grid.
        form.setAbovePages( new Form.Page( "Above", m_formDefinition.createViewFields(), null ) );
        form.setPages( new Form.Page[] { new Form.Page( "Form 1", new Form.Field[] {}, m_formDefinition.createGridView() ) } );

        return form;
    }


    @Override
    public void onSessionStart()
    {
        // Create form layout
        SessionUpdate update = getSessionUpdate();
        update.setMode( SessionUpdate.SessionMode.OVERVIEW );
        update.setModal( false );
        update.setNcrs( true );
        update.setActive( true );
        m_commandSaveAndClose.setEnabled( true );

        Form form = createForm();
        update.setForm( form );
        // send profile list, already sorted from readAll and enable the user field
        readAndRefreshView();
        // true enables the user field and adds the close command, and only this first update does
        // so.
        sendFieldUpdates( true );
        sendCommandUpdates( true );

        LOG.info( Logger.EVENT_SUCCESS, "onSessionStart()" );
    }


    @Override
    public boolean onChangeEvent( ChangeInfo a_changeInfo, FocusInfo a_to )
    {
        // Only the user field selects a user; any other change just rereads and resends the view.
        if( USER_FIELD.equals( a_changeInfo.getField() ) )
        {
            m_user.setName( a_changeInfo.getValue() );
            // The tenant is looked up from the entered name, so it follows whatever was typed.
            m_user.setTenant( m_userProfile.getTenantByGUID( m_user.getName() ) );
        }

        readAndRefreshView();
        sendFieldUpdates( false );
        sendCommandUpdates( false );

        LOG.info( Logger.EVENT_SUCCESS, "onChangeEvent()" );
        return true;
    }


    @Override
    public void deleteConfirmed()
    {
        // Settings are loaded once and shared by all selected rows, so each save writes every
        // default cleared so far in this loop.
        User user = new User( m_user.getName() );
        UserSettings settings = getConfigManager().getUserSettings( user );
        List<Integer> selectedRecords = getSelectedRecords();

        // A user with a running application is left untouched. The selection is still cleared and
        // the list reread below.
        if( checkIfUserIsActive( m_user.getName() ) )
        {
            sendMessage( Message.Severity.ERROR, "mess.user.is.active" );
        }
        else
        {
            // Indexes refer to m_tupleList as it stood when the rows were selected. The list is
            // not reread until after the loop, so the indexes stay valid while it runs.
            for( Integer sel : selectedRecords )
            {
                boolean doDelete = true;

                if( isDefaultProfile( m_tupleList.get( sel ).m_environment, m_tupleList.get( sel ).m_profile ) )
                {
                    settings.setDefaultProfile( m_tupleList.get( sel ).m_environment, "" );

                    // If the cleared default cannot be saved, that profile's file is kept.
                    if( getConfigManager().saveUserSettings( settings ) == false )
                    {
                        sendMessage( Message.Severity.ERROR, "mess.save.unable" );
                        doDelete = false;
                    }
                }

                if( doDelete )
                {
                    if( true == m_userProfile.deleteFile( m_user, m_tupleList.get( sel ).m_environment,
                                                          m_tupleList.get( sel ).m_profile ) )
                    {
                        sendMessage( Message.Severity.INFO, "mess.profile.deleted" );

                        // user doesn't exist anymore so flush.
                        if( !m_userProfile.isUser( m_user ) )
                        {
                            m_user.clear();
                            sendFieldUpdates( false );
                        }
                    }
                    else
                    {
                        sendMessage( Message.Severity.ERROR, "mess.profile.delete.fail" );
                    }
                }
            }
        }

        // The selection is cleared and the list reread only after all deletions, so no selection
        // points at rows of the old list.
        clearSelection();
        readAndRefreshView();
    }


    @Override
    public void onTupleSelect( int tuple, boolean ctrl, boolean shift )
    {
        // The base class updates the selection first, so the Delete state computed next reflects
        // the newly selected row.
        super.onTupleSelect( tuple, ctrl, shift );

        // change status of delete command
        sendCommandUpdates( false );
        LOG.info( Logger.EVENT_SUCCESS, "onTupleSelect()" );
    }


    @Override
    public List<? extends Tuple> getGridTuples()
    {
        return m_tupleList;
    }


    @Override
    public boolean onZoomEvent( ChangeInfo changeInfo )
    {
        // Opens the user overview as a zoom child; its result comes back through onZoomChildClose.
        startZoomSession( new UserOverview( getApplicationState(), "uigwt0021m000", getLabel( "uigwt0021m000" ),
                                            m_multiTenant ) );
        LOG.info( Logger.EVENT_SUCCESS, "onZoomEvent()" );
        return true;
    }


    @Override
    public void onZoomChildClose( Object data )
    {
        // Only a ProfileUser result switches the user. A null or any other object leaves the view
        // unchanged.
        if( ( data != null ) && ( data instanceof ProfileUser ) )
        {
            m_user = (ProfileUser)data;
            readAndRefreshView();
            sendFieldUpdates( false );
            sendCommandUpdates( false );
            LOG.info( Logger.EVENT_SUCCESS, "onZoomChildClose()" );
        }
    }


    /**
     * Returns true when the user of any running application has exactly this name. The comparison
     * is case-sensitive.
     */
    public boolean checkIfUserIsActive( String a_username )
    {
        Collection<ApplicationState> applications = getApplicationState().getConfigManager().getApplications();

        boolean userIsActive = false;

        for( ApplicationState application : applications )
        {
            if( application.getUser().getName().equals( a_username ) )
            {
                userIsActive = true;
                break;
            }
        }

        return userIsActive;
    }


    @Override
    public void onRefresh()
    {
        readAndRefreshView();
        LOG.info( Logger.EVENT_SUCCESS, "onRefresh()" );
    }


    private void readAndRefreshView()
    {
        // Wraps the freshly read rows so the grid is notified of list changes. setDirty(false)
        // follows because the view now matches the store.
        m_tupleList = new NotifyingGridList<>( readAll(), this );
        setDirty( false );

        SessionUpdate sessionUpdate = sendTupleUpdatesForGrid();
        sessionUpdate.setInsertMode( false );
        sessionUpdate.setStatusMode( "" );
    }


    /**
     * Always writes tuple 1 with the current user name, plus a disabled tenant field in
     * multi-tenant mode. The user field state is set only when a_first is true; later calls send
     * the value without a state.
     */
    private void sendFieldUpdates( boolean a_first )
    {
        SessionUpdate update = getSessionUpdate();
        FieldUpdate field = new FieldUpdate();
        TupleUpdate tuple = new TupleUpdate();
        tuple.setNumber( 1 );

        // Field name
        field.setName( USER_FIELD );

        // enable the name field on the first update
        if( a_first )
        {
            field.setState( VisualState.ENABLED );
        }

        // field value
        field.setValue( m_user.getName() );

        tuple.addFieldUpdate( field );

        if( m_multiTenant )
        {
            FieldUpdate fieldUpdate = new FieldUpdate();
            fieldUpdate.setName( TENANT );
            fieldUpdate.setState( VisualState.DISABLED );
            fieldUpdate.setValue( m_user.getTenant() );
            tuple.addFieldUpdate( fieldUpdate );
        }

        update.addTupleUpdate( tuple );
    }


    /**
     * Reads the user's settings fresh and compares the environment's default with the row's
     * profile name. For example, a default of "sales" for environment "prod" matches the row
     * (sales, prod), while a missing default gives false.
     */
    private boolean isDefaultProfile( String a_environment, String a_profile )
    {
        User user = new User( m_user.getName() );
        UserSettings settings = getConfigManager().getUserSettings( user );

        String defaultProfile = settings.getDefaultProfile( a_environment );
        String selectedProfile = a_profile; // the profile's name (UserProfiles gives it without ".xml")

        // if user try to delete the default profile for an existing environment
        if( ( defaultProfile != null ) && defaultProfile.equals( selectedProfile ) )
        {
            return true;
        }
        return false;
    }


    /**
     * Collects one row per profile in every environment that holds profiles for m_user, then
     * orders the rows by environment.
     */
    private List<ProfileTuple> readAll()
    {
        List<ProfileTuple> allTuples = new ArrayList<>();
        List<String> environments = m_userProfile.getEnvironmentsByUser( m_user );

        // get list of profiles from every environment
        for( String env : environments )
        {
            List<String> profiles = m_userProfile.getProfilesByEnvironment( m_user, env );
            for( String profile : profiles )
            {
                allTuples.add( new ProfileTuple( profile, env ) );
            }
        }

        // put in alphabetical order of environment using inline comparator
        Collections.sort( allTuples, new Comparator<ProfileTuple>()
        {
            @Override
            public int compare( ProfileTuple a_prof1, ProfileTuple a_prof2 )
            {
                // A null environment compares as the empty string and so sorts before every other
                // name. Collections.sort is stable, so the profiles of one environment keep the
                // order in which the store returned them.
                String environment1 = "";
                String environment2 = "";

                if( a_prof1.m_environment != null )
                {
                    environment1 = a_prof1.m_environment;
                }

                if( a_prof2.m_environment != null )
                {
                    environment2 = a_prof2.m_environment;
                }
                return environment1.compareTo( environment2 );
            }
        } );

        return allTuples;
    }


    private void addLeftToolbar( Form a_form )
    {
        // The left toolbar shows save-and-close, then Delete.
        Form.ToolBar toolBar = new Form.ToolBar( new Form.ToolBar.Item[] {
                new Form.ToolBar.Item( m_commandSaveAndClose.getCommandId(), null, null, true, false, false ),
                new Form.ToolBar.Item( m_commandDelete.getCommandId(), null, null, true, false, false )
        }, false );
        a_form.addToolBar( false, toolBar );
    }


    /**
     * Adds the close command only when a_first is true, then save-and-close, then Delete, which is
     * enabled only while at least one row is selected.
     */
    private void sendCommandUpdates( boolean a_first )
    {
        SessionUpdate update = getSessionUpdate();

        // First update is always the close command, which must be forced !
        if( a_first )
        {
            // Add the close command so its state gets set correctly
            CommandUpdate command = new CommandUpdate();
            command.setId( new CommandId( CommandId.Type.STANDARD, "file.close" ) );
            command.setState( VisualState.ENABLED );
            update.addCommandUpdate( command );
        }

        // Save_and_close always enabled
        update.addCommandUpdate( m_commandSaveAndClose.getCommandUpdate() );

        // Delete only enabled if at least one tuple is selected
        m_commandDelete.setEnabled( getSelectedTuplesCount() > 0 );
        update.addCommandUpdate( m_commandDelete.getCommandUpdate() );
    }

    /**
     * Grid row holding one environment name and one profile name. Both columns are sent disabled,
     * so rows can be selected but not edited.
     */
    private static class ProfileTuple extends SessionTuple
    {
        private final String m_environment;
        private final String m_profile;


        /**
         * Takes the profile first and the environment second, the reverse of the order in which
         * the fields are sent.
         */
        public ProfileTuple( String a_profile, String a_environment )
        {
            m_environment = a_environment;
            m_profile = a_profile;
        }


        @Override
        public TupleUpdate getTupleUpdate( int a_tupleNumber )
        {
            TupleUpdate tupleUpdate = new TupleUpdate();
            // The number comes from the caller's index, and the selection state comes from the
            // SessionTuple base.
            tupleUpdate.setNumber( a_tupleNumber );
            tupleUpdate.setTupleState( getTupleState() );

            tupleUpdate.addFieldUpdate( getEnvironmentFieldUpdate() );
            tupleUpdate.addFieldUpdate( getProfileFieldUpdate() );

            return tupleUpdate;
        }


        FieldUpdate getEnvironmentFieldUpdate()
        {
            FieldUpdate fieldUpdate = new FieldUpdate();

            fieldUpdate.setState( VisualState.DISABLED );
            fieldUpdate.setName( DeleteUserProfilesForm.Field.ENVIRONMENT.asName() );
            fieldUpdate.setValue( m_environment );

            return fieldUpdate;
        }


        FieldUpdate getProfileFieldUpdate()
        {
            FieldUpdate fieldUpdate = new FieldUpdate();

            fieldUpdate.setState( VisualState.DISABLED );
            fieldUpdate.setName( DeleteUserProfilesForm.Field.PROFILE.asName() );
            fieldUpdate.setValue( m_profile );

            return fieldUpdate;
        }
    }
}
