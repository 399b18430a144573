/*
 * Builds the client service administration form across two tabs. The settings tab holds the
 * service URL, an on/off state and, for multi-tenant systems, OAuth consumer credentials; the test
 * tab holds an environment lookup, credentials, an optional tenant and a test button. Tabs are
 * told apart by Tab ordinals stored through setTabNr, so createDetailsView(0) yields the settings
 * fields and createDetailsView(1) the test fields. No field is placed in the overview grid.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.shared.Form;

public class ClientServiceForm extends BasicForm {


    /**
     * Tab numbers come from ordinal(), so SETTINGS is 0 and TEST is 1; reordering these constants
     * moves fields to other tabs.
     */
    public enum Tab {
        SETTINGS
        , TEST
    }

    public enum Field {
        SERVICE_URL
        , SERVICE_STATE // {yes|no}

        , OAUTH_KEY
        , OAUTH_SECRET
        , OAUTH_CONFIRM_SECRET

        // Below are for the test tab
        , ENVIRONMENT
        , USERNAME
        , PASSWORD
        , TENANT
        , TEST_CONNECTION
        ;

        public static Field toEnum( String a_value) {
            try {
                return Field.valueOf( a_value.toUpperCase());
            }
            catch( Exception ex) {
                throw new IllegalArgumentException( a_value);
            }
        }

        public String asName() {
            return this.toString().toLowerCase();
        }

    }

    public ClientServiceForm( ApplicationState a_application, boolean a_multiTenant) {
        super( a_application);
        createFields( a_multiTenant);
    }

    private void createFields(boolean a_multiTenant) {

        // Settings - Tab
        addStringField( Field.SERVICE_URL.asName(), getLabel( "label.service.url"), 60).setTabNr( Tab.SETTINGS.ordinal());
        addYesNoField( Field.SERVICE_STATE.asName(), getLabel( "label.checkboxstate"), 30)
        .addItems( new Form.ListItem( YesOrNo.yes.enumValue(), null, YesOrNo.yes.toString())
                 , new Form.ListItem( YesOrNo.no.enumValue(), null, YesOrNo.no.toString())
        ).setTabNr( Tab.SETTINGS.ordinal());

        if ( a_multiTenant) {
            // ADD_ROW_BEFORE leaves an empty row between the state switch and the OAuth block.
            addStringField( Field.OAUTH_KEY.asName(), getLabel( "label.auth.cons.key"), 25, FieldOption.ADD_ROW_BEFORE).setTabNr( Tab.SETTINGS.ordinal());
            addStringField( Field.OAUTH_SECRET.asName(), getLabel( "label.auth.cons.secret"), 25).setTabNr( Tab.SETTINGS.ordinal());
            addStringField( Field.OAUTH_CONFIRM_SECRET.asName(), getLabel( "label.auth.cons.secret.2"), 25).setTabNr( Tab.SETTINGS.ordinal());
        }

        // Test -Tab
        addZoomField( Field.ENVIRONMENT.asName(), getLabel( "label.envname"), 30).setTabNr( Tab.TEST.ordinal());
        addStringField( Field.USERNAME.asName(), getLabel( "label.username"), 20).setTabNr( Tab.TEST.ordinal());
        addStringField( Field.PASSWORD.asName(), getLabel( "label.password"), 20).setTabNr( Tab.TEST.ordinal());
        if ( a_multiTenant) {
            addStringField( Field.TENANT.asName(), getLabel( "label.tenant"), 25).setTabNr( Tab.TEST.ordinal());
        }
        // The button is a FieldButton, so it adds no model data. ADD_ROW_BEFORE sets it one row
        // apart, and its label text and button text come from separate labels.
        addFormButton( Field.TEST_CONNECTION.asName(), getLabel( "label.wd.testconn.buttonlabel"), getLabel( "label.wd.testconn.button"), 15, FieldOption.ADD_ROW_BEFORE).setTabNr( Tab.TEST.ordinal());

    }

}
