/*
 * Defines the field layout of a user profile form and the names by which each field is addressed.
 * The nested Field enum turns constants into lowercase field names and parses names back, with
 * UNKNOWN as the fallback. createFields runs once from the constructor and adds fields in the
 * order shown, reusing one local to set extra properties on each new field. Fields given no tab
 * number stay on the base tab, the display and model settings go on tab 1, accessibility on tab 2
 * and the skin on tab 3.
 */
package com.branerix.gwtui.server.config.forms;

import com.branerix.component.shared.HighContrast;
import com.branerix.component.shared.UiSkin;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.server.config.TriState;
import com.branerix.gwtui.shared.Form;

public class UserProfilesForm extends BasicForm {
	public enum Field {
		ENVNAME, PROFILENAME, DEFPROFILE, BSHELL, COMMAND, 
		DEFMODEL, DEMCOMPANY, DEMCOMP_DESCR, DEMMODEL,
		DEMMODEL_DESCR, DEMVERSION, DEMVERSION_DESCR, DEMOPTPHASE, DEMOPTPHASE_DESCR,
		USEERP, ONLYMAIN, SHOWEXCLUDED, UNKNOWN, ARIA, HIGHCONTRAST, SKIN;
		
		/**
		 * Upper-cases the input and looks up the constant, so "defProfile" gives DEFPROFILE. Any
		 * exception maps to UNKNOWN, including the IllegalArgumentException for a name such as
		 * "foo" and the NullPointerException for null input.
		 */
		public static Field toEnum(String a_string) {
			try {
				return Field.valueOf( a_string.toUpperCase() );
			} catch (Exception ex) {
				return UNKNOWN;
			}
		}
		
		/**
		 * Produces the lowercase form used as the field name, e.g. DEMCOMP_DESCR becomes
		 * "demcomp_descr". toEnum reverses it because it upper-cases before the lookup.
		 */
		public String asName() {
			return toString().toLowerCase();
		}
	}

	public UserProfilesForm( ApplicationState a_application, boolean inCloud ) {
		super( a_application );
		createFields( inCloud );
	}
	
