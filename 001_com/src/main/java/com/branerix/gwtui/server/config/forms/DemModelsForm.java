/*
 * Registers six string columns in the list overview as three pairs, each a code field of size 10
 * followed by its description of size 30.
 */
package com.branerix.gwtui.server.config.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;

/**
 * The zoom list of the DEM models (session uigwt0104m000): model, version and optimization phase, each with its description.
 */
public class DemModelsForm extends BasicForm {
	public enum Field {
		DEMMODEL, DEMMODEL_DESCR, DEMVERSION, DEMVERSION_DESCR, DEMOPTPHASE, DEMOPTPHASE_DESCR;

		public String asName() {
			// DEMVERSION_DESCR becomes "demversion_descr", with the underscore kept; these are the
			// keys the row values are stored under.
			return toString().toLowerCase();
		}
	}

	public DemModelsForm( ApplicationState a_application ) {
		super( a_application );
		addStringField( Field.DEMMODEL.asName(), getLabel( "label.dem.model" ), 10, FieldOption.IN_OVERVIEW );
		// All three description columns reuse the label.description label, so only their field
		// names tell them apart.
		addStringField( Field.DEMMODEL_DESCR.asName(), getLabel( "label.description" ), 30, FieldOption.IN_OVERVIEW );
		addStringField( Field.DEMVERSION.asName(), getLabel( "label.dem.version" ), 10, FieldOption.IN_OVERVIEW );
		addStringField( Field.DEMVERSION_DESCR.asName(), getLabel( "label.description" ), 30, FieldOption.IN_OVERVIEW );
		addStringField( Field.DEMOPTPHASE.asName(), getLabel( "label.dem.optphase" ), 10, FieldOption.IN_OVERVIEW );
		addStringField( Field.DEMOPTPHASE_DESCR.asName(), getLabel( "label.description" ), 30, FieldOption.IN_OVERVIEW );
	}
}
