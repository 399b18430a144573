package com.branerix.gwtui.server.config.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.server.shortcuts.ShortcutGroup;
import com.branerix.gwtui.server.shortcuts.ShortcutItem;
import com.branerix.gwtui.shared.Form;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The import of shortcuts (session uigwt0102s010): a check box per shortcut group, followed by one per shortcut
 * of the group; the field names are the ids of the groups and the shortcuts.
 */
public class ImportShortcutsForm extends BasicForm {

	public ImportShortcutsForm( ApplicationState a_application, LinkedHashMap<String, ShortcutGroup> a_groups ) {
		super( a_application );
		for ( ShortcutGroup group : a_groups.values() ) {
			addCheckBox( group.getId(), group.getTitle() );
			for ( ShortcutItem item : group.getItems() ) {
				addCheckBox( item.getId(), "    " + item.getTitle() );
			}
		}
	}

	private void addCheckBox( String a_name, String a_title ) {
		addYesNoField( a_name, a_title, 40 )
			.addItems( new Form.ListItem( YesOrNo.yes.enumValue(), null, YesOrNo.yes.toString() ),
					   new Form.ListItem( YesOrNo.no.enumValue(),  null, YesOrNo.no.toString()  ));
	}

	public Form.Field[] getFields() {
		return createDetailsView();
	}

	public Map<String, Form.ModelData> getModelData() {
		Form form = new Form();
		addModelDataToForm( form );
		return form.getModel();
	}
}
