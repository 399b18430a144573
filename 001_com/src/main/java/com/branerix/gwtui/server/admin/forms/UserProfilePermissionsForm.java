/*
 * Builds a final, grid-editable form with a yes/no field for prohibiting user profile editing and
 * a username text field. The flag carries IN_VIEW and the username carries IN_OVERVIEW. Keys are
 * the lower-cased enum names.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.shared.Form;

public final class UserProfilePermissionsForm extends BasicForm {

    public enum Field {
        USERPROFILEEDITINGPROHIBITED,
        USERNAME,
        UNKNOWN;
        
        /**
         * A key matches only if it equals a constant ignoring case, for example
         * "userprofileeditingprohibited" with no underscores. Anything else, null included, yields
         * UNKNOWN.
         */
        public static Field toEnum(String a_val) {
            try {
                return Field.valueOf(a_val.toUpperCase());
            }
            catch (Exception e) {
                return UNKNOWN;
            }
        }
        public String asName() {
            return toString().toLowerCase();
        }
    }

    public UserProfilePermissionsForm(ApplicationState a_application) {
        super(a_application);
        createFields();
    }
    
    private void createFields() {
       
        setGridEditable(true);
        addYesNoField(Field.USERPROFILEEDITINGPROHIBITED.asName(),
                getLabel("label.userprofiles.editing.prohibited"), 10, FieldOption.IN_VIEW)
            .addItems(new Form.ListItem(YesOrNo.yes.enumValue(),null,YesOrNo.yes.toString()),
                    new Form.ListItem(YesOrNo.no.enumValue(),null,YesOrNo.no.toString()));
        addStringField(Field.USERNAME.asName(), getLabel("label.username"), 10,FieldOption.IN_OVERVIEW);
    }
}
