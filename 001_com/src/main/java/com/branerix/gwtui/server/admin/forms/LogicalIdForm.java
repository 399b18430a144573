/*
 * Defines a grid-editable form with a logical id text field and an environment zoom field, both
 * marked IN_OVERVIEW. Instances come only from getInstance because the constructor is private.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;

public class LogicalIdForm extends BasicForm {

    public enum FormField {
        LOGICAL_ID,
        ENVIRONMENT_NAME,UNKNOWN;

        /**
         * Any name that matches no constant after upper-casing, null included, yields UNKNOWN
         * instead of an exception.
         */
        public static FormField toEnum(String a_val) {
            try {
                return FormField.valueOf(a_val.toUpperCase());
            }
            catch (Exception e) {
                return UNKNOWN;
            }
        }
        public String asName() {
            return toString().toLowerCase();
        }
    }

    static public LogicalIdForm getInstance(ApplicationState applicationState) {
        return new LogicalIdForm(applicationState);
    }


    private LogicalIdForm(ApplicationState applState) {
        super(applState);
        setGridEditable(true);

        addStringField(FormField.LOGICAL_ID.asName(),getLabel("label.lid"), 20,FieldOption.IN_OVERVIEW);
        addZoomField(FormField.ENVIRONMENT_NAME.asName(), getLabel("label.envname"), 20,FieldOption.IN_OVERVIEW);
   }


}
