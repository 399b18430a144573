package com.branerix.gwtui.server.admin.forms;

import static com.branerix.gwtui.server.admin.forms.BasicForm.FieldOption.ADD_ROW_BEFORE;
import static com.branerix.gwtui.server.admin.forms.BasicForm.FieldOption.FIELD_BEHIND;

import com.branerix.gwtui.server.ApplicationState;

/**
 *	IFS Cloud Login Configuration Screen
 */
public class IfsCELoginConfigurationForm extends BasicForm
{
	/** Default Field Width */
	private static final int	DEFAULT_WIDTH = 60;

	/**
	 *	Show different tabs
	 */
	enum Tabs
	{
		/**
		 * Tabs are used through ordinal(), so TAB_SP is 0 and TAB_IDP is 1. Reordering them moves
		 * the fields.
		 */
		TAB_SP,		// Create Service Provider file
		TAB_IDP;	// Upload Identity Provider file
	}

	/**
	 *	Field IDs
	 */
	public enum Field
	{
		/**
		 * Declaration order does not drive the layout. Ids come from asName.
		 */
		CFG_HTTPS_PORT,			// HTTPS port
		CFG_APPL_URL,			// Application URL
		CFG_SP_NAME,			// Service Provider name
		CFG_SP_ENTID,			// Service Provider entity id
		DO_CFG_DEFAULT,			// Set default values for SP
		CFG_KEYSTORE_PASSWD,	// Keystore password
		CFG_KEYSTORE_DETAILS,	// Keystore details
		DO_KEYSTORE_UPLOAD,		// Import new Keystore
		SP_SSO_URL,				// Single Sign On URL
		SP_SLO_URL,				// Single Logout URL
		DO_SP_GENERATE,			// Download Service Provider file

		IDP_ENTID,				// Identity Provider entity id
		IDP_VALID_UNTIL,		// Identity Provider valid until
		DO_IDP_UPLOAD;			// Upload Identity Provider file

		public static Field toEnum(String value)
		{
			try
			{
				return valueOf(value.toUpperCase());
			}
			catch (Exception ex)
			{
				// A null or unknown value raises IllegalArgumentException carrying the input.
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
	 *
	 *	@param a_application	common objects of the application
	 */
	public IfsCELoginConfigurationForm(ApplicationState a_application)
	{
		super(a_application);

		createForm(a_application);
	}

	/**
	 *	Create the login configuration form.<br>
	 */
	private void createForm(ApplicationState a_application)
	{
		// The port is a string field, 10 wide. The fields before DO_IDP_UPLOAD carry no tab
		// number.
		addStringField(Field.CFG_HTTPS_PORT.asName()
		,	getLabel("label.https.port")
		,	10
		);
		// FIELD_BEHIND is set on the field just before the label-less default button.
		// KeyStoreConfigurationForm pairs CERT_CN with its default button the same way.
		addStringField(Field.CFG_APPL_URL.asName()
		,	getLabel("label.ifs.appurl")
		,	DEFAULT_WIDTH
		,	FIELD_BEHIND
		);
		addFormButton(Field.DO_CFG_DEFAULT.asName()
		,	""
		,	getLabel("button.set.default")
		,	15
		);
		addStringField(Field.CFG_SP_NAME.asName()
		,	getLabel("label.sp.name")
		,	40
		);
		addStringField(Field.CFG_SP_ENTID.asName()
		,	getLabel("label.sp.entid")
		,	40
		);
		addStringField(Field.SP_SSO_URL.asName()
		,	getLabel("label.sso.url")
		,	DEFAULT_WIDTH
		);
		addStringField(Field.SP_SLO_URL.asName()
		,	getLabel("label.slo.url")
		,	DEFAULT_WIDTH
		);
		// The keystore block starts a new row with its upload button.
		addFormButton(Field.DO_KEYSTORE_UPLOAD.asName()
		,	getLabel("label.saml.xmlsig.ks")
		,	getLabel("button.webserver.upload")
		,	15
		,	ADD_ROW_BEFORE
		);
		addStringField(Field.CFG_KEYSTORE_PASSWD.asName()
		,	getLabel("label.keystore.passwd")
		,	20
		);
		addStringField(Field.CFG_KEYSTORE_DETAILS.asName()
		,	getLabel("label.cert.details")
		,	DEFAULT_WIDTH
		,	4
		);
		// The download button starts its own row at the end of the first block.
		addFormButton(Field.DO_SP_GENERATE.asName()
		,	getLabel("label.file.sp.properties")
		,	getLabel("button.webserver.download")
		,	15				// width
		,	ADD_ROW_BEFORE
		);
		/*
		 *	Tab for Identity Provider file upload
		 */
		addFormButton(Field.DO_IDP_UPLOAD.asName()
		,	getLabel("label.file.idp.properties")
		,	getLabel("button.webserver.upload")
		,	15				// width
		,	ADD_ROW_BEFORE
		).setTabNr(Tabs.TAB_IDP.ordinal());

		// The IDP fields follow the upload button on TAB_IDP (ordinal 1).
		addStringField(Field.IDP_ENTID.asName()
		,	getLabel("label.idp.entid")
		,	DEFAULT_WIDTH
		).setTabNr(Tabs.TAB_IDP.ordinal());
		addStringField(Field.IDP_VALID_UNTIL.asName()
		,	getLabel("label.ifs.valid.until")
		,	DEFAULT_WIDTH
		).setTabNr(Tabs.TAB_IDP.ordinal());
	}
}
