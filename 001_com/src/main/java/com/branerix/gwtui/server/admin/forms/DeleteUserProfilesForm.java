/*
 * Builds the form for deleting user profiles. The user lookup and, in multi-tenant systems, the
 * tenant go to the view fields, while environment and profile form the grid columns. The tab-0
 * details view still holds every added field, since inDetails defaults to true.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;

public class DeleteUserProfilesForm extends BasicForm {

    public enum Field {
        USER
        , ENVIRONMENT
        , PROFILE
        , UNKNOWN
        , TENANT
        ;

        /**
         * Unmatched or null names return UNKNOWN rather than throwing.
         */
        public static Field toEnum( String a_value) {
            try {
                return Field.valueOf( a_value.toUpperCase());
            }
            catch( Exception ex) {
                return UNKNOWN;
            }
        }

        /**
         * Gives the lower-case name the fields are registered under, for example "profile".
         */
        public String asName() {
            return this.toString().toLowerCase();
        }

    }

    public DeleteUserProfilesForm( ApplicationState a_application, boolean a_multiTenant) {
        super( a_application);
        createFields( a_multiTenant);
    }

    private void createFields( boolean a_multiTenant) {
        addZoomField( Field.USER.asName(), getLabel( "label.sel.user"), 40, FieldOption.IN_VIEW);

        // in a multi-tenant system
        if ( a_multiTenant) {
            addStringField( Field.TENANT.asName(), getLabel( "label.tenant"), 20, FieldOption.IN_VIEW);
        }

        addStringField( Field.ENVIRONMENT.asName(), getLabel( "label.env"), 30, FieldOption.IN_OVERVIEW);
        addStringField( Field.PROFILE.asName(), getLabel( "label.profile.name"), 30, FieldOption.IN_OVERVIEW);
    }
}
