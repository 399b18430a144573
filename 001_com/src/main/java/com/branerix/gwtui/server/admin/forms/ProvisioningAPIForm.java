/*
 * Builds a form with text fields for an OAuth consumer key and secret, both sized 42. It also adds
 * an environment zoom field sized 30 with the FIELD_BEHIND and ADD_ROW_BEFORE options. Keys come
 * from asName as lower-cased enum names.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;

public class ProvisioningAPIForm extends BasicForm {

    public enum Field {

        OAUTH_CONS_KEY,
        OAUTH_CONS_SECRET,

        LN_ENVIRONMENT;


        /**
         * Lookup upper-cases the input, so "ln_environment" gives LN_ENVIRONMENT. Null or an
         * unmatched name raises an IllegalArgumentException with the input as its message.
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


    public ProvisioningAPIForm(ApplicationState a_application) {
        super(a_application);
        build();
    }

    private void build() {
       

        int labelSize = 42;
        String label;

        label = getLabel("label.auth.cons.key");
        addStringField(Field.OAUTH_CONS_KEY.asName(), label, labelSize);

        label = getLabel("label.auth.cons.secret");
        addStringField(Field.OAUTH_CONS_SECRET.asName(), label, labelSize);


        label = getLabel("label.ln.environment");
        labelSize = 30;
        addZoomField(Field.LN_ENVIRONMENT.asName(), label, labelSize, FieldOption.FIELD_BEHIND,  FieldOption.ADD_ROW_BEFORE);
    }

}
