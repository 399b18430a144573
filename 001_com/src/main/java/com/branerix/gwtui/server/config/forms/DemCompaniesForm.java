/*
 * Registers three string columns in the list overview, keyed by the lowercase names of the Field
 * constants, with sizes 6, 30 and 6.
 */
package com.branerix.gwtui.server.config.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;

/**
 * The zoom list of the DEM companies (session uigwt0103m000): company, description and central model company.
 */
public class DemCompaniesForm extends BasicForm {
	public enum Field {
		ID, DESCRIPTION, CMCOMPANY;

		public String asName() {
			// The key is the constant's name in lower case, so CMCOMPANY gives "cmcompany", and
			// renaming a constant changes the field name.
			return toString().toLowerCase();
		}
	}

	public DemCompaniesForm( ApplicationState a_application ) {
		super( a_application );
		addStringField( Field.ID.asName(), getLabel( "label.company" ), 6, FieldOption.IN_OVERVIEW );
		addStringField( Field.DESCRIPTION.asName(), getLabel( "label.description" ), 30, FieldOption.IN_OVERVIEW );
		addStringField( Field.CMCOMPANY.asName(), getLabel( "label.cm.company" ), 6, FieldOption.IN_OVERVIEW );
	}
}
