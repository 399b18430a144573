/*
 * Builds the administration form that shows who is active: two read-only counters for the view and
 * one grid column per session attribute. Fields are registered in BasicForm in the order added,
 * under their lower-case enum names, so grid columns appear in that order. The tenant column
 * exists only when tenants are in use.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;

public class ActiveUsersForm extends BasicForm {

    public enum Field {
        /*
         * This part is in the view part of the form
         */
        NUMUSERS
        , PEAKUSERS

        /*
         * This part is in the detail and overview part of the form
         */
        , TENANT
        , USER
        , TYPE
        , ENVIRONMENT
        , STIME
        , USERAGENT

        // Special. Only used for converting from String to Enum
        , UNKNOWN
        ;

        /**
         * Maps a field name back to its constant by upper-casing it, so "stime" gives STIME. Any
         * failure, including a null or unmatched name, yields UNKNOWN instead of an exception.
         */
        public static Field toEnum( String a_value) {
            try {
                return Field.valueOf( a_value.toUpperCase());
            }
            catch( Exception ex) {
                return UNKNOWN;
            }
        }

        public String asName() {
            return this.toString().toLowerCase();
        }

    }

    public ActiveUsersForm( ApplicationState a_application, boolean a_hasTenants) {
        super( a_application);
        createFields( a_hasTenants);
    }

    private void createFields(boolean a_hasTenants) {
        // IN_VIEW puts these two counters into createViewFields and keeps them out of the grid.
        addStringField( Field.NUMUSERS.asName(), getLabel( "label.num.user"), 10, FieldOption.READONLY, FieldOption.IN_VIEW);
        addStringField( Field.PEAKUSERS.asName(), getLabel( "label.peak.user"), 10, FieldOption.READONLY, FieldOption.IN_VIEW);

        // Without tenants the grid simply has no tenant column, and the other columns keep their
        // order.
        if (a_hasTenants) {
            addStringField( Field.TENANT.asName(), getLabel( "label.tenant"), 10, FieldOption.IN_OVERVIEW);
        }
        addStringField( Field.USER.asName(), getLabel( "label.user"), 20, FieldOption.IN_OVERVIEW);
        addStringField( Field.TYPE.asName(), getLabel( "label.type"), 3, FieldOption.IN_OVERVIEW);
        addStringField( Field.ENVIRONMENT.asName(), getLabel( "label.envname"), 10, FieldOption.IN_OVERVIEW);
        addStringField( Field.STIME.asName(), getLabel( "label.stime"), 30, FieldOption.IN_OVERVIEW);
        addStringField( Field.USERAGENT.asName(), getLabel( "label.user.agent"), 90, FieldOption.IN_OVERVIEW);
    }
}
