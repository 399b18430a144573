/*
 * Builds the settings form for clickjacking prevention: a yes/no switch and a trusted host entry.
 * Neither field carries IN_OVERVIEW or IN_VIEW, so both appear only in the tab-0 details view.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.shared.Form;

public class ClickjackingPreventionForm extends BasicForm {

    public enum Field {
        DESCRIPTION
        , ENABLED // {yes|no}
        , TRUSTEDHOST
        ;

        /**
         * Any failure from valueOf, even the NullPointerException for a null input, is rethrown as
         * IllegalArgumentException carrying the given value.
         */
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

    public ClickjackingPreventionForm( ApplicationState applState) {
        super( applState);
        build();
    }

    private void build() {
        // The two list items give the checkbox its yes and no values.
        addYesNoField( Field.ENABLED.asName(), getLabel( "label.cjp.enabled"), 10)
            .addItems( new Form.ListItem( YesOrNo.yes.enumValue(), null, YesOrNo.yes.toString())
                     , new Form.ListItem( YesOrNo.no.enumValue(), null, YesOrNo.no.toString())
            );
        addStringField( Field.TRUSTEDHOST.asName(),getLabel( "label.cjp.trusted.host"), 100);
    }

}
