/*
 * Builds a read-only grid form listing certificates by type, host and validity period; every field
 * is IN_OVERVIEW, so each one becomes a grid column.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;

public class CertificateForm extends BasicForm {

    public enum Field {
        TYPE
        , HOST  
        , NOT_VALID_BEFORE
        , NOT_VALID_AFTER;

        /**
         * Field names are registered with name(), so they are upper-case, like "NOT_VALID_AFTER".
         * Upper-casing here also accepts lower-case input, while an unmatched name makes valueOf
         * throw IllegalArgumentException.
         */
        public static Field toEnum( String a_value) {
            return Field.valueOf( a_value.toUpperCase());
        }

    }



    public CertificateForm( ApplicationState a_application) {
        super( a_application);
        createForm();
    }

    private void createForm() {
        addStringField( Field.TYPE.name(), getLabel( "label.type"), 10, FieldOption.IN_OVERVIEW, FieldOption.READONLY);
        addStringField( Field.HOST.name(), getLabel( "label.hostname"), 20, FieldOption.IN_OVERVIEW, FieldOption.READONLY);
        addStringField( Field.NOT_VALID_BEFORE.name(), getLabel( "label.not.valid.before"), 30, FieldOption.IN_OVERVIEW, FieldOption.READONLY);
        addStringField( Field.NOT_VALID_AFTER.name(), getLabel( "label.not.valid.after"), 30, FieldOption.IN_OVERVIEW, FieldOption.READONLY);
    }
}