	/**
	 * UNKNOWN is never added as a field; it only serves as the parse result for names that match
	 * no constant.
	 */
	private void createFields(boolean inCloud) {
		// The environment name is shown read-only, and only outside the cloud, so cloud forms have
		// no ENVNAME field.
		if ( ! inCloud )
			addStringField( Field.ENVNAME.asName(), getLabel( "label.envname" ), 20, FieldOption.READONLY, FieldOption.IN_VIEW );
		addStringField( Field.PROFILENAME.asName(), getLabel( "label.profile.name" ), 10, FieldOption.IN_OVERVIEW );
		// The default-profile flag is shown as a checkmark and kept out of the details view, while
		// it still appears in the overview.
		FormField field = addYesNoField( Field.DEFPROFILE.asName(), getLabel( "label.def.profile" ), 10, FieldOption.IN_OVERVIEW )
			.addItems( new Form.ListItem( YesOrNo.yes.enumValue(), null, YesOrNo.yes.toString() ),
					   new Form.ListItem( YesOrNo.no.enumValue(),  null, YesOrNo.no.toString()  ));
		field.setInDetails( false );
		field.setCheckmark( true );
		addStringField( Field.BSHELL.asName(), getLabel( "label.bshell" ), 10 );
		addStringField( Field.COMMAND.asName(), getLabel( "label.command" ), 60, 3 );
		// The stored values are TriState ordinals, so reordering the TriState constants would
		// change what each entry means. The empty first entry stands for the undefined state.
		field = addListBoxField( Field.SHOWEXCLUDED.asName(), getLabel( "label.show.excluded" ), 10 )
			.addItems( new Form.ListItem( TriState.UNDEFINED.ordinal(), null, "" ), 
					   new Form.ListItem( TriState.FALSE.ordinal(),     null, getLabel( "mess.no" ) ), 
					   new Form.ListItem( TriState.TRUE.ordinal(),      null, getLabel( "mess.yes" ) ));
		field.setTabNr( 1 );
		field = addListBoxField( Field.ONLYMAIN.asName(), getLabel( "label.only.main" ), 10 )
				.addItems( new Form.ListItem( TriState.UNDEFINED.ordinal(), null, "" ), 
						   new Form.ListItem( TriState.FALSE.ordinal(),     null, getLabel( "mess.no" ) ), 
						   new Form.ListItem( TriState.TRUE.ordinal(),      null, getLabel( "mess.yes" ) ));
		field.setTabNr( 1 );
		field = addYesNoField( Field.USEERP.asName(), getLabel( "label.same.as.erp" ), 10 )
			.addItems( new Form.ListItem( YesOrNo.yes.enumValue(), null, YesOrNo.yes.toString() ),
					   new Form.ListItem( YesOrNo.no.enumValue(),  null, YesOrNo.no.toString()  ));			
		field.setTabNr( 1 );
		field = addYesNoField( Field.DEFMODEL.asName(), getLabel( "label.def.model" ), 10 )
			.addItems( new Form.ListItem( YesOrNo.yes.enumValue(), null, YesOrNo.yes.toString() ),
					   new Form.ListItem( YesOrNo.no.enumValue(),  null, YesOrNo.no.toString()  ));			
		field.setTabNr( 1 );
		// Each code field on tab 1 is followed by an output field with an empty label and width 30
		// for its description. Company and model are zoom fields, while version and phase are
		// read-only strings.
		field = addZoomField( Field.DEMCOMPANY.asName(), getLabel( "label.dem.company" ), 10, FieldOption.FIELD_BEHIND );
		field.setTabNr( 1 );
		field = addOutputField( Field.DEMCOMP_DESCR.asName(), "", 30 );
		field.setTabNr( 1 );
		field = addZoomField( Field.DEMMODEL.asName(), getLabel( "label.dem.model" ), 10, FieldOption.FIELD_BEHIND );
		field.setTabNr( 1 );
		field = addOutputField( Field.DEMMODEL_DESCR.asName(), "", 30 );
		field.setTabNr( 1 );
		field = addStringField( Field.DEMVERSION.asName(), getLabel( "label.dem.version" ), 10, FieldOption.FIELD_BEHIND, FieldOption.READONLY );
		field.setTabNr( 1 );
		field = addOutputField( Field.DEMVERSION_DESCR.asName(), "", 30 );
		field.setTabNr( 1 );
		field = addStringField( Field.DEMOPTPHASE.asName(), getLabel( "label.dem.optphase" ), 10, FieldOption.FIELD_BEHIND, FieldOption.READONLY );
		field.setTabNr( 1 );
		field = addOutputField( Field.DEMOPTPHASE_DESCR.asName(), "", 30 );
		field.setTabNr( 1 );
		// ARIA reuses the yes/no values but labels them disabled/enabled, with "no" listed first.
		field = addOptionSetField( Field.ARIA.asName(), getLabel( "label.aria" ), 20, 2, FieldOption.ADD_ROW_BEFORE )
			.addItems( new Form.ListItem( YesOrNo.no.enumValue(), 	 null, getLabel( "mess.disabled" ) ),
					   new Form.ListItem( YesOrNo.yes.enumValue(),   null, getLabel( "mess.enabled" ) ));			
		field.setTabNr( 2 );
		field = addOptionSetField( Field.HIGHCONTRAST.asName(), getLabel( "label.high.contrast" ), 20, 3, FieldOption.ADD_ROW_BEFORE )
			.addItems( new Form.ListItem( HighContrast.NONE.enumValue(), 	 null, getLabel( "mess.disabled" ) ),
					   new Form.ListItem( HighContrast.BLACK.enumValue(),   null, getLabel( "label.high.contrast.black" ) ),
					   new Form.ListItem( HighContrast.WHITE.enumValue(),   null, getLabel( "label.high.contrast.white" ) ));			
		field.setTabNr( 2 );
		field = addOptionSetField( Field.SKIN.asName(), getLabel( "label.uiskin" ), 20, 3, FieldOption.ADD_ROW_BEFORE )
				.addItems( new Form.ListItem( UiSkin.DEFAULT.enumValue(), 	 null, getLabel( "label.uiskin.default" ) ),
						   new Form.ListItem( UiSkin.CLASSIC.enumValue(),    null, getLabel( "label.uiskin.classic" ) ));			
		field.setTabNr( 3 );
	}
}
