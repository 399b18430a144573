/*
 * Builds the keystore configuration form: keystore path, an edit button, a self-signed choice,
 * certificate subject and validity fields with a default-CN button, then buttons to create the
 * keystore, download a CSR and upload a reply or certificate. Unlike the other forms here, ids are
 * the plain enum name(), upper case such as KEYSTORE_PATH, because this Field has no asName.
 */
package com.branerix.gwtui.server.admin.forms;

import static com.branerix.gwtui.server.admin.forms.BasicForm.FieldOption.ADD_ROW_BEFORE;
import static com.branerix.gwtui.server.admin.forms.BasicForm.FieldOption.FIELD_BEHIND;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.shared.Form.ListItem;

/**
 *	Key Store Configuration Maintenance Screen
 */
public class KeyStoreConfigurationForm extends BasicForm
{
	/**
	 *	Field IDs
	 */
	public enum Field
	{
		KEYSTORE_PATH,
		EDIT_DETAILS,
		SELF_SIGNED,
		CERT_CN,
		CERT_CN_DEFAULT,
		CERT_OU,
		CERT_O,
		CERT_L,
		CERT_S,
		CERT_C,
		CERT_FROM,
		CERT_UNTIL,
		CREATE_HTTPS,
		GENERATE_CSR,
		IMPORT_REPLY,
		IMPORT_CERT;

		public static Field toEnum(String value)
		{
			try
			{
				// Ids are already upper case, so they map straight back; lower-case input also
				// works, and any other name or null throws IllegalArgumentException.
				return valueOf(value.toUpperCase());
			}
			catch (Exception ex)
			{
				throw new IllegalArgumentException(value);
			}
		}
	}

	/**
	 *	Constructor
	 */
	public KeyStoreConfigurationForm(ApplicationState applState)
	{
		super(applState);

		build();
	}

	/**
	 *	Define Keystore fields
	 */
	private void build()
	{
		addStringField(Field.KEYSTORE_PATH.name(), getLabel("label.keystore.path"), 75);
		addFormButton(Field.EDIT_DETAILS.name(), getLabel("label.webserver.cert.details"), getLabel("button.edit"), 15
		,	ADD_ROW_BEFORE);
		addYesNoField(Field.SELF_SIGNED.name(), getLabel("label.webserver.cert.selfsigned"), 30)
		.addItems
		(
			new ListItem(YesOrNo.yes.enumValue(), null,	YesOrNo.yes.toString())
		,	new ListItem(YesOrNo.no.enumValue(), null,	YesOrNo.no.toString())
		);
		// CERT_CN is passed FIELD_BEHIND and is followed directly by the CERT_CN_DEFAULT button,
		// which has an empty label.
		addStringField(Field.CERT_CN.name(), getLabel("label.webserver.cert.cn"), 30, FIELD_BEHIND);
		addFormButton(Field.CERT_CN_DEFAULT.name(), "", getLabel("button.set.default"), 15);
		addStringField(Field.CERT_OU.name(), getLabel("label.webserver.cert.ou"), 30);
		addStringField(Field.CERT_O.name(), getLabel("label.webserver.cert.o"), 30);
		addStringField(Field.CERT_L.name(), getLabel("label.webserver.cert.l"), 30);
		addStringField(Field.CERT_S.name(), getLabel("label.webserver.cert.s"), 30);
		addStringField(Field.CERT_C.name(), getLabel("label.webserver.cert.c"), 30);
		addStringField(Field.CERT_FROM.name(), getLabel("label.webserver.cert.from"), 30);
		addStringField(Field.CERT_UNTIL.name(), getLabel("label.webserver.cert.until"), 30);
		// The four action buttons follow the certificate fields; CREATE_HTTPS and GENERATE_CSR
		// pass ADD_ROW_BEFORE while IMPORT_REPLY and IMPORT_CERT do not.
		addFormButton(Field.CREATE_HTTPS.name(), getLabel("label.create.keystore"), getLabel("button.gen.update")
		,	15, ADD_ROW_BEFORE);
		addFormButton(Field.GENERATE_CSR.name(), getLabel("label.webserver.csr")
		,	getLabel("button.webserver.download"), 15, ADD_ROW_BEFORE);
		addFormButton(Field.IMPORT_REPLY.name(), getLabel("label.webserver.reply")
		,	getLabel("button.webserver.upload"), 15);
		addFormButton(Field.IMPORT_CERT.name(), getLabel("label.webserver.cert")
		,	getLabel("button.webserver.upload"), 15);
	}
}
