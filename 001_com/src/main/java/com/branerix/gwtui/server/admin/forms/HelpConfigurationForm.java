/*
 * Builds a one-field admin form holding a yes/no choice with the id help_from_infor_com; the
 * constructor calls build right after BasicForm is set up.
 */
package com.branerix.gwtui.server.admin.forms;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.shared.Form.ListItem;

/**
 *	Admin Tool: Help Configuration Screen
 */
public class HelpConfigurationForm extends BasicForm
{
	/*
	 *	Field IDs
	 */
	public enum Field
	{
		HELP_FROM_INFOR_COM;

		public static Field toEnum(String value)
		{
			try
			{
				// Lookup ignores case because the input is upper-cased; an unknown name or null
				// input both end as an IllegalArgumentException carrying the input.
				return valueOf(value.toUpperCase());
			}
			catch (Exception ex)
			{
				throw new IllegalArgumentException(value);
			}
		}

		/**
		 *	Return name in lower case, used for FormActions
		 */
		public String asName()
		{
			return toString().toLowerCase();
		}
	}

	/* ************************************************** */

	/**
	 *	Constructor
	 */
	public HelpConfigurationForm(ApplicationState a_application)
	{
		super(a_application);

		build();
	}

	/**
	 *	Build the screen
	 */
	private void build()
	{
		addYesNoField(Field.HELP_FROM_INFOR_COM.asName()
		,	getLabel("label.help.branerix.com")
		,	30
		).addItems(
			new ListItem(YesOrNo.yes.enumValue(), null,	YesOrNo.yes.toString()),
			new ListItem(YesOrNo.no.enumValue(), null,	YesOrNo.no.toString())
		);
	}
}
