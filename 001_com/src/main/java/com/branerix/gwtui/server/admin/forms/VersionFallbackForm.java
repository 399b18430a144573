/*
 * Builds a grid-editable form with a package list box and version and derived-from text fields,
 * all sized 10 and marked IN_OVERVIEW. Creation goes through getInstance because the constructor
 * is private. Labels are resolved through ResourceText, which pairs each entry with its label
 * code, while FormField supplies the lower-cased field keys.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.shared.Form;

public class VersionFallbackForm  extends BasicForm {

    public enum FormField {
        PACKAGE,
        VERSION,
        DERIVED_FROM,UNKNOWN;

        /**
         * Any name without a matching constant after upper-casing, null included, yields UNKNOWN.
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



    public enum ResourceText {
        PACKAGE("label.package"),
        VERSION("label.version"),
        DERIVED_FROM("label.derived.from"),
        OK("mess.ok");

        private final String m_labelCode;

        private ResourceText(String a_labelCode) {
            m_labelCode = a_labelCode;
        }

        public String asLabelCode() {
            return m_labelCode;
        }
    }

    /**
     * This overload turns a ResourceText into its label code and delegates to the String-based
     * getLabel.
     */
    public String getLabel(ResourceText a_id) {
        return getLabel(a_id.asLabelCode());
    }


    static public VersionFallbackForm getInstance(ApplicationState applicationState) {
        return new VersionFallbackForm(applicationState);
    }


    private VersionFallbackForm(ApplicationState applState) {
        super(applState);
        setGridEditable(true);

        int tab = 0;
        int columns =2;
        int size = 10;
        Form.ListItem[] packages = new Form.ListItem[columns];
        // The two package items take the values tab and tab + 1, that is 0 and 1.
        packages[0] = new Form.ListItem(tab,null,"es");
        packages[1] = new Form.ListItem(tab+1,null,"ln");
        addListBoxField(FormField.PACKAGE.asName(),getLabel(ResourceText.PACKAGE),
                size,FieldOption.IN_OVERVIEW).addItems(packages);
        addStringField(FormField.VERSION.asName(), getLabel(ResourceText.VERSION),size,FieldOption.IN_OVERVIEW);
        addStringField(FormField.DERIVED_FROM.asName(), getLabel(ResourceText.DERIVED_FROM),size,FieldOption.IN_OVERVIEW);
        
    }

    
}
