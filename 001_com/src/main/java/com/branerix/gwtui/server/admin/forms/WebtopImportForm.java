/*
 * Builds a form with an import path text field sized 60 and a report field sized 90. The report
 * field uses the "label.log" label and the overload with an extra argument of 10. Keys are the
 * lower-cased enum names.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;

public class WebtopImportForm extends BasicForm {

    // --------- ----------
    // Field enum

    public enum Field {
        IMPORT_PATH,
        REPORT;


        /**
         * The key is upper-cased and then looked up. Null or an unknown key throws
         * IllegalArgumentException.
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
    

    public WebtopImportForm(ApplicationState applState) {
        super(applState);
        build();
    }

    private void build() {
       

        int labelSize = 60;
        String label = getLabel("label.import.path");
        addStringField(Field.IMPORT_PATH.asName(), label,labelSize);

        labelSize=90;
        addStringField(Field.REPORT.asName(), getLabel("label.log"), labelSize,10);
    }
}
