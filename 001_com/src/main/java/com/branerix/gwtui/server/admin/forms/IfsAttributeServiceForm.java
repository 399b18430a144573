/*
 * Builds the admin form for the attribute and provisioning services, with a layout that depends on
 * a_cloud. Cloud forms start with a keystore import button, its password and certificate details,
 * then an attribute-lookup tab and a master-data tab that includes a tenant field. Other forms
 * start with the provisioning endpoint, an update button, user and password, followed only by the
 * master-data tab. Each field id is the lower-cased Field name.
 */
package com.branerix.gwtui.server.admin.forms;

import static com.branerix.gwtui.server.admin.forms.BasicForm.FieldOption.ADD_ROW_BEFORE;

import com.branerix.gwtui.server.ApplicationState;

/**
 *	Admin Tool: IFS specific screen
 */
public class IfsAttributeServiceForm extends BasicForm
{
	/*
	 *	Field IDs
	 */
	public enum Field
	{
		ATTR_KEYSTORE_DETAIL,
		PASSWORD,
		ATTR_IMPORT,
		
		PROV_GET_ENDPOINT,
		PROV_ENDPOINT,
		PROV_USER,

		ATTR_CNAME,
		ATTR_EMAIL,
		ATTR_ID2,
		ATTR_TENANT,
		ATTR_GET_USER,
		ATTR_RESULT,
		
		PROV_TENANT,
		PROV_TYPE,
		PROV_ITEM,
		PROV_DESCRIPTION,
		PROV_ADD_MASTER_DATA,
		PROV_RESULT;

		public static Field toEnum(String value)
		{
			try
			{
				// Upper-casing lets the lower-case ids from asName map back; an unknown name or
				// null ends as IllegalArgumentException.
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
	public IfsAttributeServiceForm(ApplicationState a_application, boolean a_cloud)
	{
		super(a_application);

		buildForm(a_cloud);
	}

	/**
	 *	Build the screen
	 */
	private void buildForm(boolean a_cloud)
	{
		// Running tab counter: cloud forms get attribute lookup on tab 1 and master data on tab 2
		// (0, then 1, then 2), while other forms get master data on tab 1.
		int	tab = 0;
		
		if (a_cloud)
		{
			addFormButton(Field.ATTR_IMPORT.asName(),	getLabel("label.attrsvc.file"), getLabel("button.webserver.upload"), 15);
			// PASSWORD is added in both branches under the same id with different labels, so the
			// form has one password id in either mode.
			addStringField(Field.PASSWORD.asName(),		getLabel("label.attrsvc.passwd"), 20);
			addStringField(Field.ATTR_KEYSTORE_DETAIL.asName(), getLabel("label.cert.details"), 60, 4);
		}
		else
		{
			addStringField(Field.PROV_ENDPOINT.asName(),	getLabel("label.provsvc.endpoint"), 100);
			// The endpoint update button has an empty row label.
			addFormButton(Field.PROV_GET_ENDPOINT.asName(),	"", getLabel("button.update"), 15);
			addStringField(Field.PROV_USER.asName(),		getLabel("label.provsvc.user"), 20, ADD_ROW_BEFORE);
			addStringField(Field.PASSWORD.asName(),			getLabel("label.password"), 20);
		}
		
		tab++;

		if (a_cloud)
		{
			addStringField(Field.ATTR_TENANT.asName(),	getLabel("label.tenant"), 40, 1).setTabNr(tab);
			addStringField(Field.ATTR_CNAME.asName(),	getLabel("label.cname"), 50, 1, ADD_ROW_BEFORE).setTabNr(tab);
			addStringField(Field.ATTR_EMAIL.asName(),	getLabel("label.email"), 50, 1).setTabNr(tab);
			addStringField(Field.ATTR_ID2.asName(),		getLabel("label.id2"), 50, 1).setTabNr(tab);
			addFormButton(Field.ATTR_GET_USER.asName(),	"", getLabel("label.attrsvc.invoke"), 15).setTabNr(tab);

			addStringField(Field.ATTR_RESULT.asName(),	getLabel("label.result"), 50, 10).setTabNr(tab);
			// Incremented only inside this cloud block, which is why the master-data tab number
			// differs between modes.
			tab++;
		}

		if (a_cloud)
		{
			addStringField(Field.PROV_TENANT.asName(),	getLabel("label.tenant"), 40, 1).setTabNr(tab);
		}
		// PROV_TYPE through PROV_RESULT are added in both modes; only PROV_TENANT depends on
		// a_cloud.
		addStringField(Field.PROV_TYPE.asName(),	getLabel("label.masterdata.type"), 40, 1, ADD_ROW_BEFORE).setTabNr(tab);
		addStringField(Field.PROV_ITEM.asName(),	getLabel("label.masterdata.item.name"), 40, 1).setTabNr(tab);
		addStringField(Field.PROV_DESCRIPTION.asName(),	getLabel("label.masterdata.item.desc"), 40, 1).setTabNr(tab);
		addFormButton(Field.PROV_ADD_MASTER_DATA.asName(),	"", getLabel("label.masterdata.add"), 15).setTabNr(tab);

		addStringField(Field.PROV_RESULT.asName(),	getLabel("label.result"), 50, 10).setTabNr(tab);
	}
}
