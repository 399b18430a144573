/*
 * Builds the synchronizer manager form: a yes/no enable switch and a read-only state field, then,
 * from a new row, an environment zoom field followed by company, user and password text fields.
 * All fields are sized 20. The constructor calls createFields once, and keys are the lower-cased
 * enum names.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.shared.Form;

public class SynchronizerManagerForm extends BasicForm {

    public enum Field {

        ENABLE,
        VIEW_STATE,
        ENVIRONMENT,
        COMPANY,
        USER,
        PASSWORD;
        

        /**
         * The key is upper-cased before lookup, so "view_state" maps to VIEW_STATE. Null or an
         * unknown key throws IllegalArgumentException.
         */
        public static Field toEnum(String a_val) {
            try {
                return Field.valueOf(a_val.toUpperCase());
            }
            catch (Exception e) {
                throw new IllegalArgumentException(a_val);
            }
        }

        public String asName() {
            return toString().toLowerCase();
        }
    }

    public SynchronizerManagerForm(ApplicationState a_application) {
        super(a_application);
        createFields();
     }
    
    private void createFields() {
        
        addYesNoField(Field.ENABLE.asName(), getLabel("label.enable"), 20)
            .addItems(new Form.ListItem(YesOrNo.yes.enumValue(),null,YesOrNo.yes.toString()),
                    new Form.ListItem(YesOrNo.no.enumValue(),null,YesOrNo.no.toString()));

        // VIEW_STATE is the only field given READONLY. The other fields carry no such option.
        addStringField(Field.VIEW_STATE.asName(), getLabel("label.synchr.state"), 20, FieldOption.READONLY);
        addZoomField(Field.ENVIRONMENT.asName(), getLabel("label.environment"), 20, FieldOption.ADD_ROW_BEFORE);

        addStringField(Field.COMPANY.asName(), getLabel("label.company"), 20);
        addStringField(Field.USER.asName(), getLabel("label.ln.username"), 20);
        addStringField(Field.PASSWORD.asName(), getLabel("label.ln.password"), 20);

    }

}
