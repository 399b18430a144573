/*
 * Builds a three-column list overview: two string columns, then a yes/no column whose list items
 * pair the YesOrNo values with their enum values.
 */
package com.branerix.gwtui.server.config.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.shared.Form;

/**
 * The list of the user's environments (session uigwt0101m000): name, host and whether it is the user's default.
 */
public class UserEnvironmentsForm extends BasicForm {
	public enum Field {
		NAME, HOST, DEFENV;

		public String asName() {
			// Gives lowercase keys such as "defenv", which are the field names the constructor
			// registers.
			return toString().toLowerCase();
		}
	}

	public UserEnvironmentsForm( ApplicationState a_application ) {
		super( a_application );
		addStringField( Field.NAME.asName(), getLabel( "label.envname" ), 20, FieldOption.IN_OVERVIEW );
		addStringField( Field.HOST.asName(), getLabel( "label.hostname" ), 30, FieldOption.IN_OVERVIEW );
		// The FormField that comes back from the chained addItems call is kept so the check-mark
		// setting below applies to this default-environment column.
		FormField field = addYesNoField( Field.DEFENV.asName(), getLabel( "label.def.env" ), 10, FieldOption.IN_OVERVIEW )
			.addItems( new Form.ListItem( YesOrNo.yes.enumValue(), null, YesOrNo.yes.toString() ),
					   new Form.ListItem( YesOrNo.no.enumValue(),  null, YesOrNo.no.toString()  ));
		field.setCheckmark( true );
	}
}
